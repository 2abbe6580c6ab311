// Stand-in for the jeeb utility library (a short working replacement): the observer side of ListenedTo.
package jeeb.lib.util;

/**
 * Told by a ListenedTo subject that something happened.
 */
public interface Listener {

	public void somethingHappened (ListenedTo l, Object param);

}
