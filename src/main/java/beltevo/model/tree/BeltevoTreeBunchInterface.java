package beltevo.model.tree;

import beltevo.model.BeltevoModel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.util.Encodable;

import java.util.Random;

import javax.swing.JPanel;

public interface BeltevoTreeBunchInterface extends Encodable {
	
	BeltevoTreeBunchInterface getCopy() throws Exception;

	BeltevoTreeBunchInterface getPrototype(BeltevoModel model) throws Exception;
	
	/**
	 * The output must start with a prefix that BeltevoTreeBunchFactory.getInstance() dispatches on,
	 * or the bunch cannot be read back.
	 */
	String encode();
	
	/**
	 * In BeltevoTreeBunch this fills the receiver from the string, validates it and returns the
	 * receiver itself.
	 */
	Object decode( String encoded ) throws Exception;
	
	String getName();
	
	String getDescription();
	
	BeltevoTreeSpecies	getSpecies();
	
	String getUserVariety();

	String getUserVarietyType();

	String getNursery();
	
	int getAge();
	
	double getInitialDbh_cm( BeltevoTreeSpecies species, int age, double height );
	
	double getInitialHeight_m();

	/**
	 * Initializes the information about the growing time of a tree created from this tree bunch.
	 */
	void growingTimeInitialisation(BeltevoTree tree, Random random);
	
	/**
	 * @param refTreeWithNewAge: a copy of the tree where the age has been incremented by one year
	 * @return the dbh in cm of refTreeWithNewAge
	 */
	double getGrowingTimeDbh_cm(BeltevoTree refTreeWithNewAge);
	
	/**
	 * @param refTree: a copy of the tree with its new age and new dbh
	 * @return the height in meters of refTree
	 */
	double getGrowingTimeHeight_m(BeltevoTree refTree);

	JPanel getConfigPanel(BeltevoConfigPanelListener configPanelSource);
}
