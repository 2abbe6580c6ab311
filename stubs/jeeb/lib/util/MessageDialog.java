// Stand-in for the jeeb utility library (a short working replacement): messages shown to the user.
package jeeb.lib.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Shows a message in a modal option pane, over the owner if it is a Component. With a throwable
 * the pane is an error and adds its text (the user message of a UserFriendlyException). Under a
 * headless JVM the message is printed to stderr instead.
 */
public class MessageDialog {

	public static void print (Object owner, String message) {
		print (owner, message, null, null);
	}

	public static void print (Object owner, String message, Throwable t) {
		print (owner, message, t, null);
	}

	public static void print (Object owner, String message, Icon[] icons) {
		print (owner, message, null, icons);
	}

	public static void print (Object owner, String message, Throwable t, Icon[] icons) {
		String text = message;
		if (t instanceof UserFriendlyException && ((UserFriendlyException) t).getUserMessage () != null) {
			text += "\n" + ((UserFriendlyException) t).getUserMessage ();
		} else if (t != null) {
			text += "\n" + t;
		}
		if (GraphicsEnvironment.isHeadless ()) {
			System.err.println (text);
			return;
		}
		Component parent = owner instanceof Component ? (Component) owner : null;
		Icon icon = icons != null && icons.length > 0 ? icons[0] : null;
		int type = t == null ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE;
		String title = t == null ? "Information" : "Error";
		JOptionPane.showMessageDialog (parent, text, title, type, icon);
	}

}
