package beltevo.gui;

import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;
import beltevo.model.line.BeltevoLine;
import beltevo.model.strip.BeltevoStripSection;
import beltevo.model.tree.BeltevoTree;
import beltevo.sketch.BeltevoSketchEdge;
import beltevo.sketch.BeltevoTreeSketcher;
import beltevo.sketch.BeltevoTreeSketcherPanel;

import alvivia.defaulttype.ScenePart;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;
import jeeb.lib.util.geometry.Geometry;

/**
 * The plan view of the plan editor: the parcels fitted to the panel (y up), their layout drawn
 * by BeltevoScene.draw, the trees drawn by a BeltevoTreeSketcher and the parcel edges as
 * selectable items (click an edge to select it, shift or ctrl click to add it to the selection,
 * click inside a parcel to edit that parcel).
 */
public class BeltevoSceneEditor extends JPanel implements ActionListener {

	private static final int MARGIN = 15;          // px around the parcels
	private static final double PICK_DISTANCE = 5; // px to pick an edge

	private BeltevoPlanEditor planEditor;
	private BeltevoScene scene;
	private SceneModel sceneModel;
	private BeltevoTreeSketcher treeSketcher;

	private View view;
	private JButton treeOptions;


	public BeltevoSceneEditor (BeltevoPlanEditor planEditor, BeltevoScene scene) {
		this.planEditor = planEditor;
		this.scene = scene;
		this.treeSketcher = new BeltevoTreeSketcher ();

		// One item per parcel edge; the parcel polygons do not change while editing
		sceneModel = new SceneModel ();
		for (BeltevoParcel p : planEditor.getParcels ()) {
			for (BeltevoSketchEdge e : BeltevoSketchEdge.getEdges (p)) {
				sceneModel.addItem (e);
			}
		}

		createUI ();
	}

	public SceneModel getSceneModel () {return sceneModel;}

	/**
	 * Draws the scene again, e.g. after a scenario was run.
	 */
	public void refresh () {
		view.repaint ();
	}

	@Override
	public void actionPerformed (ActionEvent e) {
		if (e.getSource ().equals (treeOptions)) {
			new TreeSketcherDialog ();
		}
	}

	private void createUI () {
		view = new View ();

		LinePanel l0 = new LinePanel ();
		treeOptions = new JButton (Translator.swap ("BeltevoSceneEditor.treeOptions"));
		treeOptions.addActionListener (this);
		l0.add (treeOptions);
		l0.add (new JLabel (Translator.swap ("BeltevoSceneEditor.clickAnEdgeToSelectIt")));
		l0.addGlue ();

		setLayout (new BorderLayout ());
		add (l0, BorderLayout.NORTH);
		add (view, BorderLayout.CENTER);
	}


	/**
	 * The drawing area.
	 */
	private class View extends JPanel {

		private AffineTransform transform;  // metres to pixels, y up

		View () {
			setBackground (Color.WHITE);
			setPreferredSize (new Dimension (500, 450));
			addMouseListener (new MouseAdapter () {
				@Override
				public void mouseClicked (MouseEvent e) {
					click (e);
				}
			});
		}

		/**
		 * Fits the bounding box of the parcels in the panel.
		 */
		private void updateTransform () {
			double xmin = Double.MAX_VALUE, ymin = Double.MAX_VALUE;
			double xmax = -Double.MAX_VALUE, ymax = -Double.MAX_VALUE;
			for (BeltevoParcel p : scene.getParcels ()) {
				Polygon2 poly = p.getPolygon ();
				xmin = Math.min (xmin, poly.getXmin ());
				xmax = Math.max (xmax, poly.getXmax ());
				ymin = Math.min (ymin, poly.getYmin ());
				ymax = Math.max (ymax, poly.getYmax ());
			}
			if (xmin > xmax) {  // no parcel
				xmin = ymin = 0;
				xmax = ymax = 100;
			}
			double w = Math.max (1, getWidth () - 2 * MARGIN);
			double h = Math.max (1, getHeight () - 2 * MARGIN);
			double dx = Math.max (xmax - xmin, 1e-6);
			double dy = Math.max (ymax - ymin, 1e-6);
			double s = Math.min (w / dx, h / dy);
			double ox = MARGIN + (w - dx * s) / 2;
			double oy = MARGIN + (h - dy * s) / 2;
			transform = new AffineTransform (s, 0, 0, -s, ox - xmin * s, oy + ymax * s);
		}

		@Override
		protected void paintComponent (Graphics g) {
			super.paintComponent (g);
			Graphics2D g2 = (Graphics2D) g.create ();
			g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			updateTransform ();
			double s = transform.getScaleX ();
			double pixel_m = 1 / s;
			g2.transform (transform);
			g2.setStroke (new BasicStroke ((float) pixel_m));
			// Text upright and about 10 pixels high in the flipped metre space
			g2.setFont (getFont ().deriveFont (10f).deriveFont (new AffineTransform (pixel_m, 0, 0, -pixel_m, 0, 0)));

			Rectangle2D.Double visible = getVisibleRectangle ();
			BeltevoParcel selectedParcel = planEditor.getSelectedParcel ();

			// Parcels
			for (BeltevoParcel p : scene.getParcels ()) {
				Shape sh = Geometry.getShape (p.getPolygon ());
				Color c = p.getColor ();
				g2.setColor (p == selectedParcel ? c : new Color (
						(c.getRed () + 255 * 2) / 3, (c.getGreen () + 255 * 2) / 3, (c.getBlue () + 255 * 2) / 3));
				g2.fill (sh);
			}

			// The layout: scene.draw () part by part, outside the tree crowns (the sketcher draws
			// the trees), then the lines and strips it drew again inside the crowns
			Path2D.Double crowns = getCrownAreas (pixel_m);
			Area outside = new Area (visible);
			outside.subtract (new Area (crowns));
			Map<Shape, Object> drawnMap = new LinkedHashMap<Shape, Object> ();
			Shape clip = g2.getClip ();
			g2.clip (outside);
			for (ScenePart part : scene.getParts ()) {
				scene.draw (g2, visible, part, drawnMap);
			}
			g2.setClip (clip);
			g2.clip (crowns);
			for (Map.Entry<Shape, Object> entry : drawnMap.entrySet ()) {
				Object o = entry.getValue ();
				if (o instanceof BeltevoStripSection) {
					g2.setColor (((BeltevoStripSection) o).getColor ());
					g2.fill (entry.getKey ());
				}
				if (o instanceof BeltevoLine || o instanceof BeltevoStripSection) {
					g2.setColor (Color.BLACK);
					g2.draw (entry.getKey ());
				}
			}
			g2.setClip (clip);

			// Trees
			treeSketcher.setTrees (scene.getTrees ());
			treeSketcher.draw (g2, pixel_m);

			// Parcel edges, the selected ones highlighted
			Collection<Item> selection = sceneModel.getSelection ();
			for (Item i : sceneModel.getItems ()) {
				BeltevoSketchEdge e = (BeltevoSketchEdge) i;
				boolean selected = selection.contains (e);
				g2.setStroke (new BasicStroke ((float) ((selected ? 4 : 1.5) * pixel_m), BasicStroke.CAP_ROUND,
						BasicStroke.JOIN_ROUND));
				g2.setColor (selected ? Color.RED : (e.getParcel () == selectedParcel ? Color.BLUE : Color.DARK_GRAY));
				g2.draw (e.getLine ());
			}

			// Parcel and edge names
			g2.setColor (Color.BLACK);
			for (BeltevoParcel p : scene.getParcels ()) {
				Rectangle2D b = Geometry.getShape (p.getPolygon ()).getBounds2D ();
				g2.drawString (p.getName (), (float) b.getCenterX (), (float) b.getCenterY ());
			}
			if (selectedParcel != null) {
				g2.setColor (Color.BLUE);
				for (Item i : sceneModel.getItems ()) {
					BeltevoSketchEdge e = (BeltevoSketchEdge) i;
					if (e.getParcel () != selectedParcel) continue;
					Line2D l = e.getLine ();
					g2.drawString ("" + e.getSegment2d ().getId (), (float) ((l.getX1 () + l.getX2 ()) / 2),
							(float) ((l.getY1 () + l.getY2 ()) / 2));
				}
			}
			g2.dispose ();
		}

		/**
		 * The panel in metres.
		 */
		private Rectangle2D.Double getVisibleRectangle () {
			try {
				Point2D a = transform.inverseTransform (new Point2D.Double (0, getHeight ()), null);
				Point2D b = transform.inverseTransform (new Point2D.Double (getWidth (), 0), null);
				return new Rectangle2D.Double (a.getX (), a.getY (), b.getX () - a.getX (), b.getY () - a.getY ());
			} catch (Exception e) {
				return new Rectangle2D.Double ();
			}
		}

		/**
		 * Where BeltevoScene.draw () draws the trees: crown circles, 0.5 m crosses for trees
		 * without crown, widened by the outline.
		 */
		private Path2D.Double getCrownAreas (double pixel_m) {
			Path2D.Double path = new Path2D.Double (Path2D.WIND_NON_ZERO);
			double e = 2 * pixel_m;
			for (BeltevoTree t : scene.getTrees ()) {
				double r = t.getCrownRadius ();
				if (r <= 0) r = 0.5;
				r += e;
				path.append (new Ellipse2D.Double (t.getX () - r, t.getY () - r, 2 * r, 2 * r), false);
			}
			return path;
		}

		/**
		 * An edge near the click is selected (added with shift or ctrl), else the parcel under
		 * the click becomes the edited one.
		 */
		private void click (MouseEvent evt) {
			if (transform == null) return;
			Point2D p;
			try {
				p = transform.inverseTransform (evt.getPoint (), null);
			} catch (Exception e) {
				return;
			}
			double tolerance = PICK_DISTANCE / transform.getScaleX ();
			BeltevoSketchEdge nearest = null;
			double best = tolerance;
			for (Item i : sceneModel.getItems ()) {
				BeltevoSketchEdge e = (BeltevoSketchEdge) i;
				double d = e.getLine ().ptSegDist (p);
				// Edges of the edited parcel first, an edge is shared by neighbours
				if (e.getParcel () == planEditor.getSelectedParcel ()) d -= tolerance / 2;
				if (d <= best) {
					best = d;
					nearest = e;
				}
			}
			boolean add = evt.isShiftDown () || evt.isControlDown ();
			if (nearest != null) {
				Collection<Item> selection = sceneModel.getSelection ();
				if (add && selection.contains (nearest)) {
					selection.remove (nearest);
					sceneModel.setSelection (selection);
				} else {
					sceneModel.select (nearest, add);
				}
				if (nearest.getParcel () != planEditor.getSelectedParcel ()) {
					planEditor.selectParcel (nearest.getParcel ());
				}
			} else {
				if (!add) sceneModel.clearSelection ();
				for (BeltevoParcel parcel : scene.getParcels ()) {
					if (Geometry.getShape (parcel.getPolygon ()).contains (p)) {
						planEditor.selectParcel (parcel);
						break;
					}
				}
			}
			repaint ();
		}
	}


	/**
	 * The options panel of the tree sketcher. Its widgets apply at once (the view is repainted);
	 * the two text fields apply on OK, which refuses a value that is not a number.
	 */
	private class TreeSketcherDialog extends AmapDialog implements ActionListener {

		private BeltevoTreeSketcherPanel panel;
		private JButton ok;
		private JButton close;

		TreeSketcherDialog () {
			super (AmapTools.getWindow (BeltevoSceneEditor.this));
			setTitle (treeSketcher.getName ());
			panel = new BeltevoTreeSketcherPanel (treeSketcher);
			panel.addInstantListener (new ActionListener () {
				@Override
				public void actionPerformed (ActionEvent e) {
					refresh ();
				}
			});
			JPanel control = new JPanel (new FlowLayout (FlowLayout.RIGHT));
			ok = new JButton (Translator.swap ("Shared.ok"));
			ok.addActionListener (this);
			close = new JButton (Translator.swap ("Shared.close"));
			close.addActionListener (this);
			control.add (ok);
			control.add (close);
			getRootPane ().setDefaultButton (ok);

			getContentPane ().setLayout (new BorderLayout ());
			getContentPane ().add (panel, BorderLayout.CENTER);
			getContentPane ().add (control, BorderLayout.SOUTH);
			pack ();
			setLocationRelativeTo (BeltevoSceneEditor.this);
			setModal (true);
			setVisible (true);
		}

		@Override
		public void actionPerformed (ActionEvent e) {
			if (e.getSource ().equals (ok)) {
				if (!panel.isCorrect ()) return;
				treeSketcher.store ();
				refresh ();
				setValidDialog (true);
			} else if (e.getSource ().equals (close)) {
				setValidDialog (false);
			}
		}
	}

}
