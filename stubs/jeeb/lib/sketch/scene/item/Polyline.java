// Stand-in for the jeeb utility library (a short working replacement): a polyline item of a sketch scene.
package jeeb.lib.sketch.scene.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polyline2;
import jeeb.lib.util.Vertex3d;

/**
 * A polyline through 3-D vertices, with a colour, an item id and a name. The length is computed
 * on first demand and cached in the length field (0 means not computed yet).
 */
public class Polyline implements Item, Cloneable, Serializable {

	private List<Vertex3d> vertices;
	private int itemId;
	private String name;
	/** Colour as {r, g, b}. */
	protected int[] rgb = {0, 0, 0};
	/** Cached length; 0 until length () computes it. */
	protected double length;

	public Polyline (List<Vertex3d> vertices) {
		this.vertices = vertices;
	}

	/** The vertex list given to the constructor (not a copy; may be null). */
	public List<Vertex3d> getVertices () {return vertices;}

	/** Sum of the 3-D lengths of the segments, computed when the cache holds 0. */
	public double length () {
		if (length == 0 && vertices != null) {
			double sum = 0;
			for (int i = 1; i < vertices.size (); i++) {
				sum += vertices.get (i - 1).distance (vertices.get (i));
			}
			length = sum;
		}
		return length;
	}

	/** True if there are more than two vertices and the last one equals the first one. */
	public boolean isClosed () {
		return vertices != null && vertices.size () > 2 && vertices.get (0).equals (vertices.get (vertices.size () - 1));
	}

	/** The vertices projected on the plane (x, y), in order. */
	public Polyline2 getPolyline2 () {
		List<Point2> points = new ArrayList<Point2> ();
		if (vertices != null) {
			for (Vertex3d v : vertices) {
				points.add (new Point2 (v.x, v.y));
			}
		}
		return new Polyline2 (points);
	}

	public void setRGB (int[] rgb) {this.rgb = rgb;}

	public void setItemId (int itemId) {this.itemId = itemId;}

	public void setName (String name) {this.name = name;}

	@Override
	public String getName () {return name;}

	@Override
	public String getType () {return getClass ().getSimpleName ();}

}
