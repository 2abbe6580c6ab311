/*
 * Swing form for a pre-existing tree bunch, built once in the constructor: a species combo with a
 * chooser button, variety text, variety type combo, nursery, age and the three
 * diameter-measurement fields. The panel registers with the config-panel listener and reports
 * every action event to it through userChangedField. The bunch itself changes only when
 * updateAllFields is called. Picking a species, directly or through the chooser, refills variety
 * and type from that species' defaults.
 */
package beltevo.model.tree;

import beltevo.model.dresser.BeltevoConfigPanel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.util.DoubleChecker;
import beltevo.model.util.IntChecker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.util.AmapTools;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.DefaultNumberFormat;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

/**
 * Config panel that edits an BeltevoPreExistingTreeBunchOpt1 in place: updateAllFields writes the
 * widget values straight into the bunch's fields.
 */
public class BeltevoPreExistingTreeBunchOpt1Selector extends JPanel implements BeltevoConfigPanel, ActionListener {

	/*====================================================================
	 * Class
	 *====================================================================*/
	
	public static final NumberFormat nf1 = DefaultNumberFormat.getInstance(4);
	
	/*====================================================================
	 * Fields
	 *====================================================================*/

	private BeltevoPreExistingTreeBunchOpt1 treeBunch;
	/**
	 * Receives this panel at construction and is notified after each user action.
	 */
	private BeltevoConfigPanelListener configPanelListener;

	/**
	 * All species known to the model settings, keyed by id; feeds both the species combo and the
	 * chooser dialog.
	 */
	private Map<Integer, BeltevoTreeSpecies> speciesMap;
	
	private JComboBox speciesCombo;
	private JButton chooseSpecies;
	private JTextField userVariety;
	/**
	 * Lists only types found among known species, sorted; a bunch type missing from that list
	 * cannot be selected, so the combo keeps its first entry.
	 */
	private JComboBox userVarietyType;
	private JTextField nursery;
	private JTextField age;
	private JTextField opt1_measureAge;
	private JTextField opt1_diameterMean_mm;
	private JTextField opt1_diameterSigma_mm;

	private Set<String> availableTypes;


	/*====================================================================
	 * Constructor
	 *====================================================================*/

	/**
	 * Creates a <code>BeltevoPreExistingTreeBunchOpt1Selector</code> instance.
	 */
	public BeltevoPreExistingTreeBunchOpt1Selector(
			BeltevoPreExistingTreeBunchOpt1 treeBunch, 
			BeltevoConfigPanelListener configPanelListener)
	{
		this.treeBunch = treeBunch;
		this.configPanelListener = configPanelListener;
		// Registers before the widgets exist; the listener holds this panel from then on.
		this.configPanelListener.addConfigPanel(this);

		this.speciesMap =  treeBunch.getModel().getSettings().getTreeSpeciesMap();

		/// A set of the variety types of all known species
		availableTypes = new HashSet<String>();
		for (BeltevoTreeSpecies sp : speciesMap.values()) {
			availableTypes.add(sp.getVarietyType());
		}

		createUI();
	}


	/*====================================================================
	 * Updating methods
	 *====================================================================*/

	public void updateAllFields() throws Exception {
		BeltevoTreeSpecies sp = (BeltevoTreeSpecies)speciesCombo.getSelectedItem();
		treeBunch.species = sp;
		
		// Fields are written one at a time, so an exception from a checker or from check leaves
		// the bunch holding the values already copied.
		treeBunch.userVariety = userVariety.getText().trim();
		treeBunch.userVarietyType = (String)userVarietyType.getSelectedItem();
		treeBunch.nursery = nursery.getText().trim();
		treeBunch.age = IntChecker.getStrictlyPositiveValue(age, 
				Translator.swap("BeltevoPreExistingTreeBunchOpt1Selector.ageMustBeAPositiveInt"));
		treeBunch.opt1_measureAge = IntChecker.getStrictlyPositiveValue(opt1_measureAge, 
				Translator.swap("BeltevoPreExistingTreeBunchOpt1Selector.opt1_measureAgeMustBeAPositiveInt"));
		treeBunch.opt1_diameterMean_mm = DoubleChecker.getStrictlyPositiveValue(opt1_diameterMean_mm, 
				Translator.swap("BeltevoPreExistingTreeBunchOpt1Selector.opt1_diameterMean_mmMustBeAPositiveNumber"));
		treeBunch.opt1_diameterSigma_mm = DoubleChecker.getStrictlyPositiveValue(opt1_diameterSigma_mm, 
				Translator.swap("BeltevoPreExistingTreeBunchOpt1Selector.opt1_diameterSigma_mmMustBeAPositiveNumber"));

		try {
			// Re-applies the bunch's own rules (non-null species, strictly positive numbers) to
			// the new values.
			treeBunch.check();
		} catch (Exception ex) {
			MessageDialog.print(this,
					Translator.swap("BeltevoPreExistingTreeBunchOpt1Selector.configurationError"),
					ex);
			// The user has already seen the dialog; the message tells the caller so.
			throw new Exception("BeltevoPreExistingTreeBunchOpt1Selector: wrong check(), userWasTold");
		}
	}

	/*====================================================================
	 * Events
	 *====================================================================*/

	public void actionPerformed(ActionEvent e) {

		// A species change overwrites the variety text and type with that species' defaults,
		// dropping any user edits.
		if (e.getSource().equals(speciesCombo)) {
			BeltevoTreeSpecies sp = (BeltevoTreeSpecies)speciesCombo.getSelectedItem();
			System.out.println("BeltevoPreExistingTreeBunchOpt1Selector speciesCombo slection: " + sp);
			userVariety.setText(sp.getVariety());
			userVarietyType.setSelectedItem(sp.getVarietyType());
		} else {
			if (e.getSource().equals(chooseSpecies)) {
				List<String> v = new ArrayList<String>(new TreeSet(speciesMap.values()));
				BeltevoSpeciesSelector speciesSelector = new BeltevoSpeciesSelector(AmapTools.getWindow(this), v);
				if (speciesSelector.isValidDialog()) {
					Object selectedObject = speciesSelector.getSelectedObject();
					// Only a confirmed dialog changes the combo; setSelectedItem then fires the
					// combo's own action event, which refills the variety fields and notifies the
					// listener a second time.
					speciesCombo.setSelectedItem(selectedObject);			
				}
				// Disposed whether or not the user confirmed.
				speciesSelector.dispose();
			}
		}
		
		// Reached for every widget event, including Enter in a text field; typing alone fires no
		// action event, so the listener is not told.
		configPanelListener.userChangedField(this);
	}

	
	private void createUI() {
		
		ColumnPanel c1 = new ColumnPanel(treeBunch.getName());
		
		LinePanel l1 = new LinePanel();
		l1.add(new JLabel(Translator.swap("BeltevoPreExistingTreeBunchOpt1.speciesOrVariety")+" : "));
		// The TreeSet needs BeltevoTreeSpecies to be Comparable, and it fixes the order shared by
		// the combo and the chooser list.
		speciesCombo = new JComboBox(new Vector<BeltevoTreeSpecies>(new TreeSet<BeltevoTreeSpecies>(speciesMap.values())));
		Dimension ps = speciesCombo.getPreferredSize();
		// Caps the combo at 125 px wide so long species names do not stretch the row; the height
		// is kept.
		speciesCombo.setPreferredSize(new Dimension(Math.min(ps.width, 125),ps.height));
		// Selection is set before the listener is added; otherwise the handler would run now and
		// touch userVariety, which does not exist yet.
		speciesCombo.setSelectedItem(treeBunch.species);
		speciesCombo.addActionListener(this);
		l1.add(speciesCombo);
		chooseSpecies = new JButton(Translator.swap("Shared.choose"));
		chooseSpecies.addActionListener(this);
		l1.add(chooseSpecies);
		l1.addStrut0();
		c1.add(l1);
		

		LinePanel l1a = new LinePanel();
		l1a.add(new JLabel(Translator.swap("BeltevoPreExistingTreeBunchOpt1.userVariety")+" : "));
		userVariety = new JTextField();
		userVariety.setText(treeBunch.getUserVariety());
		userVariety.addActionListener(this);
		l1a.add(userVariety);

		l1a.add(new JLabel(Translator.swap("BeltevoPreExistingTreeBunchOpt1.userVarietyType")+" : "));
		userVarietyType = new JComboBox(new Vector<String>(
												new TreeSet<String>(availableTypes)));
		// Set before its listener is added, so building the form fires no event.
		userVarietyType.setSelectedItem(treeBunch.getUserVarietyType());
		userVarietyType.addActionListener(this);
		l1a.add(userVarietyType);

		l1a.addStrut0();
		c1.add(l1a);
				
		LinePanel l2 = new LinePanel();
		l2.add(new JLabel(Translator.swap("BeltevoPreExistingTreeBunchOpt1.nursery")+" : "));
		nursery = new JTextField();
		nursery.setText(treeBunch.nursery);
		nursery.addActionListener(this);
		l2.add(nursery);

		l2.add(new JLabel(Translator.swap("BeltevoPreExistingTreeBunchOpt1.age")+" : "));
		age = new JTextField();
		age.setText("" + treeBunch.getAge());
		age.addActionListener(this);
		l2.add(age);
		
		l2.addStrut0();
		c1.add(l2);

		LinePanel l3 = new LinePanel();
		l3.add(new JLabel(Translator.swap("BeltevoPreExistingTreeBunchOpt1.opt1_measureAge")+" : "));
		opt1_measureAge = new JTextField();
		// Shown through nf1; updateAllFields parses the text back with the checkers.
		opt1_measureAge.setText(nf1.format(treeBunch.getOpt1_measureAge()));
		opt1_measureAge.addActionListener(this);
		l3.add(opt1_measureAge);
		

		l3.add(new JLabel(Translator.swap("BeltevoPreExistingTreeBunchOpt1.opt1_diameterMean_mm")+" : "));
		opt1_diameterMean_mm = new JTextField();
		opt1_diameterMean_mm.setText(nf1.format(treeBunch.getOpt1_diameterMean_mm()));
		opt1_diameterMean_mm.addActionListener(this);
		l3.add(opt1_diameterMean_mm);
		
		l3.add(new JLabel(Translator.swap("BeltevoPreExistingTreeBunchOpt1.opt1_diameterSigma_mm")+" : "));
		opt1_diameterSigma_mm = new JTextField();
		opt1_diameterSigma_mm.setText(nf1.format(treeBunch.getOpt1_diameterSigma_mm()));
		opt1_diameterSigma_mm.addActionListener(this);
		l3.add(opt1_diameterSigma_mm);

		
		l3.addStrut0();
		c1.add(l3);
		
		
		setLayout(new BorderLayout());
		// At NORTH the column keeps its preferred height, leaving any extra panel height empty
		// below the form.
		add(c1,BorderLayout.NORTH);
	}
}
