// Stand-in for the jeeb utility library (a short working replacement): colours as {r, g, b} arrays.
package jeeb.lib.util;

import java.awt.Color;

/**
 * Conversions between Color and {r, g, b} int arrays.
 */
public class RGBManager {

	public static int[] toRGB (Color c) {
		return new int[] {c.getRed (), c.getGreen (), c.getBlue ()};
	}

	public static Color toColor (int[] rgb) {
		return new Color (rgb[0], rgb[1], rgb[2]);
	}

}
