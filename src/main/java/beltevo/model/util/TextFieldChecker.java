package beltevo.model.util;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;

import jeeb.lib.util.MessageDialog;

/**
 * Marks a text field holding a wrong value, and unmarks it once corrected.
 */
public class TextFieldChecker {

	public static final Color DIRTY_COLOR = new Color (255, 200, 200);

	public static void dirtyWidget (JTextField f) {
		f.setBackground (DIRTY_COLOR);
	}

	public static void cleanWidget (JTextField f) {
		Color c = UIManager.getColor ("TextField.background");
		f.setBackground (c != null ? c : Color.WHITE);
	}

	/**
	 * Marks the field, shows the message and throws it.
	 */
	protected static void refuse (JTextField f, String msg) throws Exception {
		dirtyWidget (f);
		MessageDialog.print (f, msg);
		throw new Exception (msg + ": " + f.getText ());
	}

}
