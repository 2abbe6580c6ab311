// Stand-in for the jeeb utility library (a short working replacement): polygon tests.
package jeeb.lib.util.geometry;

import java.util.List;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;

/**
 * Static polygon tests.
 */
public class Polygons {

	/** Point-in-polygon test (even-odd rule, ray casting towards +x). */
	public static boolean contains (Polygon2 polygon, Point2 p) {
		List<Point2> pts = polygon.getPoints ();
		double x = p.getX ();
		double y = p.getY ();
		boolean inside = false;
		int n = pts.size ();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			Point2 a = pts.get (i);
			Point2 b = pts.get (j);
			if ((a.getY () > y) != (b.getY () > y)) {
				double xCross = a.getX () + (y - a.getY ()) * (b.getX () - a.getX ()) / (b.getY () - a.getY ());
				if (x < xCross) inside = !inside;
			}
		}
		return inside;
	}

}
