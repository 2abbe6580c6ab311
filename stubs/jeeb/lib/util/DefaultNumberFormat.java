// Stand-in for the jeeb utility library (a short working replacement): number formats for text fields.
package jeeb.lib.util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number formats that Double.parseDouble reads back: dot as decimal separator, no grouping.
 */
public class DefaultNumberFormat {

	/** A format with at most the given number of fraction digits. */
	public static NumberFormat getInstance (int fractionDigits) {
		NumberFormat nf = NumberFormat.getInstance (Locale.US);
		nf.setGroupingUsed (false);
		nf.setMaximumFractionDigits (fractionDigits);
		return nf;
	}

}
