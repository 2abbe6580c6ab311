// Stand-in for the platform's list extension methods (returned by ExtLocator.getListExt ()).
package alvivia.util.extmethod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class ListExt {

	/**
	 * Applies f to each item, in list order.
	 */
	public <T> void forEach (List<T> list, Consumer<? super T> f) {
		for (T item : list)
			f.accept (item);
	}

	/**
	 * Returns the first item matching p, or null if none does.
	 */
	public <T> T getItemByPredicate (List<T> list, Predicate<? super T> p) {
		for (T item : list)
			if (p.test (item))
				return item;
		return null;
	}

	/**
	 * Returns a new list of the items matching p, in list order.
	 */
	public <T> List<T> getItemsByPredicate (List<T> list, Predicate<? super T> p) {
		List<T> items = new ArrayList<T> ();
		for (T item : list)
			if (p.test (item))
				items.add (item);
		return items;
	}
}
