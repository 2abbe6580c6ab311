/*
 * Models a polyline that belongs to a parcel and carries trees, strips, user positions, treatment
 * names, a headland and start/end margins. copy rebuilds these for another parcel: trees and
 * strips are cloned, and each tree is registered in that parcel's scene. User positions are kept
 * sorted along the line's shape, and getInflectionAndUserPositions merges them with the vertices.
 * getWKTShape exports the 2D shape as a WKT LINESTRING.
 */
package beltevo.model.line;

import beltevo.model.BeltevoParcel;
import beltevo.model.position.BeltevoPosition;
import beltevo.model.strip.BeltevoStrip;
import beltevo.model.tree.BeltevoTree;
import beltevo.sketch.Shifter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeeb.lib.sketch.scene.item.Polyline;
import jeeb.lib.util.Log;
import jeeb.lib.util.RGBManager;
import jeeb.lib.util.Vertex3d;
import jeeb.lib.util.geometry.Polyline2d;

public class BeltevoLine extends Polyline {

	/**
	 * Shared by all instances: each constructor takes the current value and then increments it, so
	 * ids start at 1 and rise with each construction. setId can overwrite the id afterwards.
	 */
	private static int nextLineId = 1;

	private int id;
	private BeltevoParcel parcel;
	private List<BeltevoTree> trees;
	private List<BeltevoStrip> strips;
	private double headland;
	private double startMargin;
	private double endMargin;
	private String label;
	private List<BeltevoPosition> userPositions;
	private Set<String> treatments;
	private boolean innerLine;

	public BeltevoLine(BeltevoParcel parcel, List<Vertex3d> vertices, String label) {
		super(vertices);

		id = nextLineId++;
		this.parcel = parcel;
		trees = new ArrayList<BeltevoTree>();
		strips = new ArrayList<BeltevoStrip>();
		setItemId(-1);
		userPositions = new ArrayList<BeltevoPosition>();
		treatments = new HashSet<String>();
		this.label = label;
		this.innerLine = true;
	}
	
	public void setInnerLine(boolean yep) {
		innerLine = yep;
	}
	
	public boolean isInnerLine() {
		return innerLine;
	}

	/**
	 * Stores the colour as the inherited rgb value through RGBManager. getColor converts that
	 * value back to a Color.
	 */
	public void setColor(Color color) {
		setRGB(RGBManager.toRGB(color));
	}

	public Color getColor() {
		return RGBManager.toColor(rgb);
	}

	/**
	 * Logs and returns null if cloning fails. This method does not re-create the collections
	 * declared in this class; copy replaces them itself.
	 */
	public BeltevoLine clone() {
		BeltevoLine line2 = null;

		try {
			line2 = (BeltevoLine) super.clone();

		}
		catch (Exception e) {
			Log.println(Log.ERROR, "BeltevoLine.clone ()", "could not clone this object: " + this, e);
		}

		return line2;
	}

	/**
	 * The parcel is set before any tree is added because addTree registers each cloned tree in
	 * that parcel's scene. Each cloned strip is pointed back at the new line.
	 */
	public BeltevoLine copy(BeltevoParcel parcel) {
		BeltevoLine line2 = clone();

		line2.parcel = parcel;
		line2.trees = new ArrayList<BeltevoTree>();
		if (!trees.isEmpty()) {
			for (BeltevoTree t : trees) {
				BeltevoTree tree2 = t.clone();
				line2.addTree(tree2);
			}
		}
		line2.strips = new ArrayList<BeltevoStrip>();
		if (!strips.isEmpty()) {
			
			for (BeltevoStrip s : strips) {
				BeltevoStrip s2 = s.clone();
				line2.addStrip(s2);
				s2.setLine(line2);
			}
		}

		// The list is new, but its entries are the same BeltevoPosition objects as in this line.
		line2.userPositions = new ArrayList<BeltevoPosition>(userPositions);
		line2.treatments = new HashSet<String>(treatments);

		return line2;
	}

	/**
	 * Removes the first occurrence only. A tree not in the list is ignored.
	 */
	public void removeTree(BeltevoTree tree) {

		if (trees.contains(tree)) {
			trees.remove(tree);
		}
	}

	/**
	 * Skips a user position when it lies within 1e-6 of an existing vertex, so no point appears
	 * twice. It then appends every vertex and sorts the whole list along the line. Example:
	 * vertices A and B, user position P between them and Q equal to B give A, P, B.
	 */
	public List<Vertex3d> getInflectionAndUserPositions() throws Exception {
		List<Vertex3d> inflectionAndUserPositions = new ArrayList<>();

		double EPSILON = 1e-6;
		for (BeltevoPosition pos : userPositions) {
			boolean alreadyThere = false;
			for (Vertex3d v : getVertices()) {
				if (pos.equals(v, EPSILON)) {
					alreadyThere = true;
					break;
				}
			}

			if (!alreadyThere) {
				inflectionAndUserPositions.add(pos);
			}
		}
		inflectionAndUserPositions.addAll(getVertices());
		new Polyline2d(getPolyline2()).sort(inflectionAndUserPositions);

		return inflectionAndUserPositions;
	}

	/**
	 * Re-sorts after appending so that userPositions stays ordered along the line. Duplicates are
	 * not filtered here.
	 */
	public void addUserPositions(List<BeltevoPosition> newUserPositions) throws Exception {
		userPositions.addAll(newUserPositions);
		new Polyline2d(getPolyline2()).sort(userPositions);
	}

	/**
	 * Returns the live list, so changes made by callers affect this line.
	 */
	public List<BeltevoPosition> getUserPositions() {
		return userPositions;
	}

	/**
	 * Matching uses the same 1e-6 tolerance as getInflectionAndUserPositions. An empty list gives
	 * false.
	 */
	public boolean containsUserPosition(Vertex3d candidateVertex) {

		if ((userPositions == null) | userPositions.isEmpty()) {
			return false;
		}

		double EPSILON = 1e-6;
		for (BeltevoPosition pos : userPositions) {
			if (pos.equals(candidateVertex, EPSILON)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Clears the inherited length field on every call before the superclass computes the length.
	 */
	@Override
	public double length() {
		length = 0;
		return super.length();
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setParcel(BeltevoParcel parcel) {
		this.parcel = parcel;
	}

	public BeltevoParcel getParcel() {
		return parcel;
	}

	public void addStrip(BeltevoStrip strip) {
		strips.add(strip);
	}

	public List<BeltevoStrip> getStrips() {
		return strips;
	}

	/**
	 * Also registers the tree in the parcel's scene, so parcel must be set before trees are added.
	 */
	public void addTree(BeltevoTree t) {
		trees.add(t);
		parcel.getScene().addTree(t);
	}

	public double getHeadland() {
		return headland;
	}

	public void setHeadland(double headland) {
		this.headland = headland;
	}

	public double getStartMargin() {
		return startMargin;
	}

	public void setStartMargin(double startMargin) {
		this.startMargin = startMargin;
	}

	public double getEndMargin() {
		return endMargin;
	}

	public void setEndMargin(double endMargin) {
		this.endMargin = endMargin;
	}

	public List<BeltevoTree> getTrees() {
		return trees;
	}

	/**
	 * Returns null only when there is no vertex list. An empty list makes get(0) throw
	 * IndexOutOfBoundsException, and getLastVertex behaves the same way.
	 */
	public Vertex3d getFirstVertex() {
		if (getVertices() == null) {
			return null;
		}

		return getVertices().get(0);
	}

	public Vertex3d getLastVertex() {
		if (getVertices() == null) {
			return null;
		}
		return getVertices().get(getVertices().size() - 1);
	}

	public Set<String> getTreatments() {
		return treatments;
	}

	public void addTreatment(String t) {
		treatments.add(t);
	}

	public boolean containsTreatment(String t) {
		return treatments.contains(t);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Writes only x and y, after the optional shifter has transformed the points. Example:
	 * vertices (0,0,1) and (10,5,1) give "LINESTRING(0.0 0.0,10.0 5.0)".
	 */
	public String getWKTShape(Shifter shifter) {

		StringBuffer b = new StringBuffer("LINESTRING(");
		List<Vertex3d> points = this.getVertices();
		if (shifter != null) {
			points = shifter.shift(points);
		}

		for (int i = 0; i < points.size(); i++) {
			Vertex3d p = points.get(i);
			b.append("" + p.getX() + " " + p.getY());
			if (i < (points.size() - 1)) {
				b.append(",");
			}
		}
		b.append(")");

		return "" + b;
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer("BeltevoLine");

		b.append(" id: " + id);
		b.append(" #trees: " + trees.size());
		b.append(" label: " + label);

		return "" + b;
	}

	/**
	 * Builds a multi-line text for inspection that lists the label, the end vertices, the
	 * inflection points and the user positions.
	 */
	public String trace() {
		StringBuffer b = new StringBuffer("BeltevoLine trace...");

		b.append("\n  label: " + label);
		b.append("\n  first vertex: " + getFirstVertex());
		b.append("\n  last vertex:  " + getLastVertex());

		b.append("\n  inflectionPoints: " + toString(getVertices()));
		b.append("\n  userPositions:    " + toString(userPositions));

		return "" + b;
	}

	/**
	 * Every element must be a Vertex3d, which includes BeltevoPosition, or the cast throws.
	 */
	private static String toString(List vertices) {
		if (vertices == null) {
			return "null";
		}

		StringBuffer b = new StringBuffer();

		b.append(" size: " + vertices.size());
		for (Object o : vertices) {
			Vertex3d v = (Vertex3d) o;
			b.append(" " + v);
		}

		return "" + b;
	}
}
