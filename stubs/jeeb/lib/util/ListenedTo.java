// Stand-in for the jeeb utility library (a short working replacement): an observed subject.
package jeeb.lib.util;

/**
 * A subject that tells its listeners when something happens.
 */
public interface ListenedTo {

	public void addListener (Listener l);

	public void removeListener (Listener l);

	/** Calls somethingHappened (this, param) on every listener. */
	public void tellSomethingHappened (Object param);

}
