/*
 * Selects trees whose user species name is among the wanted keys. retains reads the name straight
 * from the tree, so it needs no scene state. The constructor only stores the keys, and update only
 * records the scene. The static helpers look up a species by key and gather keys from a scene or
 * from given parcels.
 */
package beltevo.model.filter;

import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;
import beltevo.model.line.BeltevoLine;
import beltevo.model.tree.BeltevoTree;
import beltevo.model.tree.BeltevoTreeSpecies;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeeb.lib.util.Translator;

public class SpeciesFilter extends Filter {
	static {
		Translator.addBundle("beltevo.BeltevoLabels");
	}
	
	private BeltevoScene scene;
	private Set<String> speciesKeys;
	
	public SpeciesFilter(BeltevoScene scene, List<String> speciesKeys) {
		this.speciesKeys = new HashSet<String>(speciesKeys);
	}

	public void update(BeltevoScene scene) {
		this.scene = scene;
	}
	
	public boolean retains(BeltevoTree tree) {
		return speciesKeys.contains(getSpeciesKey(tree));
	}

	public static String getSpeciesKey(BeltevoTree t) {
		return t.getUserSpeciesName();
	}
	public static BeltevoTreeSpecies getSpecies (BeltevoScene scene, String speciesKey) {
        // Returns the species of the first tree with a matching name, or null if no tree matches.
        for (BeltevoTree t : scene.getTrees())
        	if (getSpeciesKey(t).equals(speciesKey))
        		return t.getSpecies();
		return null;
	}

	public Set<String> getSpeciesKeys() {
		return speciesKeys;
	}

	/**
	 * Candidates come from BeltevoFilter.getInnerTrees.
	 */
	public static Set<String> getCandidateSpeciesKeys (BeltevoScene scene) {
		Set<String> set = new HashSet<String>();
		for (BeltevoTree t : BeltevoFilter.getInnerTrees(scene))
			set.add(getSpeciesKey(t));
		return set;
	}

	public static Set<String> getCandidateSpeciesKeys (List<BeltevoParcel> parcels) {
		Set<String> set = new HashSet<String>();
		// Only trees on inner lines are counted here.
		for (BeltevoParcel p : parcels) {
			for (BeltevoLine l : p.getInnerLines())
				for (BeltevoTree t : l.getTrees())
					set.add(getSpeciesKey(t));
		}
		return set;
	}

}
