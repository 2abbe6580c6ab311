// Stand-in for the jeeb utility library (a short working replacement): the items of a sketch scene and the current selection.
package jeeb.lib.sketch.scene.kernel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import jeeb.lib.defaulttype.Item;

/**
 * Holds the items of a scene and the items currently selected, both in insertion order. Only items
 * of the scene can be selected.
 */
public class SceneModel {

	private Set<Item> items = new LinkedHashSet<Item> ();
	private Set<Item> selection = new LinkedHashSet<Item> ();

	public SceneModel () {}

	public void addItem (Item item) {
		items.add (item);
	}

	/** A copy of the items. */
	public Collection<Item> getItems () {
		return new ArrayList<Item> (items);
	}

	/** A copy of the selected items. */
	public Collection<Item> getSelection () {
		return new ArrayList<Item> (selection);
	}

	/** Replaces the selection by the given items that belong to the scene. */
	public void setSelection (Collection<Item> newSelection) {
		selection.clear ();
		for (Item i : newSelection) {
			if (items.contains (i)) selection.add (i);
		}
	}

	/** Selects the item (if in the scene); add false first clears the selection. */
	public void select (Item item, boolean add) {
		if (!add) selection.clear ();
		if (items.contains (item)) selection.add (item);
	}

	public void clearSelection () {
		selection.clear ();
	}

}
