package beltevo.model.util;

/**
 * An object that writes itself as one line of text and reads itself back from it.
 */
public interface Encodable {

	String encode ();

	Object decode (String encoded) throws Exception;

}
