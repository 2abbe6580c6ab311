/*
 * Abstract dresser that subclasses extend to place positions for a parcel, supplying their own
 * name, description, encoding and configuration panel.
 */
package beltevo.model.position;

import beltevo.gui.BeltevoParcelScenarioEditor;
import beltevo.model.BeltevoParcel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.dresser.BeltevoDresser;
import beltevo.model.dresser.BeltevoDresserConfigPanel;
import beltevo.model.line.BeltevoLine;

import java.util.List;

public abstract class BeltevoPositioner extends BeltevoDresser {

	@Override
	public abstract String getName();

	@Override
	public abstract String getDescription();

	@Override
	public abstract String encode();

	@Override
	public abstract BeltevoDresserConfigPanel getConfigPanel(BeltevoParcelScenarioEditor editor, BeltevoConfigPanelListener listener);

	/**
	 * Receives the parcel together with the lines to work on; any failure is passed to the caller
	 * as an Exception.
	 */
	public abstract void execute(BeltevoParcel beltevoParcel, List<BeltevoLine> beltevoLines) throws Exception;
}
