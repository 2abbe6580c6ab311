/*
 * Finds how close a polygon comes to a polyline by measuring from each polygon vertex to each
 * polyline segment and keeping the nearest pair. Either constructor only stores the inputs, and
 * the segment constructor wraps its segment as a two-point polyline. excecute must run before the
 * result getters, which return null or zero until then. Polygon edges are not measured, only
 * polygon vertices.
 */
package beltevo.model.line.orientedliner;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polyline2;
import jeeb.lib.util.Vertex2d;
import jeeb.lib.util.geometry.Points;
import jeeb.lib.util.geometry.Polygon2d;
import jeeb.lib.util.geometry.Polyline2d;
import jeeb.lib.util.geometry.Segment2d;

public class PolygonToPolylineDistance {

	private Polygon2d polygon;
	private Polyline2d polyline;

	private Vertex2d polygonP;
	private double distance;
	private Vertex2d polylineA;
	private Vertex2d polylineB;
	private Segment2d segmentAB;

	public PolygonToPolylineDistance(Polygon2d polygon, Polyline2d polyline) {
		this.polygon = polygon;
		this.polyline = polyline;
	}
	
	public PolygonToPolylineDistance(Polygon2d polygon, Segment2d segment) throws Exception {
		this.polygon = polygon;
		List<Point2> l = new ArrayList<Point2>();
		l.add(Points.toPoint2(segment.getA()));
		l.add(Points.toPoint2(segment.getB()));
		polyline = new Polyline2d(new Polyline2(l));
	}

	// Finds the polygon vertex closest to a polyline segment and keeps that pair
	public void excecute() throws Exception {
		List<Segment2d> polylineSegments = polyline.getSegments();
		List<Vertex2d> polygonVertices = polygon.getVertices();

		// Starting at Double.MAX_VALUE means the first pair checked is always recorded; if either
		// list is empty, no pair is recorded.
		double dMin = Double.MAX_VALUE;

		for (Segment2d ab : polylineSegments) {
			for (Vertex2d v : polygonVertices) {
				double d = ab.distance(v);
				// The strict comparison keeps the earliest pair on a tie: vertex distances 3, 1, 1
				// leave the second vertex selected.
				if (d < dMin) {
					polygonP = new Vertex2d(v);
					distance = d;
					polylineA = new Vertex2d(ab.getA());
					polylineB = new Vertex2d(ab.getB());
					// Unlike the endpoints, the segment object itself is stored rather than a new
					// one.
					segmentAB = ab;
					dMin = d;
				}
			}
		}
	}

	public Polygon2d getPolygon() {
		return polygon;
	}

	public Polyline2d getPolyline() {
		return polyline;
	}

	public Vertex2d getPolygonP() {
		return polygonP;
	}

	public double getDistance() {
		return distance;
	}

	public Vertex2d getPolylineA() {
		return polylineA;
	}

	public Vertex2d getPolylineB() {
		return polylineB;
	}

	public Segment2d getSegmentAB() {
		return segmentAB;
	}

}
