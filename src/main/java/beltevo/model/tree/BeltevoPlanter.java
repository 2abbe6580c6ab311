/*
 * Abstract base for dressers that plant trees: it redeclares the name, description, encode and
 * config-panel methods as abstract, and adds an abstract execute that plants on a list of lines
 * within a given scene and parcel.
 */
package beltevo.model.tree;

import beltevo.gui.BeltevoParcelScenarioEditor;
import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.dresser.BeltevoDresser;
import beltevo.model.dresser.BeltevoDresserConfigPanel;
import beltevo.model.line.BeltevoLine;

import java.util.List;

public abstract class BeltevoPlanter extends BeltevoDresser {

	@Override
	public abstract String getName();

	@Override
	public abstract String getDescription();

	@Override
	public abstract String encode();

	// planting
	public abstract void execute(BeltevoScene scene, BeltevoParcel parcel, List<BeltevoLine> waitingList) throws Exception;

	@Override
	public abstract BeltevoDresserConfigPanel getConfigPanel(BeltevoParcelScenarioEditor scenarioEditor, BeltevoConfigPanelListener listener);

}
