// Stand-in for the host platform's tree-list scene: a scene holding a storage of trees and a plot
// (a small working replacement, called members only).
package alvivia.defaulttype;

import alvivia.kernel.GScene;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TreeList extends GScene {

	private List<Tree> trees;
	private DefaultPlot<?> plot;

	public TreeList () {
		trees = new ArrayList<Tree> ();
	}

	public void addTree (Tree tree) {trees.add (tree);}
	/** Removes this very tree object, if stored. */
	public void removeTree (Tree tree) {trees.remove (tree);}
	/** The stored trees in addition order (read only). */
	public Collection<? extends Tree> getTrees () {return Collections.unmodifiableList (trees);}

	public void setPlot (DefaultPlot<?> plot) {this.plot = plot;}
	public DefaultPlot<?> getPlot () {return plot;}

	/**
	 * The base of the next step's scene: a shallow copy of this scene (same class, same date)
	 * with its own empty tree storage, its own plot and no step yet.
	 */
	public TreeList getEvolutionBase () {
		TreeList copy = (TreeList) cloneScene ();
		copy.trees = new ArrayList<Tree> ();
		if (plot != null) {
			copy.plot = new DefaultPlot<Object> ();
			copy.plot.setScene (copy);
		}
		return copy;
	}

}
