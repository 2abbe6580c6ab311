/*
 * Dispenses labels at random with given percentages, written as tokens like "30%A 70%B". Each
 * entry stores the running total of probabilities. nextLabel draws a uniform number in [0, 1) and
 * returns the first label whose running total exceeds it.
 */
package beltevo.model.label;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import jeeb.lib.util.AmapTools;
import jeeb.lib.util.Log;

public class PercentageLabelDispenser extends LabelDispenser {
	private String encodedLabel;
	private List<Entry> list;
	private Random random;

	public PercentageLabelDispenser() {}
	
	public PercentageLabelDispenser(String encodedLabel) throws Exception {
		try {
			random = new Random();
			this.encodedLabel = encodedLabel.trim();
			if (encodedLabel == null || encodedLabel.length()==0)
				throw new Exception("Wrong encodedLabel: "+ encodedLabel + ", expected this kind of format: " + getAvailableFormats());

			list = new ArrayList<Entry>();
			StringTokenizer st = new StringTokenizer(encodedLabel, " ");
			double cumulatedProba = 0.0;
			double sumPercentage = 0.0;
			while (st.hasMoreTokens()) {
				// A token must split on '%' into exactly two parts, a number and a label, so "A"
				// or "30%A%B" is rejected.
				StringTokenizer st2 = new StringTokenizer(st.nextToken(), "%");
				if (st2.countTokens() != 2)
					throw new Exception(getAvailableFormats());
				String percentage = st2.nextToken();
				String label = st2.nextToken();
				try {
					Double perc = Double.parseDouble(percentage);
					sumPercentage += perc;
					// With "30%A 70%B", the entries hold 0.3 for A and 1.0 for B.
					cumulatedProba += (perc/100.0);
					Entry e = new Entry(cumulatedProba, label);
					list.add(e);
				} catch (Exception e) {
					throw new Exception(getAvailableFormats());
				}
			}
			// The percentages must total 100 within 1e-6, so 30 and 60 give 90 and fail.
			if (Math.abs(sumPercentage - 100.0) > 1e-6) {
				Exception e = new Exception ("Sum of percentages should be 100: " + sumPercentage);
				System.out.println("=== PercentageLabelDispenser error tracing, about Sum of percentages should be 100...");
				e.printStackTrace(System.out);
				System.out.println("=== ");
				throw e;
			}
		} catch (Exception e) {
			throw new Exception ("PercentageLabelDispenser could not decode this encodedLabel: " + encodedLabel + ", " + getAvailableFormats(), e);
		}
	}
	
	
	/**
	 * Draws are independent, so there is no state to reset.
	 */
	@Override
	public void reset() {
	}
	
	public String nextLabel() {
		// A draw of 0.25 gives A and a draw of 0.6 gives B. "?" is returned only if the draw is
		// not below the last total, which rounding can leave slightly under 1.
		double p = random.nextDouble();
		for (Entry e : list)
			if (p < e.cumulatedProba) {
				return e.label;
			}
		Log.println(Log.WARNING, 
				"PercentageLabelDispenser.nextLabel ()", 
				"Could find a label for proba: " + p + ", returned ?, list of entries: " + AmapTools.toString(list)
				);
		return "?";
	}

	
	private static class Entry implements Serializable {
		public double cumulatedProba;
		public String label;
		
		public Entry(double cumulatedProba, String label) {
			this.cumulatedProba = cumulatedProba;
			this.label = label;
		}
	}

	
	public String encode() {
		return "PercentageLabelDispenser(" + encodedLabel + ")";
	}

	public String getEncodedLabel() {
		return encodedLabel;
	}

	public String getEncodedLabelFormat() {
		return "30%A 70%B";
	}

}
