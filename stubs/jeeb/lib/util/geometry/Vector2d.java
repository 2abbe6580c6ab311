// Stand-in for the jeeb utility library (a short working replacement): a mutable 2-D vector.
package jeeb.lib.util.geometry;

import jeeb.lib.util.Vertex3d;

/**
 * A vector in the plane.
 */
public class Vector2d {

	public double x;
	public double y;

	private Vector2d (double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** The vector from a to b (z ignored). */
	public Vector2d (Vertex3d a, Vertex3d b) {
		this (b.x - a.x, b.y - a.y);
	}

	/** This vector turned by +90 degrees (to the left). */
	public Vector2d getTrigoOrthogonalVector () {
		return new Vector2d (-y, x);
	}

	/** This vector turned by -90 degrees (to the right). */
	public Vector2d getInverseTrigoOrthogonalVector () {
		return new Vector2d (y, -x);
	}

	/** Scales this vector to unit length, in place. */
	public void normalize () {
		double n = Math.sqrt (x * x + y * y);
		x /= n;
		y /= n;
	}

	/** Multiplies this vector by k, in place. */
	public void scale (double k) {
		x *= k;
		y *= k;
	}

	@Override
	public String toString () {
		return "Vector2d (" + x + ", " + y + ")";
	}

}
