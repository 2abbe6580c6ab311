/*
 * Cycles through a fixed sequence of blank-separated labels, so "A B B" dispenses A, B, B, A, B, B
 * and so on.
 */
package beltevo.model.label;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class PatternLabelDispenser extends LabelDispenser {
	private String pattern;
	private List<String> list;
	private transient Iterator<String> iterator;

	public PatternLabelDispenser() {}
	
	public PatternLabelDispenser(String encodedLabel) throws Exception {
		try {
			pattern = encodedLabel.trim();
			// At least one inner blank is required, so a single label such as "A" is rejected
			// here. LabelDispenser.decodeLabel then falls back to a simple label.
			if (pattern == null || pattern.length()==0 || !pattern.contains(" "))
				throw new Exception("Wrong pattern, expected Strings separated by blanks: "+ pattern);
			
			list = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(pattern, " ");
			while (st.hasMoreTokens())
				list.add(st.nextToken());
		} catch (Exception e) {
			throw new Exception ("PatternLabelDispenser could not decode this encodedLabel: " + encodedLabel, e);
		}
	}


	@Override
	public void reset() {
		// Dropping the iterator makes the next call start again at the first label.
		iterator = null;
	}
	
	public String nextLabel() {
		if (iterator == null || !iterator.hasNext())
			iterator = list.iterator();
		return iterator.next();
	}

	public String encode() {
		return "PatternLabelDispenser(" + pattern + ")";
	}
	
	public String getEncodedLabel() {
		return pattern;
	}
	
	public String getEncodedLabelFormat() {
		return "A B B";
	}
	
}
