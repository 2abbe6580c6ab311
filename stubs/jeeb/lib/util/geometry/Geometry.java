// Stand-in for the jeeb utility library (a short working replacement): geometry to java.awt shapes.
package jeeb.lib.util.geometry;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.List;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;

/**
 * Static conversions to java.awt shapes.
 */
public class Geometry {

	/** The closed outline of the polygon. */
	public static Shape getShape (Polygon2 polygon) {
		Path2D.Double path = new Path2D.Double ();
		List<Point2> pts = polygon.getPoints ();
		for (int i = 0; i < pts.size (); i++) {
			Point2 p = pts.get (i);
			if (i == 0) path.moveTo (p.getX (), p.getY ());
			else path.lineTo (p.getX (), p.getY ());
		}
		if (!pts.isEmpty ()) path.closePath ();
		return path;
	}

}
