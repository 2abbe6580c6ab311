package beltevo.model.util;

import javax.swing.JTextField;

/**
 * Reads a decimal number from a text field. A wrong value marks the field, shows msg and throws;
 * a right one unmarks the field and is returned.
 */
public class DoubleChecker extends TextFieldChecker {

	/** A number >= 0. */
	public static double getPositiveValue (JTextField f, String msg) throws Exception {
		double v = getValue (f, msg);
		if (v < 0) refuse (f, msg);
		cleanWidget (f);
		return v;
	}

	/** A number > 0. */
	public static double getStrictlyPositiveValue (JTextField f, String msg) throws Exception {
		double v = getValue (f, msg);
		if (v <= 0) refuse (f, msg);
		cleanWidget (f);
		return v;
	}

	private static double getValue (JTextField f, String msg) throws Exception {
		try {
			return Double.parseDouble (f.getText ().trim ());
		} catch (NumberFormatException e) {
			refuse (f, msg);
			return 0;
		}
	}

}
