package beltevo.model.util;

import beltevo.model.position.BeltevoPosition;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.Random;

/**
 * Small helpers shared by the beltevo model.
 */
public class Tools {

	/**
	 * The message prefixed by its source: the source text itself if it is a String, its class
	 * name otherwise, e.g. "BeltevoTreeBunch: wrong value: age: -1".
	 */
	public static String message (Object source, String msg) {
		if (source == null) return msg;
		String name = source instanceof String ? (String) source : source.getClass ().getSimpleName ();
		return name + ": " + msg;
	}

	/**
	 * Girth in mm of a stem of the given diameter in cm: girth = pi * d. E.g. 7.2 cm gives 226.2 mm.
	 */
	public static double toGirth_mm (double dbh_cm) {
		return dbh_cm * 10 * Math.PI;
	}

	/**
	 * Diameter in cm of a stem of the given girth in mm. E.g. 129.3 mm gives about 4.12 cm.
	 */
	public static double toDiameter_cm (double girth_mm) {
		return girth_mm / Math.PI / 10;
	}

	/**
	 * A copy of the position moved at random by up to alea_m metres along x and along y
	 * (uniform in [-alea_m, alea_m]). With alea_m 0 the copy is at the same place and no random
	 * number is drawn.
	 */
	public static BeltevoPosition applyAlea (Random random, BeltevoPosition position, double alea_m) {
		BeltevoPosition p = position.getCopy ();
		if (alea_m > 0) {
			p.x += (random.nextDouble () * 2 - 1) * alea_m;
			p.y += (random.nextDouble () * 2 - 1) * alea_m;
		}
		return p;
	}

	/**
	 * A cross centred on (x, y), size_m wide and high.
	 */
	public static Shape getCross (double x, double y, double size_m) {
		double h = size_m / 2;
		Path2D.Double cross = new Path2D.Double ();
		cross.moveTo (x - h, y);
		cross.lineTo (x + h, y);
		cross.moveTo (x, y - h);
		cross.lineTo (x, y + h);
		return cross;
	}

	/**
	 * Sets the background of the component and of all the components it contains.
	 */
	public static void setBackground (Component c, Color color) {
		c.setBackground (color);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents ()) {
				setBackground (child, color);
			}
		}
	}

}
