/*
 * Fills each list with candidate keys taken from the filter's scene, sorted and with the filter's
 * current keys preselected, then shows the dialog modally. Every check box and radio button routes
 * back through actionPerformed to updateEnabled, so a list is usable only while its part is
 * activated. OK first checks every activated part and only then writes new sub-filters and
 * activation flags into the filter. A failed check writes nothing and leaves the dialog open.
 * createUI must run before updateEnabled, which reads the widgets it creates.
 */
package beltevo.model.filter;

import alvivia.commongui.util.Helper;

import beltevo.model.BeltevoScene;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

/**
 * A modal dialog to configure a BeltevoFilter: parcels, species, lines (by label or by id) and
 * positions, each chosen among the candidates of the filter's scene (the scene of its last
 * update). On OK, the choices are written through the filter's setters.
 */
public class BeltevoFilterDialog extends AmapDialog implements ActionListener {

	private BeltevoFilter filter;
	private BeltevoScene scene;

	private JCheckBox parcelActivated;
	private JList parcelList;
	private JCheckBox speciesActivated;
	private JList speciesList;
	private JCheckBox lineActivated;
	private JRadioButton lineByLabel;
	private JRadioButton lineById;
	private JList lineLabelList;
	private JList lineIdList;
	private JCheckBox positionActivated;
	private JList positionList;

	protected JButton ok;
	protected JButton cancel;
	protected JButton help;


	/**
	 * Modal and made visible last: returns when the dialog is closed.
	 */
	public BeltevoFilterDialog (Window parent, BeltevoFilter filter) {
		super (parent);
		this.filter = filter;
		// The scene may be null when the filter was never updated; then every list is empty, every
		// check box is disabled, and okAction leaves the filter untouched.
		this.scene = filter.getScene ();
		setTitle (Translator.swap ("BeltevoFilterDialog.title"));
		createUI ();
		updateEnabled ();
		setSize (new Dimension (450, 650));
		setLocationRelativeTo (parent);
		setModal (true);
		// Modality is set before showing because setVisible (true) blocks only on a dialog that is
		// already modal.
		setVisible (true);
	}


	/**
	 * Sorted, without null. Line ids are sorted as numbers.
	 */
	private static Vector<String> sorted (Collection<String> candidates, boolean numbers) {
		List<String> list = new ArrayList<String> ();
		for (String s : candidates) {
			// Null keys are dropped here, so the list models never hold null.
			if (s != null) list.add (s);
		}
		if (numbers) {
			Collections.sort (list, new Comparator<String> () {
				@Override
				public int compare (String a, String b) {
					try {
						// Numeric order puts the ids "10", "2", "9" as 2, 9, 10, where string
						// order would give "10", "2", "9"; a pair that does not parse falls back
						// to string order.
						return Integer.compare (Integer.parseInt (a), Integer.parseInt (b));
					} catch (NumberFormatException e) {
						return a.compareTo (b);
					}
				}
			});
		} else {
			Collections.sort (list);
		}
		return new Vector<String> (list);
	}


	/**
	 * A multiple selection list of the candidates, the ones in selection are selected.
	 */
	private static JList createList (Vector<String> candidates, Collection<String> selection) {
		JList list = new JList (candidates);
		list.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setVisibleRowCount (4);
		// With a null selection (no sub-filter set yet) nothing is preselected; keys in the
		// selection that are not candidates of this scene are ignored, since only candidate
		// indices are collected.
		if (selection != null) {
			List<Integer> indices = new ArrayList<Integer> ();
			for (int i = 0; i < candidates.size (); i++) {
				if (selection.contains (candidates.get (i))) indices.add (i);
			}
			// For example, candidates [a, b, c] with selection {c, a} give the indices [0, 2].
			int[] ind = new int[indices.size ()];
			for (int i = 0; i < ind.length; i++) ind[i] = indices.get (i);
			list.setSelectedIndices (ind);
		}
		return list;
	}


	private static List<String> getSelection (JList list) {
		List<String> selection = new ArrayList<String> ();
		// The values come back in list order, so the selection is sorted as the candidates are.
		for (Object o : list.getSelectedValuesList ()) {
			selection.add ((String) o);
		}
		return selection;
	}


	/**
	 * The lists are enabled when their filter is activated.
	 */
	private void updateEnabled () {
		boolean sceneOk = scene != null;
		parcelActivated.setEnabled (sceneOk);
		speciesActivated.setEnabled (sceneOk);
		lineActivated.setEnabled (sceneOk);
		positionActivated.setEnabled (sceneOk);

		// A list follows its check box, not the scene; without a scene the check boxes are
		// disabled and keep the state read from the filter.
		parcelList.setEnabled (parcelActivated.isSelected ());
		speciesList.setEnabled (speciesActivated.isSelected ());
		lineByLabel.setEnabled (lineActivated.isSelected ());
		lineById.setEnabled (lineActivated.isSelected ());
		// Each line list needs both the line check box and its own radio button, so at most one of
		// the two is enabled at a time.
		lineLabelList.setEnabled (lineActivated.isSelected () && lineByLabel.isSelected ());
		lineIdList.setEnabled (lineActivated.isSelected () && lineById.isSelected ());
		positionList.setEnabled (positionActivated.isSelected ());
	}


	/**
	 * An activated filter needs at least one choice.
	 */
	private boolean checkChoice (JCheckBox activated, JList list, String messageKey) {
		// A part that is not activated passes even with nothing selected.
		if (activated.isSelected () && list.getSelectedIndices ().length == 0) {
			MessageDialog.print (this, Translator.swap (messageKey));
			return false;
		}
		return true;
	}


	/**
	 * Writes the choices into the filter. A filter is replaced when something is chosen in its
	 * list, then its activation follows the check box.
	 */
	private void okAction () {
		if (scene == null) {
			// Nothing could be chosen, the filter is left as it is
			setValidDialog (true);
			return;
		}
		// The checks short-circuit: the first failing part shows its message and returns before
		// anything is written, so a rejected OK changes nothing in the filter.
		if (!checkChoice (parcelActivated, parcelList, "BeltevoFilterDialog.pleaseSelectAtLeastOneParcel")
				|| !checkChoice (speciesActivated, speciesList, "BeltevoFilterDialog.pleaseSelectAtLeastOneSpecies")
				|| !checkChoice (positionActivated, positionList, "BeltevoFilterDialog.pleaseSelectAtLeastOnePosition")) {
			return;
		}
		// Only the list of the chosen line mode must have a selection; the other list may be
		// empty.
		JList lineList = lineByLabel.isSelected () ? lineLabelList : lineIdList;
		if (!checkChoice (lineActivated, lineList, "BeltevoFilterDialog.pleaseSelectAtLeastOneLine")) {
			return;
		}

		List<String> parcels = getSelection (parcelList);
		// An empty selection keeps the former sub-filter, so a part unchecked with nothing
		// selected keeps its old keys and only its activation flag becomes false.
		if (!parcels.isEmpty ()) filter.setParcelFilter (new ParcelFilter (scene, parcels));
		filter.setParcelFilterActivated (parcelActivated.isSelected ());

		List<String> species = getSelection (speciesList);
		if (!species.isEmpty ()) filter.setSpeciesFilter (new SpeciesFilter (scene, species));
		filter.setSpeciesFilterActivated (speciesActivated.isSelected ());

		// Both line lists are written whatever the mode, so the selection of the mode not in use
		// is kept for later.
		List<String> lineLabels = getSelection (lineLabelList);
		if (!lineLabels.isEmpty ()) filter.setLineLabelFilter (new LineLabelFilter (scene, lineLabels));
		List<String> lineIds = getSelection (lineIdList);
		if (!lineIds.isEmpty ()) filter.setLineIdFilter (new LineIdFilter (scene, lineIds));
		// The setters above switch the mode, the radio buttons decide (the modes are exclusive)
		filter.setLineLabelFilterMode (lineByLabel.isSelected ());
		filter.setLineFilteringActivated (lineActivated.isSelected ());

		List<String> positions = getSelection (positionList);
		if (!positions.isEmpty ()) filter.setPositionFilter (new PositionFilter (scene, positions));
		filter.setPositionFilterActivated (positionActivated.isSelected ());

		// Reached only after every check passed and every part was written.
		setValidDialog (true);
	}


	@Override
	public void actionPerformed (ActionEvent e) {
		if (e.getSource ().equals (ok)) {
			okAction ();
		} else if (e.getSource ().equals (cancel)) {
			setValidDialog (false);
		} else if (e.getSource ().equals (help)) {
			Helper.helpFor (this);
		} else {
			// A check box or a radio button
			updateEnabled ();
		}
	}


	/**
	 * A titled part: the check box, then the given components.
	 */
	private ColumnPanel createPart (String titleKey, JCheckBox activated, JPanel content) {
		ColumnPanel part = new ColumnPanel (Translator.swap (titleKey));
		// Registering here is what ties each part's check box to updateEnabled through
		// actionPerformed.
		activated.addActionListener (this);
		part.add (LinePanel.addWithGlue (activated));
		part.add (content);
		return part;
	}


	private static LinePanel scrolled (JList list) {
		return LinePanel.addWithStrut0 (new JScrollPane (list));
	}


	private void createUI () {
		// Without a scene (the filter was never updated), the lists are empty
		boolean sceneOk = scene != null;

		// Parcels
		ParcelFilter pf = filter.getParcelFilter ();
		parcelList = createList (
				sorted (sceneOk ? ParcelFilter.getKeys (ParcelFilter.getCandidateParcels (scene))
						: new ArrayList<String> (), false),
				pf == null ? null : pf.getParcelKeys ());
		// The check box starts from the filter's activation flag; its enabled state is set
		// afterwards by updateEnabled.
		parcelActivated = new JCheckBox (Translator.swap ("BeltevoFilterDialog.parcelFilterActivated"),
				filter.isParcelFilterActivated ());

		// Species
		SpeciesFilter sf = filter.getSpeciesFilter ();
		speciesList = createList (
				sorted (sceneOk ? SpeciesFilter.getCandidateSpeciesKeys (scene) : new ArrayList<String> (), false),
				sf == null ? null : sf.getSpeciesKeys ());
		speciesActivated = new JCheckBox (Translator.swap ("BeltevoFilterDialog.speciesFilterActivated"),
				filter.isSpeciesFilterActivated ());

		// Lines, by label or by id
		LineLabelFilter llf = filter.getLineLabelFilter ();
		lineLabelList = createList (
				sorted (sceneOk ? LineLabelFilter.getCandidateLineLabels (scene) : new ArrayList<String> (), false),
				llf == null ? null : llf.getLineLabels ());
		LineIdFilter lif = filter.getLineIdFilter ();
		// Passing true sorts line ids as numbers, unlike the label lists.
		lineIdList = createList (
				sorted (sceneOk ? LineIdFilter.getCandidateLineIds (scene) : new ArrayList<String> (), true),
				lif == null ? null : lif.getLineIds ());
		lineActivated = new JCheckBox (Translator.swap ("BeltevoFilterDialog.lineFilteringActivated"),
				filter.isLineFilteringActivated ());
		lineByLabel = new JRadioButton (Translator.swap ("BeltevoFilterDialog.byLineLabel"));
		lineById = new JRadioButton (Translator.swap ("BeltevoFilterDialog.byLineId"));
		// The group makes the two line modes exclusive: selecting one clears the other.
		ButtonGroup group = new ButtonGroup ();
		group.add (lineByLabel);
		group.add (lineById);
		// Label mode unless id mode was chosen
		lineById.setSelected (filter.isLineIdFilterMode ());
		lineByLabel.setSelected (!filter.isLineIdFilterMode ());
		lineByLabel.addActionListener (this);
		lineById.addActionListener (this);

		// Positions
		PositionFilter posf = filter.getPositionFilter ();
		positionList = createList (
				sorted (sceneOk ? PositionFilter.getCandidatePositionLabels (scene) : new ArrayList<String> (), false),
				posf == null ? null : posf.getPositionLabels ());
		positionActivated = new JCheckBox (Translator.swap ("BeltevoFilterDialog.positionFilterActivated"),
				filter.isPositionFilterActivated ());

		ColumnPanel main = new ColumnPanel ();
		// Without a scene, a notice sits above the empty parts.
		if (!sceneOk) {
			main.add (LinePanel.addWithGlue (new JLabel (
					Translator.swap ("BeltevoFilterDialog.noSceneToChooseFrom"))));
		}

		main.add (createPart ("BeltevoFilterDialog.parcels", parcelActivated, scrolled (parcelList)));
		main.add (createPart ("BeltevoFilterDialog.species", speciesActivated, scrolled (speciesList)));

		ColumnPanel lines = new ColumnPanel ();
		LinePanel l1 = new LinePanel ();
		l1.add (lineByLabel);
		l1.add (lineById);
		l1.addGlue ();
		lines.add (l1);
		LinePanel l2 = new LinePanel ();
		l2.add (new JScrollPane (lineLabelList));
		l2.add (new JScrollPane (lineIdList));
		l2.addStrut0 ();
		lines.add (l2);
		main.add (createPart ("BeltevoFilterDialog.lines", lineActivated, lines));

		main.add (createPart ("BeltevoFilterDialog.positions", positionActivated, scrolled (positionList)));
		main.addGlue ();

		JPanel pControl = new JPanel (new FlowLayout (FlowLayout.RIGHT));
		ok = new JButton (Translator.swap ("Shared.ok"));
		cancel = new JButton (Translator.swap ("Shared.cancel"));
		help = new JButton (Translator.swap ("Shared.help"));
		pControl.add (ok);
		pControl.add (cancel);
		pControl.add (help);
		ok.addActionListener (this);
		cancel.addActionListener (this);
		help.addActionListener (this);
		// Pressing Enter in the dialog triggers OK and its checks.
		getRootPane ().setDefaultButton (ok);

		getContentPane ().add (main, BorderLayout.CENTER);
		getContentPane ().add (pControl, BorderLayout.SOUTH);
	}

}
