// Stand-in for the jeeb utility library (a short working replacement): a 2-D polygon as an open ring.
package jeeb.lib.maps.geom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A polygon given by its vertices. The ring is kept open: a closing point equal to the first one
 * is dropped at construction.
 */
public class Polygon2 implements Serializable {

	private List<Point2> points;

	public Polygon2 (List<Point2> points) {
		this.points = new ArrayList<Point2> (points);
		int n = this.points.size ();
		if (n > 1) {
			Point2 first = this.points.get (0);
			Point2 last = this.points.get (n - 1);
			if (first.getX () == last.getX () && first.getY () == last.getY ()) this.points.remove (n - 1);
		}
	}

	/** The vertices, without a repeated closing point. */
	public List<Point2> getPoints () {return points;}

	/** Shoelace area, positive when the vertices turn counter-clockwise (y axis up). */
	private double getSignedArea () {
		double s = 0;
		int n = points.size ();
		for (int i = 0; i < n; i++) {
			Point2 p = points.get (i);
			Point2 q = points.get ((i + 1) % n);
			s += p.getX () * q.getY () - q.getX () * p.getY ();
		}
		return s / 2;
	}

	public double getPositiveArea () {
		return Math.abs (getSignedArea ());
	}

	public boolean isClockwise () {
		return getSignedArea () < 0;
	}

	/** Reverses the vertex order in place if needed, so that the polygon turns clockwise. */
	public void orientInCW () {
		if (!isClockwise ()) Collections.reverse (points);
	}

	public double getXmin () {
		double v = Double.POSITIVE_INFINITY;
		for (Point2 p : points) v = Math.min (v, p.getX ());
		return v;
	}

	public double getXmax () {
		double v = Double.NEGATIVE_INFINITY;
		for (Point2 p : points) v = Math.max (v, p.getX ());
		return v;
	}

	public double getYmin () {
		double v = Double.POSITIVE_INFINITY;
		for (Point2 p : points) v = Math.min (v, p.getY ());
		return v;
	}

	public double getYmax () {
		double v = Double.NEGATIVE_INFINITY;
		for (Point2 p : points) v = Math.max (v, p.getY ());
		return v;
	}

}
