/*
 * Holds one trimmed label and returns it on every call, so a blank string yields an empty label,
 * and reset has nothing to do.
 */
package beltevo.model.label;

public class SimpleLabelDispenser extends LabelDispenser {
	private String label;

	public SimpleLabelDispenser() {}
	
	public SimpleLabelDispenser(String encodedLabel) throws Exception {
		try {
			this.label = encodedLabel.trim();
		} catch (Exception e) {
			throw new Exception ("SimpleLabelDispenser could not decode this encodedLabel: " + encodedLabel, e);
		}
	}

	@Override
	public void reset() {
	}
	
	public String nextLabel() {
		return label;
	}

	public String encode() {
		return "SimpleLabelDispenser(" + label + ")";
	}

	public String getEncodedLabel() {
		return label;
	}
	
	public String getEncodedLabelFormat() {
		return "- | A";
	}

}
