// Stand-in for the jeeb utility library (a short working replacement): small GUI and text helpers.
package jeeb.lib.util;

import java.awt.Component;
import java.awt.Window;
import java.util.Collection;

import javax.swing.SwingUtilities;

/**
 * Static helpers.
 */
public class AmapTools {

	/** The window holding the component (the component itself if it is a window), or null. */
	public static Window getWindow (Component c) {
		if (c instanceof Window) return (Window) c;
		return SwingUtilities.getWindowAncestor (c);
	}

	/** The elements on one line, separated by ", ". */
	public static String toString (Collection<?> c) {
		if (c == null) return "null";
		StringBuilder b = new StringBuilder ();
		for (Object o : c) {
			if (b.length () > 0) b.append (", ");
			b.append (o);
		}
		return b.toString ();
	}

}
