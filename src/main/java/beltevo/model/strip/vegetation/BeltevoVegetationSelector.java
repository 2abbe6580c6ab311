package beltevo.model.strip.vegetation;

import beltevo.model.BeltevoModel;
import beltevo.model.dresser.BeltevoConfigPanel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.util.DoubleChecker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import jeeb.lib.util.IconLoader;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;

/**
 * A small panel to edit one vegetation of a strip: a species combo, a percentage and an optional
 * remove button. It does not register with the config panel listener: the striper's panel reads
 * it through getVegetation () and removes it when its remove button fires.
 */
public class BeltevoVegetationSelector extends LinePanel implements BeltevoConfigPanel, ActionListener {

	/**
	 * The remove button of a selector, it knows its selector.
	 */
	public static class RemoveButton extends JButton {

		private BeltevoVegetationSelector selector;

		public RemoveButton (BeltevoVegetationSelector selector) {
			super (IconLoader.getIcon ("cancel_16.png"));
			this.selector = selector;
			if (getIcon () == null) setText (Translator.swap ("BeltevoVegetationSelector.remove"));
			setToolTipText (Translator.swap ("BeltevoVegetationSelector.removeThisVegetation"));
		}

		public BeltevoVegetationSelector getSelector () {
			return selector;
		}
	}


	private BeltevoConfigPanelListener configPanelListener;

	private JComboBox speciesCombo;
	private JTextField percentage;
	private RemoveButton removeButton;


	/**
	 * The combo offers the vegetation species of the model, in id order.
	 */
	public BeltevoVegetationSelector (BeltevoModel model, BeltevoConfigPanelListener configPanelListener,
			BeltevoVegetation vegetation, boolean removeButtonRequested) {
		this.configPanelListener = configPanelListener;

		Vector<BeltevoVegetationSpecies> species = new Vector<BeltevoVegetationSpecies> (
				new TreeMap<Integer, BeltevoVegetationSpecies> (
						model.getSettings ().getVegetationSpeciesMap ()).values ());

		add (new JLabel (Translator.swap ("BeltevoVegetationSelector.vegetation") + " : "));
		speciesCombo = new JComboBox (species);
		// Selected before the listener is added: building the UI fires no event
		speciesCombo.setSelectedItem (vegetation.getSpecies ());
		speciesCombo.addActionListener (this);
		add (speciesCombo);

		add (new JLabel (Translator.swap ("BeltevoVegetationSelector.percentage") + " : "));
		percentage = new JTextField (5);
		percentage.setText ("" + vegetation.getPercentage ());
		percentage.addActionListener (this);
		add (percentage);

		if (removeButtonRequested) {
			// Its listener is the striper's panel
			removeButton = new RemoveButton (this);
			add (removeButton);
		}
		addStrut0 ();
	}


	/**
	 * A new vegetation with the chosen species and percentage. A wrong percentage is marked,
	 * the user is told and an exception is thrown; 0 is accepted, as in a row just added.
	 */
	public BeltevoVegetation getVegetation () throws Exception {
		BeltevoVegetationSpecies sp = (BeltevoVegetationSpecies) speciesCombo.getSelectedItem ();
		double p = DoubleChecker.getPositiveValue (percentage,
				Translator.swap ("BeltevoVegetationSelector.percentageMustBeAPositiveNumber"));
		return new BeltevoVegetation (sp, p);
	}


	/**
	 * Null unless requested in the constructor.
	 */
	public RemoveButton getRemoveButton () {
		return removeButton;
	}


	/**
	 * Checks the fields, the striper's panel writes them.
	 */
	@Override
	public void updateAllFields () throws Exception {
		getVegetation ();
	}


	@Override
	public void actionPerformed (ActionEvent e) {
		configPanelListener.userChangedField (this);
	}

}
