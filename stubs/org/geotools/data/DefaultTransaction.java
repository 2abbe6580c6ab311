// Stand-in for GeoTools DefaultTransaction (a small working replacement writing/reading real shapefiles):
// keeps the states of the stores in the order they joined.
package org.geotools.data;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultTransaction implements Transaction {

	private String handle;
	private Map<Object,State> states = new LinkedHashMap<Object,State> ();

	public DefaultTransaction (String handle) {
		this.handle = handle;
	}

	public void putState (Object key, State state) {states.put (key, state);}
	public State getState (Object key) {return states.get (key);}

	public void commit () throws IOException {
		for (State s : states.values ()) s.commit ();
	}

	public void rollback () throws IOException {
		for (State s : states.values ()) s.rollback ();
	}

	public void close () {
		states.clear ();
	}

	public String toString () {return "DefaultTransaction " + handle;}

}
