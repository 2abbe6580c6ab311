package beltevo.model.filter;

import beltevo.model.BeltevoScene;
import beltevo.model.tree.BeltevoTree;

import java.io.Serializable;

/**
 * A tree selection criterion, kept by a BeltevoFilter.
 */
public abstract class Filter implements Serializable {

	/**
	 * Prepares the filter for the trees of this scene.
	 */
	public abstract void update (BeltevoScene scene);

	/**
	 * True if the tree passes this filter.
	 */
	public abstract boolean retains (BeltevoTree tree);

}
