package beltevo.model.util;

/**
 * Reads the fields of an encoded dresser or tree bunch. Every error names the field and, for the
 * token, the expected format.
 */
public class BeltevoParser {

	private String field;
	private String token;
	private String expectedFormat;

	public BeltevoParser () {}

	public BeltevoParser (String field, String token, String expectedFormat) {
		this.field = field;
		this.token = token;
		this.expectedFormat = expectedFormat;
	}

	/**
	 * The token, trimmed; a missing or blank token throws.
	 */
	public String getEncodedString () throws Exception {
		if (token == null || token.trim ().length () == 0)
			throw new Exception ("BeltevoParser: missing value for " + field + ", expected format: " + expectedFormat);
		return token.trim ();
	}

	public double parseDouble (String field, String s) throws Exception {
		try {
			return Double.parseDouble (s.trim ());
		} catch (Exception e) {
			throw new Exception ("BeltevoParser: " + field + ": a number is expected, found: " + s, e);
		}
	}

	public int parseInt (String field, String s) throws Exception {
		try {
			return Integer.parseInt (s.trim ());
		} catch (Exception e) {
			throw new Exception ("BeltevoParser: " + field + ": an integer is expected, found: " + s, e);
		}
	}

	/**
	 * Only "true" or "false" (any case).
	 */
	public boolean parseBoolean (String field, String s) throws Exception {
		String v = s == null ? "" : s.trim ();
		if (v.equalsIgnoreCase ("true")) return true;
		if (v.equalsIgnoreCase ("false")) return false;
		throw new Exception ("BeltevoParser: " + field + ": true or false is expected, found: " + s);
	}

}
