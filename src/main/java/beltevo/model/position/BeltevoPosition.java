/*
 * Holds a labelled 3D position with a generated id, an optional 2D staggered location and a flag
 * for being first in its line.
 */
package beltevo.model.position;

import jeeb.lib.util.Vertex2d;
import jeeb.lib.util.Vertex3d;

public class BeltevoPosition extends Vertex3d {

	/**
	 * One counter shared by all instances, advanced on every construction, including each copy.
	 */
	private static int nextId = 1;

	private int id = nextId++;

	private String label;

	private Vertex2d staggeredPosition;

	private boolean firstPositionInLine;

	public BeltevoPosition(double x, double y, double z, String label) {
		super(x, y, z);
		this.label = label;
	}

	/**
	 * The copy gets a new id, loses firstPositionInLine and shares the same staggeredPosition
	 * reference.
	 */
	public BeltevoPosition getCopy() {
		BeltevoPosition copy = new BeltevoPosition(x, y, z, label);
		copy.staggeredPosition = staggeredPosition;
		return copy;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setStaggeredPosition(Vertex2d staggeredPosition) {
		this.staggeredPosition = staggeredPosition;
	}

	/**
	 * With a staggered location, returns a copy whose x and y come from it and whose z is kept:
	 * (1,2,3) with stagger (4,5) gives (4,5,3).
	 */
	public BeltevoPosition getStaggeredPosition() {
		if (staggeredPosition == null)
			return this;
		BeltevoPosition r = getCopy();
		r.x = staggeredPosition.x;
		r.y = staggeredPosition.y;
		return r;
	}

	public boolean isFirstPositionInLine() {
		return firstPositionInLine;
	}

	public void setFirstPositionInLine(boolean firstPositionInLine) {
		this.firstPositionInLine = firstPositionInLine;
	}

	public int getId() {
		return id;
	}

	/**
	 * Overwrites the id without touching the counter, so ids can repeat.
	 */
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "BeltevoPosition" + " id: " + id + ", label: " + label + " " + super.toString();
	}
}
