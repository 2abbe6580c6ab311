package alvivia.lib.planthydraulics.task;

import alvivia.lib.planthydraulics.PHCell;

/**
 * A visitor run on each cell of the network by PHCell.runTask; parentCell is the cell it was
 * reached from, null at the root.
 */
public interface PHTask {
	public void execute(PHCell parentCell, PHCell cell) throws Exception;
}
