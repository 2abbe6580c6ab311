// Stand-in for the jeeb utility library (a short working replacement): labels from resource bundles.
package jeeb.lib.util;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates label keys with the resource bundles added so far (first bundle holding the key
 * wins). A key found in no bundle is returned as is.
 */
public class Translator {

	private static List<String> baseNames = new ArrayList<String> ();
	private static List<ResourceBundle> bundles = new ArrayList<ResourceBundle> ();

	/** Loads the bundle from the class path; a missing bundle is ignored. */
	public static void addBundle (String baseName) {
		if (baseNames.contains (baseName)) return;
		try {
			bundles.add (ResourceBundle.getBundle (baseName));
			baseNames.add (baseName);
		} catch (MissingResourceException e) {
			// No such bundle: its keys will be shown as they are
		}
	}

	public static String swap (String key) {
		for (ResourceBundle b : bundles) {
			if (b.containsKey (key)) return b.getString (key);
		}
		return key;
	}

}
