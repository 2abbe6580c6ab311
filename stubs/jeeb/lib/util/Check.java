// Stand-in for the jeeb utility library (a short working replacement): checks and parsing of user entries.
package jeeb.lib.util;

import java.io.File;

/**
 * Static checks of text entries.
 */
public class Check {

	public static boolean isInt (String s) {
		try {
			Integer.parseInt (s.trim ());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isDouble (String s) {
		try {
			Double.parseDouble (s.trim ());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** True if the path names an existing file (not a directory). */
	public static boolean isFile (String path) {
		return path != null && new File (path).isFile ();
	}

	public static int intValue (String s) {
		return Integer.parseInt (s.trim ());
	}

	public static double doubleValue (String s) {
		return Double.parseDouble (s.trim ());
	}

}
