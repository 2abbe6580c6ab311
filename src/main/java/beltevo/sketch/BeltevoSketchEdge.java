package beltevo.sketch;

import beltevo.model.BeltevoParcel;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.util.geometry.Polygon2d;
import jeeb.lib.util.geometry.Segment2d;

/**
 * A selectable item for one edge of a parcel polygon. Its segment id is the id the borderers
 * use (the key of Polygon2d.getSegment2dMap ()).
 */
public class BeltevoSketchEdge implements Item {

	private BeltevoParcel parcel;
	private Segment2d segment;

	public BeltevoSketchEdge (BeltevoParcel parcel, Segment2d segment) {
		this.parcel = parcel;
		this.segment = segment;
	}

	/**
	 * One item per edge of the parcel polygon, in ring order.
	 */
	public static List<BeltevoSketchEdge> getEdges (BeltevoParcel parcel) {
		List<BeltevoSketchEdge> edges = new ArrayList<BeltevoSketchEdge> ();
		Polygon2d poly2d = new Polygon2d (parcel.getPolygon ());
		for (Segment2d s : poly2d.getSegment2dMap ().values ()) {
			edges.add (new BeltevoSketchEdge (parcel, s));
		}
		return edges;
	}

	public Segment2d getSegment2d () {return segment;}

	public BeltevoParcel getParcel () {return parcel;}

	/**
	 * The edge in scene coordinates (m).
	 */
	public Line2D.Double getLine () {
		return new Line2D.Double (segment.getA ().x, segment.getA ().y, segment.getB ().x, segment.getB ().y);
	}

	@Override
	public String getType () {
		return "BeltevoSketchEdge";
	}

	@Override
	public String getName () {
		return "P" + parcel.getId () + " - " + segment.getId ();
	}

	public String toString () {
		return getName ();
	}

}
