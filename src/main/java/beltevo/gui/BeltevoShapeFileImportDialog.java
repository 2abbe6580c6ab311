/*
 * A modal dialog collects a shapefile path and an inventory path; its OK button checks both, then
 * calls importShapeFile, which reads every feature through GeoTools, hands them to toScene to
 * build the shifted parcels, and writes the scene as an inventory with no layout lines. The static
 * methods hold no dialog state, so they can be called without showing the dialog. After the dialog
 * closes, the caller reads getInventoryFileName, which depends on okAction having set both
 * writtenInventoryFileName and the valid flag.
 */
package beltevo.gui;

import alvivia.commongui.util.Helper;

import beltevo.model.BeltevoInventoryLoader;
import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoParcelScenario;
import beltevo.model.BeltevoScene;
import beltevo.sketch.Shifter;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MemoPanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;

import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.opengis.feature.simple.SimpleFeature;

/**
 * Turns a polygon shapefile into an inventory file: each polygon becomes a parcel (its "Id" and
 * "Name" attributes are used when there are some), the coordinates are kept relative to an origin
 * written in the file. The name of the written file is given by getInventoryFileName ().
 */
public class BeltevoShapeFileImportDialog extends AmapDialog implements ActionListener {

	private JTextField shapeFileName;
	private JButton shapeFileBrowse;
	private JTextField inventoryFileName;
	private JButton inventoryBrowse;

	private JButton ok;
	private JButton cancel;
	private JButton help;

	/**
	 * Set only by a successful okAction, as an absolute path.
	 */
	private String writtenInventoryFileName;


	/**
	 * Modal and made visible last: returns when the dialog is closed.
	 */
	public BeltevoShapeFileImportDialog (Window parent) {
		super (parent);
		setTitle (Translator.swap ("BeltevoShapeFileImportDialog.title"));
		createUI ();
		setSize (new Dimension (650, 330));
		setLocationRelativeTo (parent);
		// The window is modal, so setVisible blocks; the UI must be built and sized before this
		// call.
		setModal (true);
		setVisible (true);
	}

	/**
	 * The written inventory file, null if none was written.
	 */
	public String getInventoryFileName () {
		// writtenInventoryFileName alone is not enough: the valid flag is only set after a
		// successful import, so a cancel gives null.
		return isValidDialog () ? writtenInventoryFileName : null;
	}


	/**
	 * Reads the polygons of the shapefile and writes them as the parcels of an inventory file.
	 * Returns the number of parcels.
	 */
	public static int importShapeFile (String shapeFileName, String inventoryFileName) throws Exception {
		List<SimpleFeature> features = new ArrayList<SimpleFeature> ();
		ShapefileDataStore dataStore = new ShapefileDataStore (new File (shapeFileName).toURI ().toURL ());
		SimpleFeatureIterator it = dataStore.getFeatureSource ().getFeatures ().features ();
		// The iterator is closed in finally, so the file is released even when reading a feature
		// throws.
		try {
			while (it.hasNext ()) {
				features.add (it.next ());
			}
		} finally {
			it.close ();
		}
		BeltevoScene scene = toScene (features);
		// The empty scenario list gives an inventory with parcels only. The count returned comes
		// after toScene has dropped degenerate polygons.
		BeltevoInventoryLoader.writeInventoryFile (inventoryFileName, scene, new ArrayList<BeltevoParcelScenario> ());
		return scene.getParcels ().size ();
	}

	/**
	 * A scene with one parcel per polygon of the features (each part of a multipolygon, holes
	 * are ignored). The parcel ids are the features' "Id" attributes if they are all given and
	 * distinct, else 1, 2, 3... in the file order. The origin is the lower left corner of the
	 * polygons rounded down to the metre: the parcels are shifted by the import shifter, the
	 * export shifter gives the file coordinates back.
	 */
	public static BeltevoScene toScene (List<SimpleFeature> features) throws Exception {
		List<Polygon> polygons = new ArrayList<Polygon> ();
		List<Object> ids = new ArrayList<Object> ();
		List<Object> names = new ArrayList<Object> ();
		for (SimpleFeature f : features) {
			Geometry g = (Geometry) f.getDefaultGeometry ();
			// A feature without geometry is skipped instead of failing the import.
			if (g == null) continue;
			for (int i = 0; i < g.getNumGeometries (); i++) {
				// A single non-polygon part, such as a line, aborts the whole import.
				if (!(g.getGeometryN (i) instanceof Polygon)) {
					throw new Exception (Translator.swap ("BeltevoShapeFileImportDialog.polygonsExpected") + " : "
							+ g.getGeometryType ());
				}
				Polygon p = (Polygon) g.getGeometryN (i);
				// The three lists are filled together, so index i refers to the same polygon in
				// each; skipping here keeps them aligned.
				if (p.isEmpty ()) continue;
				polygons.add (p);
				// The parts of a multipolygon would share one Id, so they get null. That turns
				// useIds off and the parcels are numbered in order instead.
				ids.add (g.getNumGeometries () == 1 ? f.getAttribute ("Id") : null);
				names.add (f.getAttribute ("Name"));
			}
		}
		if (polygons.isEmpty ()) throw new Exception (Translator.swap ("BeltevoShapeFileImportDialog.noPolygonFound"));

		boolean useIds = true;
		Set<Integer> seen = new HashSet<Integer> ();
		for (Object id : ids) {
			// One null, non-numeric or repeated id is enough to drop every Id. For example, ids 3,
			// 7, 3 fail on the second 3, and the parcels become 1, 2, 3. intValue truncates, so
			// 2.5 and 2 count as the same id.
			if (!(id instanceof Number) || !seen.add (((Number) id).intValue ())) useIds = false;
		}

		double xmin = Double.MAX_VALUE;
		double ymin = Double.MAX_VALUE;
		for (Polygon p : polygons) {
			// Only exterior rings count toward the origin, since holes are ignored anyway.
			for (Coordinate c : p.getExteriorRing ().getCoordinates ()) {
				xmin = Math.min (xmin, c.x);
				ymin = Math.min (ymin, c.y);
			}
		}
		// Example: a lowest corner at (512345.7, 4801220.2) gives the origin (512345, 4801220), so
		// the parcel coordinates start near zero.
		Vertex3d origin = new Vertex3d (Math.floor (xmin), Math.floor (ymin), 0);
		Shifter importShifter = new Shifter (origin, false);

		BeltevoScene scene = new BeltevoScene ();
		scene.setImportShifter (importShifter);
		scene.setExportShifter (new Shifter (origin, true));
		for (int i = 0; i < polygons.size (); i++) {
			List<Point2> points = new ArrayList<Point2> ();
			for (Coordinate c : polygons.get (i).getExteriorRing ().getCoordinates ()) {
				points.add (importShifter.shift (new Point2 (c.x, c.y)));
			}
			Polygon2 polygon = new Polygon2 (points);
			// A ring with fewer than three points cannot make a parcel. Since i counts every
			// polygon, skipping one leaves a gap in the sequential ids, for example 1, 3.
			if (polygon.getPoints ().size () < 3) continue;
			// With useIds every entry of ids is a distinct Number, as checked above, so this cast
			// cannot fail.
			int id = useIds ? ((Number) ids.get (i)).intValue () : i + 1;
			BeltevoParcel parcel = new BeltevoParcel (id, scene, polygon);
			Object name = names.get (i);
			// A TAB would split the record of the parcel
			if (name != null) parcel.setParcelName (name.toString ().replace ('\t', ' ').trim ());
			scene.addParcel (parcel);
		}
		return scene;
	}


	private void okAction () {
		String shp = shapeFileName.getText ().trim ();
		String inv = inventoryFileName.getText ().trim ();
		// isFile rejects both a missing path and a directory.
		if (!new File (shp).isFile ()) {
			MessageDialog.print (this, Translator.swap ("BeltevoShapeFileImportDialog.wrongShapeFileName") + " : " + shp);
			return;
		}
		// The inventory path may name a file that does not exist yet; only empty text and
		// directories are refused.
		if (inv.length () == 0 || new File (inv).isDirectory ()) {
			MessageDialog.print (this, Translator.swap ("BeltevoShapeFileImportDialog.wrongInventoryFileName") + " : " + inv);
			return;
		}
		try {
			int n = importShapeFile (shp, inv);
			// Only the shapefile path is remembered, and only after success, so createUI prefills
			// it next time.
			Settings.setProperty ("beltevo.shapeFileImport.shapeFileName", shp);
			writtenInventoryFileName = new File (inv).getAbsolutePath ();
			MessageDialog.print (this, Translator.swap ("BeltevoShapeFileImportDialog.inventoryWritten") + " : "
					+ writtenInventoryFileName + " (" + n + " " + Translator.swap ("BeltevoShapeFileImportDialog.parcels") + ")");
			// Set last, after the file is written, so getInventoryFileName never returns the name
			// of a failed import.
			setValidDialog (true);
		} catch (Exception e) {
			// On failure the dialog stays open and keeps its fields, so the user can change a path
			// and press OK again.
			Log.println (Log.ERROR, "BeltevoShapeFileImportDialog.okAction ()",
					"Could not import the shapefile: " + shp, e);
			MessageDialog.print (this, Translator.swap ("BeltevoShapeFileImportDialog.couldNotImport") + " : "
					+ e.getMessage (), e);
		}
	}

	@Override
	public void actionPerformed (ActionEvent e) {
		if (e.getSource ().equals (shapeFileBrowse)) {
			// The chooser opens at the path typed in the field, if any.
			JFileChooser chooser = new JFileChooser (shapeFileName.getText ().trim ());
			chooser.setFileFilter (new FileNameExtensionFilter ("Shapefile (*.shp)", "shp"));
			if (chooser.showOpenDialog (this) == JFileChooser.APPROVE_OPTION) {
				String f = chooser.getSelectedFile ().getAbsolutePath ();
				shapeFileName.setText (f);
				// A default inventory name beside the shapefile
				if (inventoryFileName.getText ().trim ().length () == 0 && f.toLowerCase ().endsWith (".shp")) {
					// Example: /data/plots.SHP gives /data/plots_inventory.txt. The lowercase test
					// accepts any case of the extension, and the last four characters removed are
					// always that extension.
					inventoryFileName.setText (f.substring (0, f.length () - 4) + "_inventory.txt");
				}
			}
		} else if (e.getSource ().equals (inventoryBrowse)) {
			JFileChooser chooser = new JFileChooser (inventoryFileName.getText ().trim ());
			if (chooser.showSaveDialog (this) == JFileChooser.APPROVE_OPTION) {
				// The save chooser asks nothing when the chosen file exists; okAction writes over
				// it.
				inventoryFileName.setText (chooser.getSelectedFile ().getAbsolutePath ());
			}
		} else if (e.getSource ().equals (ok)) {
			okAction ();
		} else if (e.getSource ().equals (cancel)) {
			setValidDialog (false);
		} else if (e.getSource ().equals (help)) {
			Helper.helpFor (this);
		}
	}

	private void createUI () {
		ColumnPanel main = new ColumnPanel ();

		MemoPanel memo = new MemoPanel (Translator.swap ("BeltevoInitialDialog.shapeFileImportExplanation"));
		memo.setRows (5);
		LinePanel l0 = new LinePanel ();
		l0.add (new JScrollPane (memo));
		l0.addStrut0 ();
		main.add (l0);

		LinePanel l1 = new LinePanel ();
		l1.add (new JWidthLabel (Translator.swap ("BeltevoShapeFileImportDialog.shapeFileName") + " : ", 180));
		shapeFileName = new JTextField ();
		// The second argument is the default when no earlier import stored a path.
		shapeFileName.setText (Settings.getProperty ("beltevo.shapeFileImport.shapeFileName", ""));
		l1.add (shapeFileName);
		shapeFileBrowse = new JButton (Translator.swap ("Shared.browse"));
		shapeFileBrowse.addActionListener (this);
		l1.add (shapeFileBrowse);
		l1.addStrut0 ();
		main.add (l1);

		LinePanel l2 = new LinePanel ();
		l2.add (new JWidthLabel (Translator.swap ("BeltevoShapeFileImportDialog.inventoryFileName") + " : ", 180));
		// Left empty on purpose, so choosing a shapefile proposes an inventory name beside it.
		inventoryFileName = new JTextField ();
		l2.add (inventoryFileName);
		inventoryBrowse = new JButton (Translator.swap ("Shared.browse"));
		inventoryBrowse.addActionListener (this);
		l2.add (inventoryBrowse);
		l2.addStrut0 ();
		main.add (l2);

		main.addGlue ();

		JPanel pControl = new JPanel (new FlowLayout (FlowLayout.RIGHT));
		ok = new JButton (Translator.swap ("Shared.ok"));
		cancel = new JButton (Translator.swap ("Shared.cancel"));
		help = new JButton (Translator.swap ("Shared.help"));
		pControl.add (ok);
		pControl.add (cancel);
		pControl.add (help);
		ok.addActionListener (this);
		cancel.addActionListener (this);
		help.addActionListener (this);
		// Pressing Enter in a text field runs okAction.
		getRootPane ().setDefaultButton (ok);

		getContentPane ().setLayout (new BorderLayout ());
		getContentPane ().add (main, BorderLayout.CENTER);
		getContentPane ().add (pControl, BorderLayout.SOUTH);
	}

}
