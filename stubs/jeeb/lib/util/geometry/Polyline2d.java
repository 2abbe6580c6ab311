// Stand-in for the jeeb utility library (a short working replacement): a polyline as a list of segments.
package jeeb.lib.util.geometry;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polyline2;
import jeeb.lib.util.Vertex2d;
import jeeb.lib.util.Vertex3d;

/**
 * The consecutive segments of a polyline (ids 1..n in order).
 */
public class Polyline2d {

	private List<Segment2d> segments;

	public Polyline2d (Polyline2 polyline) {
		segments = new ArrayList<Segment2d> ();
		List<Point2> points = polyline.getPoints ();
		for (int i = 0; i + 1 < points.size (); i++) {
			Point2 p = points.get (i);
			Point2 q = points.get (i + 1);
			segments.add (new Segment2d (new Vertex2d (p.getX (), p.getY ()), new Vertex2d (q.getX (), q.getY ()), i + 1));
		}
	}

	public List<Segment2d> getSegments () {return segments;}

	/**
	 * Distance along the polyline, from its first vertex, of the projection of (x, y) on the
	 * nearest segment (the first one on ties).
	 */
	private double getAbscissa (double x, double y) {
		double best = Double.MAX_VALUE;
		double abscissa = 0;
		double before = 0;
		for (Segment2d s : segments) {
			double d = s.distance (x, y);
			if (d < best) {
				best = d;
				abscissa = before + s.getProjectionRatio (x, y) * s.length ();
			}
			before += s.length ();
		}
		return abscissa;
	}

	/**
	 * Reorders the list in place by the position of its vertices along the polyline (x, y only).
	 * Vertices at the same position keep their order; duplicates are kept.
	 */
	public <T extends Vertex3d> void sort (List<T> vertices) throws Exception {
		if (segments.isEmpty ()) throw new Exception ("Polyline2d.sort (): the polyline has no segment");
		final List<T> copy = new ArrayList<T> (vertices);
		final double[] abscissa = new double[copy.size ()];
		List<Integer> order = new ArrayList<Integer> ();
		for (int i = 0; i < copy.size (); i++) {
			abscissa[i] = getAbscissa (copy.get (i).x, copy.get (i).y);
			order.add (i);
		}
		order.sort ((i, j) -> Double.compare (abscissa[i], abscissa[j]));
		for (int k = 0; k < order.size (); k++) {
			vertices.set (k, copy.get (order.get (k)));
		}
	}

}
