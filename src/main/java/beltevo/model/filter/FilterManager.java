package beltevo.model.filter;

import beltevo.model.tree.BeltevoTree;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a list of filters together: a tree is kept when every filter retains it. With no
 * filter, every tree is kept.
 */
public class FilterManager {

	private List<Filter> filters;

	public FilterManager (List<Filter> filters) {
		this.filters = filters;
	}

	/**
	 * Returns a new list, in the order of the given trees.
	 */
	public List<BeltevoTree> filterTrees (List<BeltevoTree> trees) {
		List<BeltevoTree> kept = new ArrayList<BeltevoTree> ();
		for (BeltevoTree t : trees) {
			boolean retained = true;
			for (Filter f : filters) {
				if (!f.retains (t)) {
					retained = false;
					break;
				}
			}
			if (retained)
				kept.add (t);
		}
		return kept;
	}

}
