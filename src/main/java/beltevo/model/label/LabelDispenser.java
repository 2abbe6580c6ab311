package beltevo.model.label;

import java.io.Serializable;

import jeeb.lib.util.Translator;

public abstract class LabelDispenser implements Serializable {
	
	/**
	 * Tries the percentage form, then the pattern form, then a simple label. A percentage failure
	 * is rethrown only if the text has a '%', and a pattern failure only if it has an inner
	 * blank. So "30%A 70%B" gives percentages, "A B" gives a pattern, and "A" or " A " gives a
	 * simple label.
	 */
	public static LabelDispenser decodeLabel(String encodedLabel) throws Exception {
		try {
			return new PercentageLabelDispenser(encodedLabel);
		} catch (Exception e) {
			if (encodedLabel.contains("%"))
				throw e;
		}
		try {
			return new PatternLabelDispenser(encodedLabel);
		} catch (Exception e) {
			if (encodedLabel.trim().contains(" "))
				throw e;
		}
		try { // Last try.
			return new SimpleLabelDispenser(encodedLabel);
		} catch (Exception e) {
			throw new Exception ("LabelDispenser.decodeLabel() could not decode this encodedLabel: " + encodedLabel);
		}
		
	}
	
	/**
	 * Chooses the type by the prefix that encode() writes. The inner text is extracted first.
	 */
	public static LabelDispenser decodeLabelDispenser(String encodedLabelDispenser) throws Exception {
		String encodedLabel = removeLabelDispenserCodes(encodedLabelDispenser);
		if (encodedLabelDispenser.trim().startsWith("PercentageLabelDispenser")) {
			return new PercentageLabelDispenser(encodedLabel);
		} else if (encodedLabelDispenser.trim().startsWith("PatternLabelDispenser")) {
			return new PatternLabelDispenser(encodedLabel);
		} else if (encodedLabelDispenser.trim().startsWith("SimpleLabelDispenser")) {
			return new SimpleLabelDispenser(encodedLabel);
		} else {
			throw new Exception ("LabelDispenser.decodeLabelDispenser() could not decode this encodedLabelDispenser: " + encodedLabelDispenser);
		}
	}


	
	/**
	 * Text without "LabelDispenser" is returned unchanged.
	 */
	private static String removeLabelDispenserCodes(String encodedLabelDispenser) {
		if (!encodedLabelDispenser.contains("LabelDispenser"))
			return encodedLabelDispenser;

		encodedLabelDispenser = encodedLabelDispenser.trim();
		encodedLabelDispenser = encodedLabelDispenser.replace("SimpleLabelDispenser(", "");
		encodedLabelDispenser = encodedLabelDispenser.replace("PatternLabelDispenser(", "");
		encodedLabelDispenser = encodedLabelDispenser.replace("PercentageLabelDispenser(", "");
		// Cut at the last ')': "PatternLabelDispenser(A B B)" becomes "A B B".
		encodedLabelDispenser = encodedLabelDispenser.substring(0, encodedLabelDispenser.lastIndexOf(")"));
		encodedLabelDispenser = encodedLabelDispenser.trim();

		return encodedLabelDispenser;
	}

	public static String getAvailableFormats() {
		// Joins each kind's example format with " | ", built from no-argument instances.
		StringBuffer b = new StringBuffer(Translator.swap("LabelDispenser.labelFormats")+" : ");
		String sep = " | ";
		b.append(new PercentageLabelDispenser().getEncodedLabelFormat());
		b.append(sep);
		b.append(new PatternLabelDispenser().getEncodedLabelFormat());
		b.append(sep);
		b.append(new SimpleLabelDispenser().getEncodedLabelFormat());
		return b.toString();
	}

	/**
	 * This method reset the internal state of this LabelDispenser, so that for example pattern based generators reuse the pattern from its start when nextLabel() is called then. 
	 * This method should be called when one thinks a new label should be dispensed but such new label can not be dispensed directly.
	 */
	public void reset() {
	}

	
	public abstract String nextLabel();
	
	public abstract String encode();

	/**
	 * This method should return the encoded label of this labelDispenser, that is the expression that describes its label choices.
	 */
	public abstract String getEncodedLabel();
	
	/**
	 * This method should return an example of the encoded label format of this labelDispenser.
	 */
	public abstract String getEncodedLabelFormat();

	@Override
	public String toString() {
		// Uses the encoded form, so the text can be read back by decodeLabelDispenser.
		return encode();
	}
}
