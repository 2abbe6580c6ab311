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
 * This class is a concrete filter dedicated to select the trees of some inner lines, given by
 * their ids (as Strings). Line ids restart at 1 in each parcel, so an id selects that line in
 * every parcel; combine with a ParcelFilter to pick one parcel.
 */
public class LineIdFilter extends Filter {

	private BeltevoScene scene;
	private Set<String> lineIds;
	/**
	 * Built in update: each tree on a parcel's inner lines maps to the id of its line.
	 */
	private Map<BeltevoTree, String> tree_lineIdMap;

	public LineIdFilter (BeltevoScene scene, List<String> lineIds) {
		this.lineIds = new HashSet<String> (lineIds);
		this.update (scene);
	}

	public void update (BeltevoScene scene) {
		// Rebuilt only for a different scene
		if (scene.equals (this.scene))
			return;
		this.scene = scene;
		tree_lineIdMap = new HashMap<BeltevoTree, String> ();
		for (BeltevoParcel p : scene.getParcels ()) {
			for (BeltevoLine l : p.getInnerLines ()) {
				for (BeltevoTree t : l.getTrees ()) {
					tree_lineIdMap.put (t, "" + l.getId ());
				}
			}
		}
	}

	public boolean retains (BeltevoTree tree) {
		String id = tree_lineIdMap.get (tree);
		return id != null && lineIds.contains (id);
	}

	public Set<String> getLineIds () {
		return lineIds;
	}

	/**
	 * The ids of the inner lines holding trees.
	 */
	public static Set<String> getCandidateLineIds (BeltevoScene scene) {
		Set<String> set = new HashSet<String> ();
		for (BeltevoParcel p : scene.getParcels ()) {
			for (BeltevoLine l : p.getInnerLines ()) {
				if (!l.getTrees ().isEmpty ())
					set.add ("" + l.getId ());
			}
		}
		return set;
	}

}
