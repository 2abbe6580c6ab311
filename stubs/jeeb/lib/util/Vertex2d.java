// Stand-in for the jeeb utility library (a short working replacement): a 2-D point with public coordinates.
package jeeb.lib.util;

import java.io.Serializable;

/**
 * A point in the plane, compared by value.
 */
public class Vertex2d implements Serializable {

	public double x;
	public double y;

	public Vertex2d (double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Vertex2d (Vertex2d v) {
		this (v.x, v.y);
	}

	@Override
	public boolean equals (Object o) {
		if (!(o instanceof Vertex2d)) return false;
		Vertex2d v = (Vertex2d) o;
		return x == v.x && y == v.y;
	}

	@Override
	public int hashCode () {
		// + 0.0 turns -0.0 into 0.0, which equals() takes as the same value
		return 31 * Double.hashCode (x + 0.0) + Double.hashCode (y + 0.0);
	}

	@Override
	public String toString () {
		return "(" + x + ", " + y + ")";
	}

}
