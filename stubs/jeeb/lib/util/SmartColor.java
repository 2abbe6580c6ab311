// Stand-in for the jeeb utility library (a short working replacement): a serializable colour.
package jeeb.lib.util;

import java.awt.Color;

/**
 * A colour (java.awt.Color is serializable, so this is a plain copy of it).
 */
public class SmartColor extends Color {

	public SmartColor (Color c) {
		super (c.getRed (), c.getGreen (), c.getBlue (), c.getAlpha ());
	}

	/** The colour of an {r, g, b} array. */
	public static Color toColor (int[] rgb) {
		return new SmartColor (RGBManager.toColor (rgb));
	}

}
