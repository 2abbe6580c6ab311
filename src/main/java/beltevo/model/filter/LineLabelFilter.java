package beltevo.model.filter;

import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;
import beltevo.model.line.BeltevoLine;
import beltevo.model.tree.BeltevoTree;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is a concrete filter dedicated to select the trees of the inner lines with some
 * labels.
 */
public class LineLabelFilter extends Filter {

	private BeltevoScene scene;
	private Set<String> lineLabels;
	/**
	 * Built in update: each tree on a parcel's inner lines maps to the label of its line.
	 */
	private Map<BeltevoTree, String> tree_lineLabelMap;

	public LineLabelFilter (BeltevoScene scene, List<String> lineLabels) {
		this.lineLabels = new HashSet<String> (lineLabels);
		this.update (scene);
	}

	public void update (BeltevoScene scene) {
		// Rebuilt only for a different scene
		if (scene.equals (this.scene))
			return;
		this.scene = scene;
		tree_lineLabelMap = new HashMap<BeltevoTree, String> ();
		for (BeltevoParcel p : scene.getParcels ()) {
			for (BeltevoLine l : p.getInnerLines ()) {
				for (BeltevoTree t : l.getTrees ()) {
					tree_lineLabelMap.put (t, l.getLabel ());
				}
			}
		}
	}

	public boolean retains (BeltevoTree tree) {
		// A tree not on an inner line has no label and is not retained.
		String label = tree_lineLabelMap.get (tree);
		return label != null && lineLabels.contains (label);
	}

	public Set<String> getLineLabels () {
		return lineLabels;
	}

	/**
	 * The labels of the inner lines holding trees.
	 */
	public static Set<String> getCandidateLineLabels (BeltevoScene scene) {
		Set<String> set = new HashSet<String> ();
		for (BeltevoParcel p : scene.getParcels ()) {
			for (BeltevoLine l : p.getInnerLines ()) {
				if (!l.getTrees ().isEmpty () && l.getLabel () != null)
					set.add (l.getLabel ());
			}
		}
		return set;
	}

}
