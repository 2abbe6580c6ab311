// Stand-in for the jeeb utility library (a short working replacement): a dispenser of unique increasing ids.
package jeeb.lib.util;

import java.io.Serializable;

/**
 * Gives increasing ids: 1, 2, 3...
 */
public class TicketDispenser implements Serializable {

	private int current;

	public TicketDispenser () {}

	public int next () {
		return ++current;
	}

}
