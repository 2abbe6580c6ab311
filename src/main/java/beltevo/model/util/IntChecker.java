package beltevo.model.util;

import javax.swing.JTextField;

/**
 * Reads an integer from a text field. A wrong value marks the field, shows msg and throws; a
 * right one unmarks the field and is returned.
 */
public class IntChecker extends TextFieldChecker {

	/** An integer > 0. */
	public static int getStrictlyPositiveValue (JTextField f, String msg) throws Exception {
		int v = 0;
		try {
			v = Integer.parseInt (f.getText ().trim ());
		} catch (NumberFormatException e) {
			refuse (f, msg);
		}
		if (v <= 0) refuse (f, msg);
		cleanWidget (f);
		return v;
	}

}
