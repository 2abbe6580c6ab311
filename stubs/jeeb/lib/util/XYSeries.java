// Stand-in for the jeeb utility library (a short working replacement): a named, coloured series of (x, y) points.
package jeeb.lib.util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A curve: points kept in the order they are added.
 */
public class XYSeries {

	private String name;
	private Color color;
	private List<Double> xs = new ArrayList<Double> ();
	private List<Double> ys = new ArrayList<Double> ();

	public XYSeries (String name, Color color) {
		this.name = name;
		this.color = color;
	}

	public void addPoint (double x, double y) {
		xs.add (x);
		ys.add (y);
	}

	public String getName () {return name;}

	/** The x values, in order. */
	public List<Double> getXs () {return xs;}

	/** The y values, in order. */
	public List<Double> getYs () {return ys;}

}
