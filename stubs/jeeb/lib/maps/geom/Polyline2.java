// Stand-in for the jeeb utility library (a short working replacement): an open 2-D polyline.
package jeeb.lib.maps.geom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An open polyline through the given points, in order.
 */
public class Polyline2 implements Serializable {

	private List<Point2> points;

	public Polyline2 (List<Point2> points) {
		this.points = new ArrayList<Point2> (points);
	}

	public List<Point2> getPoints () {return points;}

}
