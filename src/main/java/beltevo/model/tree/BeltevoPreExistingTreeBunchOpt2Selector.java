/*
 * Edits the bunch through a Swing form whose widgets start from the bunch's current values. The
 * constructor registers the panel with the config panel listener, collects the variety types found
 * in the tree species map and builds the rows. Every widget event goes to actionPerformed, which
 * keeps variety and type in step with the chosen species and then notifies the listener. Only
 * updateAllFields copies widget values into the bunch, one field at a time in form order, and it
 * runs the bunch's own check() once all of them are written.
 */
package beltevo.model.tree;

import beltevo.model.dresser.BeltevoConfigPanel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.util.DoubleChecker;
import beltevo.model.util.IntChecker;
import beltevo.model.util.TextFieldChecker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

/**
 * Config panel that edits a BeltevoPreExistingTreeBunchOpt2 in place: updateAllFields writes the
 * widget values straight into the bunch's fields, then checks the bunch.
 */
public class BeltevoPreExistingTreeBunchOpt2Selector extends JPanel implements BeltevoConfigPanel, ActionListener {

	/**
	 * Shared with the caller: updateAllFields assigns its fields directly, so edits land in this
	 * same object and no copy is made.
	 */
	private BeltevoPreExistingTreeBunchOpt2 treeBunch;
	private BeltevoConfigPanelListener configPanelListener;

	/**
	 * Read once in the constructor; the species combo, the choose dialog and the type list all
	 * come from this one map.
	 */
	private Map<Integer, BeltevoTreeSpecies> speciesMap;

	private JComboBox speciesCombo;
	private JButton chooseSpecies;
	private JTextField userVariety;
	private JComboBox userVarietyType;
	private JTextField nursery;
	private JTextField age;
	private JTextField opt2_measure1Age;
	private JTextField opt2_alpha;
	private JTextField opt2_beta;
	private JTextField opt2_gamma;
	private JTextField opt2_slopeMean_mmYear;
	private JTextField opt2_slopeSigma_mmYear;
	private JTextField opt2_slopeResidualSigma;

	/**
	 * Each variety type of the map's species, without duplicates; because it comes from the same
	 * map as the species combo, the type of any species picked there is one of the type combo's
	 * entries.
	 */
	private Set<String> availableTypes;


	/**
	 * Creates a <code>BeltevoPreExistingTreeBunchOpt2Selector</code> instance.
	 */
	public BeltevoPreExistingTreeBunchOpt2Selector(
			BeltevoPreExistingTreeBunchOpt2 treeBunch,
			BeltevoConfigPanelListener configPanelListener)
	{
		this.treeBunch = treeBunch;
		this.configPanelListener = configPanelListener;
		// Registers before the widgets exist, the listener only keeps the reference.
		this.configPanelListener.addConfigPanel(this);

		this.speciesMap = treeBunch.getModel().getSettings().getTreeSpeciesMap();

		// The type combo offers the variety types of the known species.
		availableTypes = new HashSet<String>();
		for (BeltevoTreeSpecies sp : speciesMap.values()) {
			availableTypes.add(sp.getVarietyType());
		}

		createUI();
	}


	/**
	 * Any failure throws at once, so fields written before it keep their new values and later ones
	 * keep the old: a bad alpha leaves species, variety, type, nursery and both ages updated, but
	 * beta through the residual sigma untouched.
	 */
	public void updateAllFields() throws Exception {
		// Fields are written into the bunch before check() runs.
		treeBunch.species = (BeltevoTreeSpecies)speciesCombo.getSelectedItem();
		treeBunch.userVariety = userVariety.getText().trim();
		treeBunch.userVarietyType = (String)userVarietyType.getSelectedItem();
		treeBunch.nursery = nursery.getText().trim();
		treeBunch.age = IntChecker.getStrictlyPositiveValue(age,
				Translator.swap("BeltevoPreExistingTreeBunchOpt2Selector.ageMustBeAPositiveInt"));
		treeBunch.opt2_measure1Age = IntChecker.getStrictlyPositiveValue(opt2_measure1Age,
				Translator.swap("BeltevoPreExistingTreeBunchOpt2Selector.opt2_measure1AgeMustBeAPositiveInt"));
		treeBunch.opt2_alpha = DoubleChecker.getStrictlyPositiveValue(opt2_alpha,
				Translator.swap("BeltevoPreExistingTreeBunchOpt2Selector.opt2_alphaMustBeAPositiveNumber"));
		// beta may be of any sign
		treeBunch.opt2_beta = getNumber(opt2_beta,
				Translator.swap("BeltevoPreExistingTreeBunchOpt2Selector.opt2_betaMustBeANumber"));
		// Gamma and the residual sigma go through getPositiveValue, whose message keys admit zero;
		// age, measure age, alpha and both slope values use the strictly positive checks.
		treeBunch.opt2_gamma = DoubleChecker.getPositiveValue(opt2_gamma,
				Translator.swap("BeltevoPreExistingTreeBunchOpt2Selector.opt2_gammaMustBeAPositiveOrNullNumber"));
		treeBunch.opt2_slopeMean_mmYear = DoubleChecker.getStrictlyPositiveValue(opt2_slopeMean_mmYear,
				Translator.swap("BeltevoPreExistingTreeBunchOpt2Selector.opt2_slopeMean_mmYearMustBeAPositiveNumber"));
		treeBunch.opt2_slopeSigma_mmYear = DoubleChecker.getStrictlyPositiveValue(opt2_slopeSigma_mmYear,
				Translator.swap("BeltevoPreExistingTreeBunchOpt2Selector.opt2_slopeSigma_mmYearMustBeAPositiveNumber"));
		treeBunch.opt2_slopeResidualSigma = DoubleChecker.getPositiveValue(opt2_slopeResidualSigma,
				Translator.swap("BeltevoPreExistingTreeBunchOpt2Selector.opt2_slopeResidualSigmaMustBeAPositiveOrNullNumber"));

		try {
			// Runs on the bunch as already written: when it fails the new values stay in the
			// bunch, the cause is shown in the dialog, and the caller gets only a generic
			// exception that does not carry the cause.
			treeBunch.check();
		} catch (Exception ex) {
			MessageDialog.print(this,
					Translator.swap("BeltevoPreExistingTreeBunchOpt2Selector.configurationError"),
					ex);
			// The user has been told already.
			throw new Exception("BeltevoPreExistingTreeBunchOpt2Selector: wrong check(), userWasTold");
		}
	}

	/**
	 * Any number; otherwise the field is marked, the user is told and an exception is thrown.
	 */
	private double getNumber(JTextField field, String msg) throws Exception {
		try {
			// Trims before parsing, so " -0.034 " gives -0.034 and clears any earlier mark on the
			// field; an empty text throws NumberFormatException like any other non-number.
			double d = Double.parseDouble(field.getText().trim());
			TextFieldChecker.cleanWidget(field);
			return d;
		} catch (NumberFormatException e) {
			TextFieldChecker.dirtyWidget(field);
			MessageDialog.print(this, msg);
			// The same exception is rethrown, so updateAllFields stops at beta and gamma and the
			// slope fields are not written.
			throw e;
		}
	}


	/**
	 * Every source, text fields and the type combo included, ends in userChangedField below, so
	 * the listener hears of each edit.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(speciesCombo)) {
			// Picking a species replaces the variety and type.
			BeltevoTreeSpecies sp = (BeltevoTreeSpecies)speciesCombo.getSelectedItem();
			// Overwrites any variety the user typed; the type combo's setSelectedItem fires its
			// own action event back into this method, which sends the listener one more notice.
			userVariety.setText(sp.getVariety());
			userVarietyType.setSelectedItem(sp.getVarietyType());

		} else if (e.getSource().equals(chooseSpecies)) {
			// The same sorted species as the combo, copied into a list of Object because that is
			// what the dialog takes.
			List<Object> v = new ArrayList<Object>(new TreeSet<BeltevoTreeSpecies>(speciesMap.values()));
			BeltevoSpeciesSelector speciesSelector = new BeltevoSpeciesSelector(AmapTools.getWindow(this), v);
			// The dialog is modal, so this runs only after it has closed; on cancel the combo
			// keeps its selection.
			if (speciesSelector.isValidDialog()) {
				// Fires the combo's own action event (variety and type refresh).
				speciesCombo.setSelectedItem(speciesSelector.getSelectedObject());
			}
			// Disposed on both outcomes, only after the choice has been read.
			speciesSelector.dispose();
		}

		// After the choose path this is a second notice, since the combo's nested event already
		// sent one.
		configPanelListener.userChangedField(this);
	}


	/**
	 * A text field showing the value, firing to this panel.
	 */
	private JTextField addField(LinePanel l, String labelKey, String value) {
		l.add(new JLabel(Translator.swap(labelKey)+" : "));
		JTextField f = new JTextField();
		f.setText(value);
		// Each text field built here fires to actionPerformed when the user presses Enter in it.
		f.addActionListener(this);
		l.add(f);
		return f;
	}


	private void createUI() {

		// The column title is the bunch name as it stands when the panel is built.
		ColumnPanel c1 = new ColumnPanel(treeBunch.getName());

		LinePanel l1 = new LinePanel();
		l1.add(new JLabel(Translator.swap("BeltevoPreExistingTreeBunchOpt2.speciesOrVariety")+" : "));
		speciesCombo = new JComboBox(new Vector<BeltevoTreeSpecies>(new TreeSet<BeltevoTreeSpecies>(speciesMap.values())));
		Dimension ps = speciesCombo.getPreferredSize();
		// Caps the width at 125 pixels and keeps the natural height: a 180-pixel preferred width
		// becomes 125, while a 90-pixel one stays 90.
		speciesCombo.setPreferredSize(new Dimension(Math.min(ps.width, 125),ps.height));
		// Selected before the listener is added: building the UI fires no event.
		speciesCombo.setSelectedItem(treeBunch.species);
		speciesCombo.addActionListener(this);
		l1.add(speciesCombo);
		chooseSpecies = new JButton(Translator.swap("Shared.choose"));
		chooseSpecies.addActionListener(this);
		l1.add(chooseSpecies);
		l1.addStrut0();
		c1.add(l1);

		LinePanel l2 = new LinePanel();
		userVariety = addField(l2, "BeltevoPreExistingTreeBunchOpt2.userVariety", treeBunch.getUserVariety());
		l2.add(new JLabel(Translator.swap("BeltevoPreExistingTreeBunchOpt2.userVarietyType")+" : "));
		userVarietyType = new JComboBox(new Vector<String>(new TreeSet<String>(availableTypes)));
		// A bunch type that is not among the entries leaves the first type selected, and
		// updateAllFields would then write that type into the bunch.
		userVarietyType.setSelectedItem(treeBunch.getUserVarietyType());
		userVarietyType.addActionListener(this);
		l2.add(userVarietyType);
		l2.addStrut0();
		c1.add(l2);

		LinePanel l3 = new LinePanel();
		nursery = addField(l3, "BeltevoPreExistingTreeBunchOpt2.nursery", treeBunch.getNursery());
		age = addField(l3, "BeltevoPreExistingTreeBunchOpt2.age", "" + treeBunch.getAge());
		opt2_measure1Age = addField(l3, "BeltevoPreExistingTreeBunchOpt2.opt2_measure1Age",
				"" + treeBunch.getOpt2_measure1Age());
		l3.addStrut0();
		c1.add(l3);

		// Numbers are written in full, as encode() does: a rounded text would be written back
		// by updateAllFields (e.g. beta 0.034395).
		LinePanel l4 = new LinePanel();
		opt2_alpha = addField(l4, "BeltevoPreExistingTreeBunchOpt2.opt2_alpha", "" + treeBunch.getOpt2_alpha());
		opt2_beta = addField(l4, "BeltevoPreExistingTreeBunchOpt2.opt2_beta", "" + treeBunch.getOpt2_beta());
		opt2_gamma = addField(l4, "BeltevoPreExistingTreeBunchOpt2.opt2_gamma", "" + treeBunch.getOpt2_gamma());
		l4.addStrut0();
		c1.add(l4);

		LinePanel l5 = new LinePanel();
		opt2_slopeMean_mmYear = addField(l5, "BeltevoPreExistingTreeBunchOpt2.opt2_slopeMean_mmYear",
				"" + treeBunch.getOpt2_slopeMean_mmYear());
		opt2_slopeSigma_mmYear = addField(l5, "BeltevoPreExistingTreeBunchOpt2.opt2_slopeSigma_mmYear",
				"" + treeBunch.getOpt2_slopeSigma_mmYear());
		opt2_slopeResidualSigma = addField(l5, "BeltevoPreExistingTreeBunchOpt2.opt2_slopeResidualSigma",
				"" + treeBunch.getOpt2_slopeResidualSigma());
		l5.addStrut0();
		c1.add(l5);

		// Placed at the top so that extra height leaves the rows at their preferred size.
		setLayout(new BorderLayout());
		add(c1,BorderLayout.NORTH);
	}
}
