/*
 * Modal dialog that BeltevoShpExporter opens to choose which candidate parcel of the scene to
 * export. It shows the tree count of the selected parcel and an explanatory memo, and it accepts
 * only a selected parcel that has trees. actionPerformed routes events by their source: a combo
 * selection refreshes the status label, OK validates the choice, cancel clears the valid flag and
 * help opens the help page for this dialog.
 */
package beltevo.extension.ioformat;

import alvivia.commongui.util.Helper;
import alvivia.kernel.Step;

import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;
import beltevo.model.filter.ParcelFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MemoPanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

/**
 * A dialog to select the parcel key to export
 */
public class BeltevoShpExporterDialog extends AmapDialog implements ActionListener {

	private Step step;
	private BeltevoScene scene;
	/**
	 * Filled once from the candidate parcel keys, and its selection is the key that the exporter
	 * receives.
	 */
	private JComboBox parcelKeys;
	private JLabel status;

	protected JButton ok;
	protected JButton cancel;
	protected JButton help;

	protected ParcelFilter filter;

	/**
	 * Modal and made visible last, so this blocks until the dialog is closed. BeltevoShpExporter
	 * then reads isValidDialog and getParcelKey.
	 */
	public BeltevoShpExporterDialog(Step step, String title) {
		setTitle(title);
		this.step = step;
		// The cast requires a BeltevoScene, and the scene is set before createUI because createUI
		// lists its parcels.
		scene = (BeltevoScene)step.getScene();
		createUI();
		setSize(new Dimension(400, 300));
		setModal(true);
		setVisible(true);
	}

	/**
	 * Returns null when no candidate parcel exists, which is why OK checks for null first.
	 */
	public String getParcelKey() {return (String) parcelKeys.getSelectedItem();}

	private void updateStatus() {
		// Any exception from the lookup or the count leaves the label empty instead of escaping
		// the listener.
		try {
			int n = getNumberOfTreesInSelectedParcel();
			status.setText ("" + getParcelKey() + " -> " + Translator.swap("BeltevoShpExporterDialog.totalNumberOfTrres") + " : " + n);

		} catch (Exception e) {
			status.setText ("");
		}
	}

	/**
	 * Looks up the parcel by the selected key and returns its tree count; the OK branch checks for
	 * a null key first, and the || stops evaluation before this method runs.
	 */
	private int getNumberOfTreesInSelectedParcel () {
		BeltevoParcel parcel = ParcelFilter.getParcel (scene, getParcelKey ());
		return parcel.getTrees ().size ();
	}

	/**	Listen to the parcel combo box and the OK, cancel and help buttons
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(parcelKeys)) {
			updateStatus ();

		} else if (evt.getSource().equals(ok)) {
			// Refuses a parcel with no trees, or none selected: the dialog stays open and the valid
			// flag is not set.
			if (getParcelKey () == null || getNumberOfTreesInSelectedParcel () == 0) {
				MessageDialog.print (this, Translator.swap("BeltevoShpExporterDialog.errorNoTreesInTheSelectedParcel"));
				return;

			} else {
				// BeltevoShpExporter.initExport reads this flag after the blocking constructor
				// returns.
				setValidDialog(true);
			}

		} else if (evt.getSource().equals(cancel)) {
			// Leaves the key unused: the exporter sees an invalid dialog and keeps no parcel key.
			setValidDialog(false);			
		} else if (evt.getSource().equals(help)) {
			Helper.helpFor (this);
		}
	}

	/**	Build the interface
	 */
	private void createUI() {
		ColumnPanel main=new ColumnPanel();

		LinePanel l1=new LinePanel();
		Vector<String> v = new Vector<String>(ParcelFilter.getKeys (ParcelFilter.getCandidateParcels (scene)));
		parcelKeys=new JComboBox(v);
		// Attached after the model is filled, so the first item is selected without an event and
		// the status label stays empty until the user changes the selection.
		parcelKeys.addActionListener(this);
		l1.add(new JLabel(Translator.swap("BeltevoShpExporterDialog.pleaseSelectAParcel") + " : "));
		l1.add(parcelKeys);
		l1.addStrut0();
		main.add(l1);

		LinePanel l2 = new LinePanel ();
		status = new JLabel ();
		l2.add (status);
		l2.addGlue ();
		main.add (l2);
		
		LinePanel l3=new LinePanel();
		// A ten-row memo shows the translated explanation under the status line.
		MemoPanel memo=new MemoPanel(Translator.swap("BeltevoShpExporterDialog.explanation"));
		memo.setRows(10);
		l3.add(memo);
		l3.addStrut0();
		main.add(l3);

		main.addGlue();

		JPanel pControl=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		ok=new JButton(Translator.swap("Shared.ok"));
		cancel=new JButton(Translator.swap("Shared.cancel"));
		help = new JButton(Translator.swap("Shared.help"));
		pControl.add(ok);
		pControl.add(cancel);
		pControl.add(help);

		ok.addActionListener(this);
		cancel.addActionListener(this);
		help.addActionListener(this);

		ok.setDefaultCapable(true);
		// Enter triggers OK, so it goes through the same null and tree-count checks.
		getRootPane().setDefaultButton(ok);

		getContentPane().add(main, BorderLayout.NORTH);
		getContentPane().add(pControl, BorderLayout.SOUTH);
	}

}
