// Stand-in for the jeeb utility library (a short working replacement): an object with a name.
package jeeb.lib.util;

/**
 * An object that has a displayable name.
 */
public interface Namable {

	public String getName ();

}
