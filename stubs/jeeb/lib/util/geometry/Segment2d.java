// Stand-in for the jeeb utility library (a short working replacement): a 2-D segment A->B with an id.
package jeeb.lib.util.geometry;

import jeeb.lib.util.Vertex2d;
import jeeb.lib.util.Vertex3d;

/**
 * The segment from A to B. The id numbers the edge in the polygon or polyline it comes from (-1
 * when it comes from none).
 */
public class Segment2d {

	private Vertex2d a;
	private Vertex2d b;
	private int id;

	public Segment2d (Vertex2d a, Vertex2d b, int id) {
		this.a = a;
		this.b = b;
		this.id = id;
	}

	/** The segment from p (x, y) to p + v. */
	public Segment2d (Vertex3d p, Vector2d v) {
		this (new Vertex2d (p.x, p.y), new Vertex2d (p.x + v.x, p.y + v.y), -1);
	}

	public Vertex2d getA () {return a;}

	public Vertex2d getB () {return b;}

	public int getId () {return id;}

	public double length () {
		return Math.hypot (b.x - a.x, b.y - a.y);
	}

	/** The point at distance d from A in the direction of B (d may exceed the length). */
	public Vertex2d getVertexOnSegment (double d) {
		double len = length ();
		if (len == 0) return new Vertex2d (a);
		return new Vertex2d (a.x + (b.x - a.x) * d / len, a.y + (b.y - a.y) * d / len);
	}

	/**
	 * Position of the projection of p on the segment line, as a fraction of AB clamped to [0, 1]
	 * (0 for a zero-length segment).
	 */
	double getProjectionRatio (double px, double py) {
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		double l2 = dx * dx + dy * dy;
		if (l2 == 0) return 0;
		double t = ((px - a.x) * dx + (py - a.y) * dy) / l2;
		return Math.max (0, Math.min (1, t));
	}

	/** Shortest distance from (px, py) to a point of the segment. */
	double distance (double px, double py) {
		double t = getProjectionRatio (px, py);
		return Math.hypot (a.x + t * (b.x - a.x) - px, a.y + t * (b.y - a.y) - py);
	}

	/** Shortest distance from p to a point of the segment. */
	public double distance (Vertex2d p) {
		return distance (p.x, p.y);
	}

	@Override
	public String toString () {
		return "Segment2d " + id + " " + a + " -> " + b;
	}

}
