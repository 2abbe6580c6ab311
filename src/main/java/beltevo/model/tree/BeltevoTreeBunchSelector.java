/*
 * Edits the bunch through a Swing form whose widgets start from the bunch's current values. The
 * constructor registers the panel, gathers the variety types of the tree species map and builds
 * the rows. Widget events reach actionPerformed, which keeps variety and type in step with the
 * species and notifies the listener. Only updateAllFields writes the values into the bunch, field
 * by field in form order, and it then runs the bunch's check().
 */
package beltevo.model.tree;

import beltevo.model.dresser.BeltevoConfigPanel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.util.DoubleChecker;
import beltevo.model.util.TextFieldChecker;

import java.awt.BorderLayout;
import java.awt.Component;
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

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.util.AmapTools;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

/**
 * Config panel that edits a BeltevoTreeBunch in place: updateAllFields writes the widget values
 * straight into the bunch's fields, then checks the bunch.
 */
public class BeltevoTreeBunchSelector extends JPanel implements BeltevoConfigPanel, ActionListener {

	/**
	 * Shared with the caller: updateAllFields assigns its fields directly, so there is no copy to
	 * commit afterwards.
	 */
	private BeltevoTreeBunch treeBunch;
	private BeltevoConfigPanelListener configPanelListener;

	private Map<Integer, BeltevoTreeSpecies> speciesMap;

	private JComboBox speciesCombo;
	private JButton chooseSpecies;
	private JTextField userVariety;
	private JComboBox userVarietyType;
	private JTextField nursery;
	private JTextField age;
	private JComboBox category;
	private JTextField minHeight_m;
	private JTextField maxHeight_m;

	/**
	 * Built from the same map as the species combo, so the type of any species picked there is one
	 * of the type combo's entries.
	 */
	private Set<String> availableTypes;


	/**
	 * Creates a <code>BeltevoTreeBunchSelector</code> instance.
	 */
	public BeltevoTreeBunchSelector(
			BeltevoTreeBunch treeBunch,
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
	 * An exception at any step leaves earlier fields written and later ones as they were; a bad
	 * age, for instance, leaves category and both heights unchanged.
	 */
	public void updateAllFields() throws Exception {
		// Fields are written into the bunch before check() runs.
		treeBunch.species = (BeltevoTreeSpecies)speciesCombo.getSelectedItem();
		treeBunch.userVariety = userVariety.getText().trim();
		treeBunch.userVarietyType = (String)userVarietyType.getSelectedItem();
		treeBunch.nursery = nursery.getText().trim();

		// Zero is a valid age for this bunch (see check()).
		try {
			int a = Integer.parseInt(age.getText().trim());
			// A negative value is turned into the same exception as a parse error, so one catch
			// marks the field: "-3" fails, "x" fails, and "0" gives age 0.
			if (a < 0) throw new NumberFormatException("negative age: " + a);
			// Assigned only after the sign test, so a rejected age never reaches the bunch.
			treeBunch.age = a;
			TextFieldChecker.cleanWidget(age);
		} catch (NumberFormatException e) {
			TextFieldChecker.dirtyWidget(age);
			MessageDialog.print(this,
					Translator.swap("BeltevoTreeBunchSelector.ageMustBeAPositiveOrNullInt"));
			throw e;
		}

		// The renderer changes only the text shown, so the selected item is still the category
		// constant, and that constant is what the bunch receives.
		treeBunch.category = (String)category.getSelectedItem();
		treeBunch.minHeight_m = DoubleChecker.getPositiveValue(minHeight_m,
				Translator.swap("BeltevoTreeBunchSelector.minHeight_mMustBeAPositiveOrNullNumber"));
		// No order between the two heights is tested here; each only has to pass the positive
		// check, whose message key admits zero.
		treeBunch.maxHeight_m = DoubleChecker.getPositiveValue(maxHeight_m,
				Translator.swap("BeltevoTreeBunchSelector.maxHeight_mMustBeAPositiveOrNullNumber"));

		try {
			// Runs on the bunch as already written: on failure the new values stay in it, the
			// cause goes to the dialog, and the caller gets a generic exception that does not
			// carry the cause.
			treeBunch.check();
		} catch (Exception ex) {
			MessageDialog.print(this,
					Translator.swap("BeltevoTreeBunchSelector.configurationError"),
					ex);
			// The user has been told already.
			throw new Exception("BeltevoTreeBunchSelector: wrong check(), userWasTold");
		}
	}


	/**
	 * Every source reaches userChangedField at the end, so each Enter in a text field and each
	 * combo choice notifies the listener.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(speciesCombo)) {
			// Picking a species replaces the variety and type.
			BeltevoTreeSpecies sp = (BeltevoTreeSpecies)speciesCombo.getSelectedItem();
			// Replaces any typed variety; the type combo's setSelectedItem fires an action event
			// back into this method, which sends one more notice.
			userVariety.setText(sp.getVariety());
			userVarietyType.setSelectedItem(sp.getVarietyType());

		} else if (e.getSource().equals(chooseSpecies)) {
			List<Object> v = new ArrayList<Object>(new TreeSet<BeltevoTreeSpecies>(speciesMap.values()));
			BeltevoSpeciesSelector speciesSelector = new BeltevoSpeciesSelector(AmapTools.getWindow(this), v);
			// The modal dialog has closed by now; on cancel the combo keeps its selection,
			// otherwise the nested combo event refreshes variety and type.
			if (speciesSelector.isValidDialog()) {
				// Fires the combo's own action event (variety and type refresh).
				speciesCombo.setSelectedItem(speciesSelector.getSelectedObject());
			}
			speciesSelector.dispose();
		}

		configPanelListener.userChangedField(this);
	}


	private void createUI() {

		ColumnPanel c1 = new ColumnPanel(treeBunch.getName());

		LinePanel l1 = new LinePanel();
		l1.add(new JLabel(Translator.swap("BeltevoTreeBunch.speciesOrVariety")+" : "));
		speciesCombo = new JComboBox(new Vector<BeltevoTreeSpecies>(new TreeSet<BeltevoTreeSpecies>(speciesMap.values())));
		Dimension ps = speciesCombo.getPreferredSize();
		// Caps the width at 125 pixels and keeps the height: a 180-pixel preferred width becomes
		// 125.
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
		l2.add(new JLabel(Translator.swap("BeltevoTreeBunch.userVariety")+" : "));
		userVariety = new JTextField();
		userVariety.setText(treeBunch.getUserVariety());
		userVariety.addActionListener(this);
		l2.add(userVariety);

		l2.add(new JLabel(Translator.swap("BeltevoTreeBunch.userVarietyType")+" : "));
		userVarietyType = new JComboBox(new Vector<String>(new TreeSet<String>(availableTypes)));
		// A bunch type missing from the list leaves the first type selected, which updateAllFields
		// would then write into the bunch.
		userVarietyType.setSelectedItem(treeBunch.getUserVarietyType());
		userVarietyType.addActionListener(this);
		l2.add(userVarietyType);
		l2.addStrut0();
		c1.add(l2);

		LinePanel l3 = new LinePanel();
		l3.add(new JLabel(Translator.swap("BeltevoTreeBunch.nursery")+" : "));
		nursery = new JTextField();
		nursery.setText(treeBunch.getNursery());
		nursery.addActionListener(this);
		l3.add(nursery);

		l3.add(new JLabel(Translator.swap("BeltevoTreeBunch.age")+" : "));
		age = new JTextField();
		age.setText("" + treeBunch.getAge());
		age.addActionListener(this);
		l3.add(age);
		l3.addStrut0();
		c1.add(l3);

		LinePanel l4 = new LinePanel();
		l4.add(new JLabel(Translator.swap("BeltevoTreeBunch.category")+" : "));
		category = new JComboBox(new Vector<String>(BeltevoTreeBunch.knownCategories));
		// The combo holds the category constants and shows their translation.
		category.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// A null value is passed through untranslated, so an empty selection renders blank
				// instead of reaching the cast and the translator.
				Object text = value == null ? null : Translator.swap((String)value);
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		// As with the type combo, a category not in the known list leaves the first one selected.
		category.setSelectedItem(treeBunch.getCategory());
		category.addActionListener(this);
		l4.add(category);

		l4.add(new JLabel(Translator.swap("BeltevoTreeBunch.minHeight_m")+" : "));
		minHeight_m = new JTextField();
		// Written in full, as encode() does: a rounded text would be written back by updateAllFields.
		minHeight_m.setText("" + treeBunch.getMinHeight_m());
		minHeight_m.addActionListener(this);
		l4.add(minHeight_m);

		l4.add(new JLabel(Translator.swap("BeltevoTreeBunch.maxHeight_m")+" : "));
		maxHeight_m = new JTextField();
		maxHeight_m.setText("" + treeBunch.getMaxHeight_m());
		maxHeight_m.addActionListener(this);
		l4.add(maxHeight_m);
		l4.addStrut0();
		c1.add(l4);

		// Placed at the top so that extra height leaves the rows at their preferred size.
		setLayout(new BorderLayout());
		add(c1,BorderLayout.NORTH);
	}
}
