package beltevo.model.dresser;

import beltevo.gui.BeltevoParcelScenarioEditor;
import beltevo.model.BeltevoModel;
import beltevo.model.util.Encodable;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A step of a parcel layout scenario: a liner, positioner, planter, striper or borderer. Each
 * one encodes itself as "ClassName(arg,arg,...)" and decodes itself from that text.
 */
public abstract class BeltevoDresser implements Encodable, Serializable {

	/**
	 * Numbers in encodings and fields: '.' as decimal separator, no grouping, at most 4 decimals,
	 * e.g. 1234.5 gives "1234.5", 2.0 gives "2".
	 */
	public static final NumberFormat nf1 = NumberFormat.getInstance (Locale.US);
	static {
		nf1.setGroupingUsed (false);
		nf1.setMaximumFractionDigits (4);
	}

	public abstract String getName ();

	public abstract String getDescription ();

	/**
	 * The expected encoding, quoted in decoding errors.
	 */
	public abstract String getFormat ();

	public abstract String encode ();

	/**
	 * A new dresser with default values, ready to be edited.
	 */
	public abstract BeltevoDresser getPrototype (BeltevoModel model) throws Exception;

	public abstract BeltevoDresserConfigPanel getConfigPanel (BeltevoParcelScenarioEditor scenarioEditor,
			BeltevoConfigPanelListener listener);

	/**
	 * False for null, "" or "-", which mean "any".
	 */
	protected static boolean isLabelMeaningful (String label) {
		return label != null && label.trim ().length () > 0 && !label.trim ().equals ("-");
	}

	/**
	 * The encoding, as written in the layoutScenario lines.
	 */
	@Override
	public String toString () {
		return encode ();
	}

}
