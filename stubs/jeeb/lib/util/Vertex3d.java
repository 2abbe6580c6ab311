// Stand-in for the jeeb utility library (a short working replacement): a 3-D point with public coordinates.
package jeeb.lib.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A point in space, compared by value (subclasses included): two vertices with the same x, y, z
 * are equal and have the same hash code.
 */
public class Vertex3d implements Serializable {

	public double x;
	public double y;
	public double z;

	public Vertex3d (double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** The vertex (v.x, v.y, 0). */
	public static Vertex3d convert (Vertex2d v) {
		return new Vertex3d (v.x, v.y, 0);
	}

	/** A new modifiable list holding the vertices in array order. */
	public static List<Vertex3d> toListOfVertex3d (Vertex3d[] vertices) {
		return new ArrayList<Vertex3d> (Arrays.asList (vertices));
	}

	public double getX () {return x;}

	public double getY () {return y;}

	/** Euclidean distance in 3-D. */
	public double distance (Vertex3d v) {
		double dx = v.x - x;
		double dy = v.y - y;
		double dz = v.z - z;
		return Math.sqrt (dx * dx + dy * dy + dz * dz);
	}

	/** True if v lies within epsilon of this vertex. */
	public boolean equals (Vertex3d v, double epsilon) {
		return v != null && distance (v) <= epsilon;
	}

	@Override
	public boolean equals (Object o) {
		if (!(o instanceof Vertex3d)) return false;
		Vertex3d v = (Vertex3d) o;
		return x == v.x && y == v.y && z == v.z;
	}

	@Override
	public int hashCode () {
		// + 0.0 turns -0.0 into 0.0, which equals() takes as the same value
		return (31 * Double.hashCode (x + 0.0) + Double.hashCode (y + 0.0)) * 31 + Double.hashCode (z + 0.0);
	}

	@Override
	public String toString () {
		return "(" + x + ", " + y + ", " + z + ")";
	}

}
