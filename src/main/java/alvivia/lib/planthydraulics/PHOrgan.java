/*
 * Makes an organ whose own cell is its apoplasm, then creates a symplasm cell and links the two
 * both ways, so a task run through the apoplasm also visits the symplasm.
 */
package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.parameter.PHApoplasmParameters;
import alvivia.lib.planthydraulics.parameter.PHSymplasmParameters;

public class PHOrgan extends PHApoplasm { // Apoplasm "is a" PHCell

	private String organName;
	private PHSymplasm symplasm;

	public PHOrgan(String organName, PHClimate climate, PHApoplasmParameters ap, PHSymplasmParameters sp) {
		super(organName + ".Apoplasm", climate, ap);
		
		this.organName = organName;
		
		// The symplasm receives this organ, which is already fully built as an apoplasm.
		this.symplasm = new PHSymplasm(organName + ".Symplasm", climate, this, sp);
		
		PHCell.link(this, symplasm);
	}

	public PHSymplasm getSymplasm() {
		return symplasm;
	}

	public String getOrganName() {
		return organName;
	}

}
