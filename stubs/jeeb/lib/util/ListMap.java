// Stand-in for the jeeb utility library (a short working replacement): a map from keys to lists of values.
package jeeb.lib.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * A multimap: each key holds the list of the values added under it, keys in insertion order.
 * get/getObjects give null for an unknown key.
 */
public class ListMap<K, V> extends LinkedHashMap<K, List<V>> {

	public ListMap () {}

	/** Appends value to the list of key, creating the list if needed. */
	public void addObject (K key, V value) {
		List<V> list = get (key);
		if (list == null) {
			list = new ArrayList<V> ();
			put (key, list);
		}
		list.add (value);
	}

	public List<V> getObjects (Object key) {
		return get (key);
	}

	public Set<K> getKeys () {
		return keySet ();
	}

}
