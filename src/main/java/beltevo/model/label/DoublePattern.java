/*
 * Parses a blank-separated list of numbers and hands them out in an endless cycle.
 * decodeDoublePattern accepts either a bare single number or the "DoublePattern(...)" form that
 * encode writes, so encoded values read back. The iterator is transient, so after deserialization
 * or reset the cycle starts again at the first number.
 */
package beltevo.model.label;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class DoublePattern implements Serializable {
	private String pattern;
	private List<Double> list;
	private transient Iterator<Double> iterator;
	
	public DoublePattern() {}
	
	public DoublePattern(String encodedString) throws Exception {
		try {
			pattern = encodedString.trim();
			if (pattern == null || pattern.length()==0)
				throw new Exception("Wrong DoublePattern, expected a single number or several numbers separated by blanks: "+ pattern);
			
			list = new ArrayList<Double>();
			// Only the space character separates values, so a tab-separated string fails in
			// parseDouble.
			StringTokenizer st = new StringTokenizer(pattern, " ");
			while (st.hasMoreTokens()) {
				double value = Double.parseDouble(st.nextToken());
				list.add(value);
			}
		} catch (Exception e) {
			throw new Exception ("DoublePattern could not decode this encodedLabel (expected a single number or several numbers separated by blanks): " + encodedString, e);
		}
	}

	public static DoublePattern decodeDoublePattern (String encodedDoublePattern) throws Exception {
		encodedDoublePattern = encodedDoublePattern.trim();
		try {
			// A list such as "12.5 8" fails this parse and is accepted only when wrapped, as
			// "DoublePattern(12.5 8)".
			Double.parseDouble(encodedDoublePattern);
			// If OK.
			return new DoublePattern(encodedDoublePattern);		
		} catch (Exception e) {
			if (!encodedDoublePattern.startsWith("DoublePattern(")) {
				throw new Exception("Could not decode a DoublePattern: " + encodedDoublePattern);
			}
			encodedDoublePattern = encodedDoublePattern.replace("DoublePattern(", "");
			// Text after the last ')' is dropped, and with no ')' the substring call throws.
			encodedDoublePattern = encodedDoublePattern.substring(0, encodedDoublePattern.lastIndexOf(")"));
			encodedDoublePattern = encodedDoublePattern.trim();
			
			return new DoublePattern(encodedDoublePattern);
		}
	}

	public void reset() {
		iterator = null;
	}

	public double nextDouble() {
		if (iterator == null || !iterator.hasNext())
			iterator = list.iterator();
		return iterator.next();
	}
	

	public String encode() {
		return "DoublePattern(" + pattern + ")";
	}

	public String getPattern() {
		return pattern;
	}

	public String getFormat() {
		return "12.5 8";
	}

}
