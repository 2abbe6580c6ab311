// Stand-in for GeoTools Transaction (a small working replacement writing/reading real shapefiles):
// stores put their pending work as a State; commit/rollback hand it over to each State.
package org.geotools.data;

import java.io.IOException;

public interface Transaction {

	/**	Pending work of one store within a transaction.
	 */
	public interface State {
		public void commit () throws IOException;
		public void rollback () throws IOException;
	}

	public void putState (Object key, State state);
	public State getState (Object key);

	public void commit () throws IOException;
	public void rollback () throws IOException;
	public void close ();

}
