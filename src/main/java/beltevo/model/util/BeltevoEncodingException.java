package beltevo.model.util;

/**
 * An encoded text that could not be decoded, e.g. an unknown dresser in a layoutScenario line.
 */
public class BeltevoEncodingException extends Exception {

	public BeltevoEncodingException (String message) {
		super (message);
	}

	public BeltevoEncodingException (String message, Throwable cause) {
		super (message, cause);
	}

}
