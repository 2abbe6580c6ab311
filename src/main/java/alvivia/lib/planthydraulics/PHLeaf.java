/*
 * Builds a leaf as an organ with an extra evaporative-site cell linked both ways to the leaf
 * apoplasm; the site reads this leaf's symplasm turgor to scale its transpiration sink.
 */
package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.parameter.PHApoplasmParameters;
import alvivia.lib.planthydraulics.parameter.PHEvaporativeSiteParameters;
import alvivia.lib.planthydraulics.parameter.PHSymplasmParameters;

public class PHLeaf extends PHOrgan {
	private PHEvaporativeSite evaporativeSite;

	public PHLeaf(String name, PHClimate climate, PHApoplasmParameters ap, PHSymplasmParameters sp, PHEvaporativeSiteParameters esp) {
		super(name, climate, ap, sp);
		
		// Runs after super, so the symplasm already exists when the site later calls
		// leaf.getSymplasm().
		this.evaporativeSite = new PHEvaporativeSite(name + ".EvaporativeSite", climate, this, esp);
		
		PHCell.link(this, evaporativeSite);
		
	}

	public PHEvaporativeSite getEvaporativeSite() {
		return evaporativeSite;
	}


}
