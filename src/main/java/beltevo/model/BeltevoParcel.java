package beltevo.model;

import alvivia.defaulttype.SceneConnected;
import alvivia.defaulttype.ScenePart;

import beltevo.model.line.BeltevoLine;
import beltevo.model.tree.BeltevoTree;
import beltevo.sketch.Shifter;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.util.ListMap;
import jeeb.lib.util.Log;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Vertex3d;

/**
 * An agricultural parcel: spatial data object
 */
public class BeltevoParcel implements ScenePart, SceneConnected, Cloneable, Serializable {


	private int id;
	private String parcelName;
	private int mainCrop;             // integer code of the main crop
	protected BeltevoScene scene;

	private Polygon2 polygon;
	
	private List<BeltevoLine> innerLines;
	private List<BeltevoLine> borderLines;
	
	private boolean focused;
	
	/**
	 * The polygon passed in is reoriented in place when needed, so after construction it is always
	 * clockwise and is the same object the caller holds.
	 */
	public BeltevoParcel (int id, BeltevoScene scene, Polygon2 polygon) {
		this.id = id;
		this.scene = scene;
		// Make sure the polygon is clockwise
		if (!polygon.isClockwise ()) polygon.orientInCW ();
		this.polygon = polygon;
		this.innerLines = new ArrayList<BeltevoLine> ();
		this.borderLines = new ArrayList<BeltevoLine> ();
	}
	
	// To be used by db and scene viewers
	//
	public void setFocused (boolean b) {focused = b;}
	public boolean isFocused() {return focused;}


	/**	Implementation of Cloneable interface.
	 */
	public BeltevoParcel clone() {
		// super.clone is shallow: the clone shares the polygon and both line lists until copy
		// replaces the lists. On failure the error is logged and null is returned.
		BeltevoParcel cloned = null;
		try {
			cloned = (BeltevoParcel) super.clone();
		} catch (Exception e) {
			Log.println(Log.ERROR, "BeltevoParcel.clone ()",
				"could not clone this object: " + this, e);
		}
		return cloned;
	}

	/**
	 * Returns a parcel attached to the given scene, with its own line lists and copied lines. The
	 * polygon is still shared with this parcel.
	 */
	public BeltevoParcel copy (BeltevoScene scene) {
		BeltevoParcel copied = this.clone ();
		copied.scene = scene;
		
		// The new list must be installed before addLine runs. Otherwise the copied lines would be
		// appended to the lists the clone still shares with this parcel.
		copied.innerLines = new ArrayList<BeltevoLine> ();
		if (!this.innerLines.isEmpty ()) {
			for (BeltevoLine l : this.innerLines) {
				BeltevoLine ln = l.copy (copied);
				copied.addLine (ln);
			}
		}
		// Border copies go through addLine too, which routes them by isInnerLine rather than by
		// the list they came from.
		copied.borderLines = new ArrayList<BeltevoLine> ();
		if (!this.borderLines.isEmpty ()) {
			for (BeltevoLine l : this.borderLines) {
				BeltevoLine ln = l.copy (copied);
				copied.addLine (ln);
			}
		}
		
		return copied;
	}

	
	//--------------------------------------------------------------------------
	// Dynamics Methods
	//--------------------------------------------------------------------------
	/**
	 * Process mortality, thinning of doubled trees and growth of trees
	 */
	public void processDynamics () {
		// Order matters. Mortality runs first, so the thinning threshold uses the surviving trees.
		// Both run before growth, so the threshold uses last year's heights.
		processMortality ();
		processDoubledTrees ();
		
		for (BeltevoTree t : getTrees ()) t.processGrowth ();
	}

	
	
	/**
	 * If doubled planted and not yet thinned, thin: keep the tallest.
	 * Only when the mean tree height of the parcel is at least 8m
	 */
	private void processDoubledTrees () {
		
		// Computed once over inner and border lines, before any tree of this pass is removed.
		double meanTreeHeight = this.getTreeMeanHeight ();
		
		for (BeltevoLine line : getInnerLines ()) {
			// Only inner lines are thinned. Once the height threshold is met, the line is marked
			// even if no pair is found, so it is never thinned again.
			if (line.containsTreatment ("DOUBLED_PLANTED")
					&& !line.containsTreatment ("DOUBLED_THINNED")
					&& meanTreeHeight >= 8) {
				
				// Group trees by UserPosition
				ListMap<Vertex3d, BeltevoTree> lm = new ListMap<Vertex3d, BeltevoTree> ();
				for (BeltevoTree t : line.getTrees ()) {
					lm.addObject (t.getUserPosition (), t);
				}
				
				// Manage each tree pair at userPosition
				for (Vertex3d mainPosition : lm.getKeys ()) {
					List<BeltevoTree> twoTrees = lm.get (mainPosition);
					// Only positions holding exactly two trees are thinned. Positions with one
					// tree or more than two are left as they are.
					if (twoTrees!=null && twoTrees.size()==2) {
						BeltevoTree t1 = twoTrees.get (0);
						BeltevoTree t2 = twoTrees.get (1);
						// Keep the tallest tree, remove the other one
						if (t1.getHeight () > t2.getHeight ()) { 
							scene.removeTree (t2);
						} else {
							scene.removeTree (t1);
						}
					}
				}
				
				// Add a "DOUBLED_THINNED" treatment to the line to avoid doing it again and again
				line.addTreatment ("DOUBLED_THINNED");
			} 
		}
	}
	
	/**
	 * Mortality of new planted trees.
	 * 10% of the trees planted 2 years ago on the parcel die, chosen at random.
	 */
	public void processMortality () {
		if (getTrees ().isEmpty ()) return;
		
		// Group trees by numberOfYearsSincePlantation on whole parcel
		ListMap<Integer, BeltevoTree> groupMap = new ListMap<Integer, BeltevoTree> ();
		for (BeltevoLine line : this.getAllLines ()) {
			// Group trees by numberOfYearsSincePlantation (1 group = 1 list)
			
			for (BeltevoTree t : line.getTrees ()) {
				groupMap.addObject (t.getNumberOfYearsSincePlantation (), t);
			}
		}
		Integer numberOfYearsSincePlantation;
		// Get each group and process mortality
		for (Iterator<Integer> it = groupMap.keySet ().iterator (); it.hasNext ();  ) {
			numberOfYearsSincePlantation= it.next();
			Collection<BeltevoTree> trees = groupMap.getObjects (numberOfYearsSincePlantation);
			
			// Only trees in their second year since plantation can die here. Other ages are
			// skipped.
			if (numberOfYearsSincePlantation <= 1) {
				// No mortality here
				continue;
				
			} else if (numberOfYearsSincePlantation == 2) { // Mortality only for one year
				int n = trees.size ();
				// Math.round rounds halves up. For example, 25 trees give 2.5, so 3 die; 5 trees
				// give 1; 4 trees give 0.4, so none die.
				int nDead = (int) Math.round (n * 10.0 / 100.0);	// From % to number
				if (nDead > 0) {
					// Duplicate the collection to shuffle it
					List<BeltevoTree> copy = new ArrayList (trees);
					Collections.shuffle (copy);
					
					// Remove the first nDead trees
					for (int i = 0; i < nDead; i++) {
						// Only this parcel's lines are updated here; the scene-level removeTree is
						// not called.
						removeTree (copy.get (i));
					}
				}
			} 
		}
	}

	/** Removes a tree in the parcel
	 */
	public void removeTree (BeltevoTree tree) {
		for (BeltevoLine l : getInnerLines ()) {
			l.removeTree (tree);
		}
		for (BeltevoLine l : getBorderLines ()) {
			l.removeTree (tree);
		}
		
	}

	/** Returns the average trees height on the parcel.
	 */
	public double getTreeMeanHeight () {
		Collection<BeltevoTree> trees = this.getTrees ();
		// An empty parcel gives 0, which never reaches the 8 m thinning threshold.
		if (trees == null || trees.size () == 0) {return 0;}
		
		int n = trees.size ();
		double sum = 0;
		for (BeltevoTree t : trees) {
			sum += t.getHeight ();
		}
		return sum / n;
	}
	
	
	/**
	 * A new list on each call, inner lines before border lines. Changing it does not add or remove
	 * trees on the lines.
	 */
	public Collection<BeltevoTree> getTrees () {
		List<BeltevoTree> allTrees = new ArrayList<BeltevoTree> ();
		for (BeltevoLine line : getAllLines ()) {
			allTrees.addAll (line.getTrees ());
		}
		return allTrees;
	}



	//--------------------------------------------------------------------------
	// Getters and Setters
	//--------------------------------------------------------------------------

	
	@Override
	public BeltevoScene getScene() {
		return scene;
	}
	
	public Polygon2 getPolygon () {return polygon;}
	public List<Vertex3d> getVertices () {
		List<Vertex3d> vertices = new ArrayList<Vertex3d> ();
		if (polygon != null) {
			for (Point2 p : polygon.getPoints ()) {
				// Planar vertices at z = 0. The list is empty when there is no polygon.
				vertices.add (new Vertex3d (p.getX (), p.getY (), 0));
			}
		}
		return vertices;
	}
	
	public void addLine (BeltevoLine l) {
		if (l.isInnerLine ()) innerLines.add (l);
		else borderLines.add (l);
	}
	/**
	 * These return the live lists. getAllLines returns a fresh combined list.
	 */
	public List<BeltevoLine> getInnerLines () {return innerLines;}
	public List<BeltevoLine> getBorderLines () {return borderLines;}
	public List<BeltevoLine> getAllLines () {
		List<BeltevoLine> list = new ArrayList<BeltevoLine> (getInnerLines ());
		list.addAll (getBorderLines ());
		return list;
	}

	/**
	 * Trees are held only by the lines, so this also drops every tree of the parcel.
	 */
	public void clearParcelLayout() {
		this.innerLines.clear();
		this.borderLines.clear();
	}
	
	public int getId () {return id;}
	public void setParcelName (String parcelName) {this.parcelName = parcelName;}
	/**
	 * Never null, so getName never shows "null". For example, id 3 with no name gives "P3.".
	 */
	public String getParcelName () {return parcelName == null ? "" : parcelName;}

	public String getName() {return "P" + this.getId() + "." + this.getParcelName();}

	/** Id of the main crop */
	public int getMainCrop () {return mainCrop;}
	/** Id of the mainCrop */
	public void setMainCrop (int mainCrop) {this.mainCrop = mainCrop;}

	public double getArea_m2 () {
		return polygon == null ? 0 : polygon.getPositiveArea ();
	}
	/**
	 * 1 ha = 10000 m². For example, 25000 m² gives 2.5 ha.
	 */
	public double getArea_ha () {return getArea_m2 ()/10000;}

	public Color getColor () {return SmartColor.toColor(getRGB ());}
	public int[] getRGB () {return new int[]{170, 155, 129};}
	
	public List<Polygon2> getPolygons () {
		List<Polygon2> l = new ArrayList<Polygon2> ();
		l.add (polygon);
		return l;
	}
	/** No objects in a parcel **/
	public Collection getObjectsInPart () {return Collections.EMPTY_LIST;}

	/**
	 * With a null shifter the raw coordinates are written.
	 */
	public String getWKTShape(Shifter shifter) {
		StringBuffer b = new StringBuffer ("POLYGON((");
		List<Point2> points = polygon.getPoints ();
		if (shifter != null) {
			points = shifter.shiftPoint2s(points);
		}
		
		for (int i=0; i < points.size (); i++) {
			Point2 p = points.get (i);
			b.append ("" + p.getX () + " " + p.getY ());
			b.append (",");
		}
		// WKT rings must be closed, so the first point is repeated. Three points give four
		// coordinate pairs.
		Point2 p = points.get (0);
		b.append ("" + p.getX () + " " + p.getY ());
		b.append ("))");
		return "" + b;
	}
	
	/** Used for debugging... */
	public String toString () {return "Parcel "+getName ();}


	
}
