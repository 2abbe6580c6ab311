// Stand-in for the jeeb utility library (a short working replacement): an item of a sketch scene.
package jeeb.lib.defaulttype;

/**
 * An object shown in a sketch scene.
 */
public interface Item {

	/** Displayable name of the kind of item. */
	public String getType ();

	/** Displayable name of this item. */
	public String getName ();

}
