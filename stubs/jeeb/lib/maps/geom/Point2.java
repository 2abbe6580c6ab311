// Stand-in for the jeeb utility library (a short working replacement): an immutable 2-D point.
package jeeb.lib.maps.geom;

import java.io.Serializable;

/**
 * A point in the plane.
 */
public class Point2 implements Serializable {

	private final double x;
	private final double y;

	public Point2 (double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX () {return x;}

	public double getY () {return y;}

	@Override
	public String toString () {
		return "(" + x + ", " + y + ")";
	}

}
