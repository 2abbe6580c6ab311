/*
 * Lets the user pick one dresser from a list and builds that dresser's prototype for the model.
 * The constructor builds the widgets and then shows the dialog modally. Choosing an entry shows
 * its description below the list. OK validates the dialog only after getPrototype (model)
 * succeeds, so a missing choice or a failed build leaves the dialog open for another try. Cancel
 * invalidates it. The caller reads the outcome once the constructor returns.
 */
package beltevo.gui;

import beltevo.model.BeltevoModel;
import beltevo.model.dresser.BeltevoDresser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MemoPanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

/**
 * A modal dialog to choose one of the available dressers. On OK, the prototype of the chosen
 * dresser is built for the model, see getSelectedDresser ().
 */
public class BeltevoDresserCreator extends AmapDialog implements ActionListener, ListSelectionListener {

	private BeltevoModel model;
	/**
	 * The choices, in the order they appear in the list.
	 */
	private List<BeltevoDresser> availableDressers;
	/**
	 * Set only by a successful OK. It stays null after cancel, after a failed build, or when the
	 * window is closed without OK.
	 */
	private BeltevoDresser selectedDresser;

	/**
	 * A raw JList whose values are BeltevoDresser objects; the handlers cast its selection back.
	 */
	private JList dresserList;
	private MemoPanel description;
	private JButton ok;
	private JButton cancel;


	/**
	 * Modal and made visible last: returns when the dialog is closed, then the caller reads
	 * isValidDialog () and getSelectedDresser ().
	 */
	public BeltevoDresserCreator (BeltevoParcelScenarioEditor scenarioEditor, BeltevoModel model,
			String title, List<BeltevoDresser> availableDressers) {
		super (AmapTools.getWindow (scenarioEditor));
		this.model = model;
		this.availableDressers = availableDressers;
		setTitle (title);
		createUI ();
		// The size, position and modality are set before setVisible (true), because on a modal
		// dialog that call blocks until the dialog closes.
		setSize (new Dimension (450, 350));
		setLocationRelativeTo (scenarioEditor);
		setModal (true);
		setVisible (true);
	}


	/**
	 * The prototype of the chosen dresser, null unless the dialog is valid.
	 */
	public BeltevoDresser getSelectedDresser () {
		return selectedDresser;
	}


	@Override
	public void valueChanged (ListSelectionEvent e) {
		// The selection is null once it is cleared, and the description is then emptied.
		BeltevoDresser d = (BeltevoDresser) dresserList.getSelectedValue ();
		description.setText (d == null ? "" : d.getDescription ());
		// Moving the caret to 0 shows the top of a long description instead of its end.
		description.setCaretPosition (0);
	}


	@Override
	public void actionPerformed (ActionEvent e) {
		if (e.getSource ().equals (ok)) {
			BeltevoDresser chosen = (BeltevoDresser) dresserList.getSelectedValue ();
			// OK with nothing selected only warns the user; the dialog stays valid-less and open.
			if (chosen == null) {
				MessageDialog.print (this, Translator.swap ("BeltevoDresserCreator.pleaseSelectADresser"));
				return;
			}
			try {
				selectedDresser = chosen.getPrototype (model);
			} catch (Exception ex) {
				// The dialog stays open: the user may choose another dresser or cancel
				Log.println (Log.ERROR, "BeltevoDresserCreator.actionPerformed ()",
						"Could not build the prototype of " + chosen.getName (), ex);
				MessageDialog.print (this, Translator.swap ("BeltevoDresserCreator.couldNotCreateThisDresser")
						+ " : " + chosen.getName (), ex);
				return;
			}
			// This is reached only once getPrototype has returned, so a valid dialog has
			// selectedDresser set from that call.
			setValidDialog (true);

		} else if (e.getSource ().equals (cancel)) {
			setValidDialog (false);
		}
	}


	private void createUI () {
		ColumnPanel main = new ColumnPanel ();

		// The list shows a Vector copy of availableDressers, in the same order.
		dresserList = new JList (new Vector<BeltevoDresser> (availableDressers));
		dresserList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		dresserList.setCellRenderer (new DefaultListCellRenderer () {
			@Override
			public Component getListCellRendererComponent (JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// A dresser's toString () is its encoding, its name is shown instead
				return super.getListCellRendererComponent (list, ((BeltevoDresser) value).getName (),
						index, isSelected, cellHasFocus);
			}
		});
		// The listener is registered before the first entry is selected, so that selection already
		// fires valueChanged.
		dresserList.addListSelectionListener (this);
		JScrollPane listScroll = new JScrollPane (dresserList);
		listScroll.setPreferredSize (new Dimension (300, 120));
		LinePanel l1 = new LinePanel ();
		l1.add (listScroll);
		l1.addStrut0 ();
		main.add (l1);

		description = new MemoPanel ("");
		description.setRows (6);
		LinePanel l2 = new LinePanel ();
		l2.add (new JScrollPane (description));
		l2.addStrut0 ();
		main.add (l2);

		// This runs after the listener and the description exist, so preselecting the first
		// dresser fills in its description. An empty list leaves both empty, and OK then only
		// warns.
		if (!availableDressers.isEmpty ()) {
			dresserList.setSelectedIndex (0);
		}

		JPanel pControl = new JPanel (new FlowLayout (FlowLayout.RIGHT));
		ok = new JButton (Translator.swap ("Shared.ok"));
		cancel = new JButton (Translator.swap ("Shared.cancel"));
		pControl.add (ok);
		pControl.add (cancel);
		ok.addActionListener (this);
		cancel.addActionListener (this);
		// Pressing Enter triggers OK.
		getRootPane ().setDefaultButton (ok);

		getContentPane ().add (main, BorderLayout.CENTER);
		getContentPane ().add (pControl, BorderLayout.SOUTH);
	}

}
