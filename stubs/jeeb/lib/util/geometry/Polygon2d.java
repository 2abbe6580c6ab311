// Stand-in for the jeeb utility library (a short working replacement): a polygon as vertices and edges keyed by id.
package jeeb.lib.util.geometry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.util.Vertex2d;

/**
 * The vertices of a polygon and its edges: edge i (id i, from 1) goes from vertex i-1 to vertex
 * i, the last one closes the ring. The same polygon always gives the same ids.
 */
public class Polygon2d {

	private List<Vertex2d> vertices;
	private Map<Integer, Segment2d> segmentMap;

	public Polygon2d (Polygon2 polygon) {
		vertices = new ArrayList<Vertex2d> ();
		for (Point2 p : polygon.getPoints ()) {
			vertices.add (new Vertex2d (p.getX (), p.getY ()));
		}
		segmentMap = new LinkedHashMap<Integer, Segment2d> ();
		int n = vertices.size ();
		if (n < 2) return;
		for (int i = 0; i < n; i++) {
			segmentMap.put (i + 1, new Segment2d (vertices.get (i), vertices.get ((i + 1) % n), i + 1));
		}
	}

	public List<Vertex2d> getVertices () {return vertices;}

	/** Edges by id, in ring order; an unknown id gives null. */
	public Map<Integer, Segment2d> getSegment2dMap () {return segmentMap;}

}
