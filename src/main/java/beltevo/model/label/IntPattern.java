/*
 * Parses a blank-separated list of integers and hands them out in an endless cycle.
 * decodeIntPattern accepts either a bare single integer or the "IntPattern(...)" form that encode
 * writes. The transient iterator makes the cycle restart at the first value after reset or
 * deserialization.
 */
package beltevo.model.label;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class IntPattern implements Serializable {
	private String pattern;
	private List<Integer> list;
	private transient Iterator<Integer> iterator;
	
	public IntPattern() {}
	
	public IntPattern(String encodedString) throws Exception {
		try {
			pattern = encodedString.trim();
			if (pattern == null || pattern.length()==0)
				throw new Exception("Wrong IntPattern, expected a single integer or several integers separated by blanks: "+ pattern);
			
			list = new ArrayList<Integer>();
			StringTokenizer st = new StringTokenizer(pattern, " ");
			while (st.hasMoreTokens()) {
				// A non-integer token such as "2.5" fails here, and the whole string is rejected
				// with the wrapped exception below.
				int value = Integer.parseInt(st.nextToken());
				list.add(value);
			}
		} catch (Exception e) {
			throw new Exception ("IntPattern could not decode this encodedLabel (expected a single integer or several integers separated by blanks): " + encodedString, e);
		}
	}

	public static IntPattern decodeIntPattern (String encodedIntPattern) throws Exception {
		encodedIntPattern = encodedIntPattern.trim();
		try {
			// Only a lone integer gets through unwrapped; "26 2 5" must arrive as "IntPattern(26 2
			// 5)".
			Integer.parseInt(encodedIntPattern);
			// If OK.
			return new IntPattern(encodedIntPattern);		
		} catch (Exception e) {
			if (!encodedIntPattern.startsWith("IntPattern(")) {
				throw new Exception("Could not decode an IntPattern: " + encodedIntPattern);
			}
			// replace drops every copy of the prefix, and the cut at the last ')' discards
			// anything after it.
			encodedIntPattern = encodedIntPattern.replace("IntPattern(", "");
			encodedIntPattern = encodedIntPattern.substring(0, encodedIntPattern.lastIndexOf(")"));
			encodedIntPattern = encodedIntPattern.trim();
			
			return new IntPattern(encodedIntPattern);
		}
	}

	public void reset() {
		iterator = null;
	}

	public int nextInt() {
		// With "26 2 5", successive calls give 26, 2, 5, 26.
		if (iterator == null || !iterator.hasNext())
			iterator = list.iterator();
		return iterator.next();
	}
	

	public String encode() {
		return "IntPattern(" + pattern + ")";
	}

	public String getPattern() {
		return pattern;
	}

	public String getFormat() {
		return "26 2 5";
	}

}
