// Stand-in for the host platform's help system: shows the help of a window, a message naming its
// class with the help text found for it (a small working replacement, called members only).
package alvivia.commongui.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

import jeeb.lib.util.Translator;

public class Helper {

	/**
	 * The help text of a window is the label "<SimpleClassName>.help" of an added bundle, if any.
	 * Under a headless JVM the message is printed to stderr.
	 */
	public static void helpFor (Object window) {
		String className = window.getClass ().getName ();
		String key = window.getClass ().getSimpleName () + ".help";
		String text = Translator.swap (key);
		String message = "Help for " + className + (text.equals (key) ? "\n(no help text found)" : "\n" + text);

		if (GraphicsEnvironment.isHeadless ()) {
			System.err.println (message);
		} else {
			Component parent = window instanceof Component ? (Component) window : null;
			JOptionPane.showMessageDialog (parent, message, "Help", JOptionPane.INFORMATION_MESSAGE);
		}
	}

}
