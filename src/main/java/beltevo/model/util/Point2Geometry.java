package beltevo.model.util;

import jeeb.lib.maps.geom.Point2;

/**
 * Plane geometry on Point2.
 */
public class Point2Geometry {

	/**
	 * Distance from p to the segment [a, b]. E.g. a (0,0), b (0,10), p (2,5) gives 2; beyond the
	 * ends it is the distance to the nearest end.
	 */
	public static double distance (Point2 a, Point2 b, Point2 p) {
		double dx = b.getX () - a.getX ();
		double dy = b.getY () - a.getY ();
		double len2 = dx * dx + dy * dy;
		double t = 0;
		if (len2 > 0) {
			t = ((p.getX () - a.getX ()) * dx + (p.getY () - a.getY ()) * dy) / len2;
			t = Math.max (0, Math.min (1, t));
		}
		double x = a.getX () + t * dx - p.getX ();
		double y = a.getY () + t * dy - p.getY ();
		return Math.sqrt (x * x + y * y);
	}

}
