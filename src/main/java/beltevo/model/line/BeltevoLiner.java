/*
 * Declares the contract for a BeltevoDresser subtype: a name, a description, a string encoding, an
 * execute step on a parcel that may throw, and a configuration panel tied to an editor and a
 * listener.
 */
package beltevo.model.line;

import beltevo.gui.BeltevoParcelScenarioEditor;
import beltevo.model.BeltevoParcel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.dresser.BeltevoDresser;
import beltevo.model.dresser.BeltevoDresserConfigPanel;

abstract public class BeltevoLiner extends BeltevoDresser {

	abstract public String getName();
	
	abstract public String getDescription();
	
	abstract public String encode();
	
	abstract public void execute(BeltevoParcel parcel) throws Exception;
	
	abstract public BeltevoDresserConfigPanel getConfigPanel(BeltevoParcelScenarioEditor scenarioEditor
															 , BeltevoConfigPanelListener configPanelListener);
}
