/*
 * Holds a farm scene as parcels in a map keyed by parcel id, plus a list of soils and two
 * coordinate shifters. getEvolutionBase builds the next step's scene by copying the base scene and
 * then deep-copying each parcel through BeltevoParcel.copy, so the lines of each copied parcel
 * belong to the new scene. Trees are not kept in a separate list here: getTrees collects them from
 * the lines of every parcel. removeTree removes a tree from the base list and then from every line
 * of every parcel. draw renders one parcel as its lines, strip sections and trees, and records
 * each shape in drawnMap.
 */
package beltevo.model;

import alvivia.defaulttype.DefaultPlot;
import alvivia.defaulttype.MultipartScene;
import alvivia.defaulttype.ScenePart;
import alvivia.defaulttype.Tree;
import alvivia.defaulttype.TreeList;

import beltevo.model.line.BeltevoLine;
import beltevo.model.strip.BeltevoStrip;
import beltevo.model.strip.BeltevoStripSection;
import beltevo.model.tree.BeltevoTree;
import beltevo.model.util.Tools;
import beltevo.sketch.Shifter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.util.Vertex2d;
import jeeb.lib.util.Vertex3d;
import jeeb.lib.util.geometry.Geometry;
import jeeb.lib.util.geometry.Polygons;



/**
 * An agricultural scene.
 */
public class BeltevoScene extends TreeList implements MultipartScene {
	
	private int parcelsExtractionDate;
	private Map<Integer, BeltevoParcel> parcelMap;
	private List<BeltevoSoil> soils;
	private Shifter importShifter;	// Used to shift the coords before working on them
	private Shifter exportShifter;	// Used to shift the coords again before exporting the scene
	
	
	/**
	 * The plot is set before setScene is called on it, since getPlot must return the new plot. The
	 * parcel map is a HashMap, so parts and part names come back in no fixed order.
	 */
	public BeltevoScene () {
		super();
		setPlot (new DefaultPlot<BeltevoParcel>());
		getPlot ().setScene (this);
		this.parcelMap = new HashMap<Integer, BeltevoParcel> ();	
		this.soils = new ArrayList<BeltevoSoil> ();
	}
	
	
	public BeltevoScene getInterventionBase() {
		return getEvolutionBase();
	}
	
	public BeltevoScene getEvolutionBase() {
		
		BeltevoScene copiedScene = (BeltevoScene) super.getEvolutionBase ();
		
		if (this.parcelMap != null) {
			// A fresh map is assigned before any copy is added, so addParcel on the copied scene
			// fills this new map and never puts copies into this scene's map.
			copiedScene.parcelMap = new HashMap<Integer, BeltevoParcel> ();
			for (Integer i : this.parcelMap.keySet ()) {
				BeltevoParcel parcel = this.parcelMap.get (i);
				// copy gives the parcel new inner and border line lists, filled with
				// BeltevoLine.copy results, and sets its scene to copiedScene.
				BeltevoParcel parcelCopy = parcel.copy (copiedScene);
				copiedScene.addParcel (parcelCopy);
			}
		}
		
		//set good scene to copied trees
		for (Tree t : copiedScene.getTrees ()) {
			// copiedScene.getTrees walks the lines of the copied parcels, so each tree reached
			// there is pointed at the copied scene.
			t.setScene (copiedScene);
		}
		
		return copiedScene;
	}

	public void addSoil (BeltevoSoil soil) {soils.add (soil);}
	public List<BeltevoSoil> getSoils () {return soils;}
	/**
	 * Soils are checked in the order they were added, so where soils overlap the earliest one
	 * wins. Returns null when no soil polygon contains the point.
	 */
	public BeltevoSoil getSoilCovering (double x, double y) {
		for (BeltevoSoil soil : soils) {
			if (Polygons.contains (soil.getPolygon (), new Point2 (x, y))) {
				return soil;
			}
		}
		return null;
	}
	
	// Parcels management
	//	
	public void addParcel (BeltevoParcel p) {parcelMap.put (p.getId (), p);}
	/**
	 * Returns null for an unknown id. BeltevoParcelScenario checks for this null to report a
	 * missing parcel.
	 */
	public BeltevoParcel getParcel (int id) {return parcelMap.get (id);}
	/**
	 * Returns the live map, so changes made through it change the scene.
	 */
	public Map<Integer, BeltevoParcel> getParcelMap () {return parcelMap;}
	public Collection<BeltevoParcel> getParcels () {return parcelMap.values ();}

	
	
	/**
	 * Default toString method.
	 */
	public String toString () {
		return "BeltevoScene_" + getCaption ();
	}

	
	//------------------------------------------------------------------------
	// MultipartScene interface implementation
	//------------------------------------------------------------------------
	
	public List<ScenePart> getParts() {
		List<ScenePart> l = new ArrayList<ScenePart>();
		for (BeltevoParcel p : parcelMap.values()) {
			l.add(p);
		}
		return l;
	}

	/**
	 * Each name is the parcel id in decimal, which getPart parses back to an id.
	 */
	public List<String> getPartNames() {
		List<String> l = new ArrayList<String>();
		for (int id : parcelMap.keySet()) {
			l.add(""+id);
		}
		return l;
	}

	public ScenePart getPart(String name) {
		// A name that is not an integer throws NumberFormatException. An unknown id returns null.
		int id= Integer.parseInt(name);
		return parcelMap.get(id);
	}
	
	@Override
	public void draw (Graphics2D g2, Rectangle2D.Double visibleRectangle, ScenePart part, Map<Shape, Object> drawnMap) {
		BeltevoParcel p = (BeltevoParcel) part;
		Polygon2 polygon = p.getPolygon ();

		double xSize = polygon.getXmax () - polygon.getXmin ();
		double ySize = polygon.getYmax () - polygon.getYmin ();
		// Detailed mode is on when twice the parcel's larger extent exceeds the smaller side of
		// the view. Example: parcel 100 x 40 m, view 300 x 150 m: 200 > 150, so line ids are
		// drawn.
		boolean detailledMode = Math.max (xSize, ySize)*2 > Math.min (visibleRectangle.getWidth (), visibleRectangle.getHeight ());
		
		// Simple black for now
		Color lineColor = Color.BLACK;
		if (p.getAllLines () != null) {
			// Stores all the lines ID as: <Point, lineIdAsString>
			Map<Vertex2d, String> lineIdMap = new HashMap<Vertex2d, String>();
			// Ids are keyed by each line's first vertex. If two lines start at the same point,
			// only the later line's id is kept.
			for (BeltevoLine line : p.getAllLines ()) {
				g2.setColor (lineColor);
				Vertex3d vPrev = null;
				for (Vertex3d v : line.getVertices ()) {
					if (vPrev != null) {
						Shape sh = new Line2D.Double (vPrev.x, vPrev.y, v.x, v.y);
						g2.draw (sh);
						
						// Each drawn shape is mapped to its line, strip section or tree, so a
						// selection can be traced back to that object.
						drawnMap.put (sh, line);	// To get the line from selection listener
					}
					else {
						// Store the line Id at first vertex
						lineIdMap.put(new Vertex2d(v.x, v.y), ""+line.getId());
					}
					vPrev = v;
				}
				
				for (BeltevoStrip strip : line.getStrips ()) {
					for (BeltevoStripSection ss : strip.getStripSections ()) {
						Polygon2 poly = ss.getPolygon ();
						Shape sh = Geometry.getShape (poly);
						
						g2.setColor (ss.getColor ());
						g2.fill (sh);
						
						g2.setColor (Color.BLACK );
						g2.draw (sh);
						
						drawnMap.put (sh, ss);
					}
				}
				// Trees
				if (line.getTrees () != null) {
					for (BeltevoTree t : line.getTrees ()) {
						double diameter_m = (t.getCrownRadius() * 2);
						
						Shape sh = null;
						// A tree with a crown radius of zero or less has no circle, so it is drawn
						// as a 0.5 m cross.
						if (diameter_m > 0) {
							// Circle
							double radius = (diameter_m / 2);
							sh = new Ellipse2D.Double (t.getX () - radius,  t.getY () - radius, diameter_m, diameter_m);
						} else {
							// Short line cross
							double size_m = 0.5;
							sh = Tools.getCross (t.getX (), t.getY (), size_m);
						}
						
						g2.setColor (t.getCrownColor ());
						g2.fill (sh);
						
						g2.setColor (Color.BLACK );
						g2.draw (sh);
						
						drawnMap.put (sh, t);	// To get the tree from selection listener
					}
				}
			}
			
			// Draw the lines ID	
			if (detailledMode) {
				// Labels go at the first vertex, with its coordinates truncated to int.
				for (Iterator<Vertex2d> it2 = lineIdMap.keySet().iterator(); it2.hasNext();) {
					Vertex2d v2 = it2.next();
					String lineId = lineIdMap.get(v2);
					g2.drawString(lineId, (int)v2.x, (int)v2.y);
				}
			}
			
		}
	}

	public void drawMore (Graphics2D g2, Rectangle2D.Double visibleRectangle, Map<Shape, Object> drawnMap) {
		
	}
	
	/**
	 * A new list is built on each call, so changing it leaves the parcels unchanged.
	 */
	public Collection<BeltevoTree> getTrees () {
		List<BeltevoTree> allTrees = new ArrayList<BeltevoTree> ();
		for (BeltevoParcel p : getParcelMap ().values ()) {
			allTrees.addAll (p.getTrees ());
		}
		return allTrees;
	}
	
	@Override
	public void removeTree (Tree tree) {
		// Trees that are not BeltevoTree are ignored.
		if (tree instanceof BeltevoTree)
			removeTree ((BeltevoTree) tree);
	}
	
	/**
	 * Calls super.removeTree and remove the tree on its parcel and lines.
	 */
	public void removeTree (BeltevoTree tree) {
		// The parcel that owns the tree is not looked up, so every parcel is asked to remove it
		// from all of its lines.
		super.removeTree (tree);
		for (BeltevoParcel p : getParcelMap ().values ()) {
			p.removeTree (tree);
		}
	}

	@Override
	public JPanel getLegend() {
		return null;
	}


	public int getParcelsExtractionDate() {
		return parcelsExtractionDate;
	}

	public void setParcelsExtractionDate(int parcelCreationDate) {
		this.parcelsExtractionDate = parcelCreationDate;
	}


	public Shifter getImportShifter() {
		return importShifter;
	}


	public void setImportShifter(Shifter importShifter) {
		this.importShifter = importShifter;
	}


	public Shifter getExportShifter() {
		return exportShifter;
	}


	public void setExportShifter(Shifter exportShifter) {
		this.exportShifter = exportShifter;
	}
	
}
