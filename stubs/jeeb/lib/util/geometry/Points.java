// Stand-in for the jeeb utility library (a short working replacement): point conversions.
package jeeb.lib.util.geometry;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.util.Vertex2d;

/**
 * Static point conversions.
 */
public class Points {

	public static Point2 toPoint2 (Vertex2d v) {
		return new Point2 (v.x, v.y);
	}

}
