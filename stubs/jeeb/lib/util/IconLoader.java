// Stand-in for the jeeb utility library (a short working replacement): icons from the class path.
package jeeb.lib.util;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads icons from the class path.
 */
public class IconLoader {

	/** The icon of the class path resource, or null if there is none. */
	public static ImageIcon getIcon (String name) {
		URL url = IconLoader.class.getClassLoader ().getResource (name);
		return url == null ? null : new ImageIcon (url);
	}

}
