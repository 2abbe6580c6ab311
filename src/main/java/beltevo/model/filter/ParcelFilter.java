/*
 * Selects trees by the parcel that holds them, with each parcel identified by its key. The
 * constructor copies the wanted keys and calls update, which matches them against the scene's
 * parcels and caches the matching parcel objects. retains then checks only those cached parcels.
 * The static helpers turn parcels into keys and back, and list the parcels that hold trees.
 */
package beltevo.model.filter;

import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;
import beltevo.model.tree.BeltevoTree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeeb.lib.util.Translator;

/** This class is a concrete filter dedicated to select a subset of parcels.
 */
public class ParcelFilter extends Filter {
	static {
		Translator.addBundle("beltevo.BeltevoLabels");
	}
	
	private BeltevoScene scene;
	private Set<String> parcelKeys;
	private Set<BeltevoParcel> selectedParcels;
			
	public ParcelFilter (BeltevoScene scene, List<String> parcelKeys) {
		this.parcelKeys = new HashSet<String>(parcelKeys);
		this.update(scene);
	}

	public void update (BeltevoScene scene) {
		// On the first call this.scene is null, so equals returns false and the cache is built. A
		// scene equal to the cached one keeps the old cache.
		if (scene.equals(this.scene))
			return;
		this.scene = scene;
		this.selectedParcels = new HashSet<BeltevoParcel>();
		for (BeltevoParcel p : scene.getParcels()) {
			// A key with no matching parcel selects nothing, and all parcels sharing a name are
			// selected together.
			if (this.parcelKeys.contains(getKey(p)))
				this.selectedParcels.add(p);
		}
	}
	
	public boolean retains(BeltevoTree tree) {
		for (BeltevoParcel p : this.selectedParcels) {
			if ( p.getTrees().contains(tree) )
				return true;
		}
		return false;
	}

	public static Set<String> getKeys (List<BeltevoParcel> parcels) {
		Set<String> set = new HashSet<String>();
		for (BeltevoParcel p : parcels)
			set.add(getKey(p));
		return set;
	}

	public static String getKey (BeltevoParcel p) {
		return p.getName();
	}

	/**
	 * Returns the first parcel whose key matches, or null if none matches.
	 */
	public static BeltevoParcel getParcel (BeltevoScene scene, String parcelKey) {
		for (BeltevoParcel p : scene.getParcels()) {
			String k  = getKey(p);
            if (k.equals(parcelKey))
            	return p;
		}
		return null;
	}

	public Set<String> getParcelKeys() {
		return parcelKeys;
	}
	
	public static List<BeltevoParcel> getCandidateParcels (BeltevoScene scene) {
		List<BeltevoParcel> list = new ArrayList<BeltevoParcel>();
		for (BeltevoParcel p : scene.getParcels()) {
			if (p.getTrees() != null && !p.getTrees().isEmpty())				
				list.add(p);
		}
		return list;
	}

}
