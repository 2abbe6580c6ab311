package beltevo.model.tree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

/**
 * A modal dialog to choose one object in a list of candidates (e.g. tree species), shown by
 * their toString ().
 */
public class BeltevoSpeciesSelector extends AmapDialog implements ActionListener {

	private List<?> candidates;
	private Object selectedObject;

	private JList list;
	private JButton ok;
	private JButton cancel;


	/**
	 * Modal and made visible last: returns when the dialog is closed, then the caller reads
	 * isValidDialog () and getSelectedObject ().
	 */
	public BeltevoSpeciesSelector (Window parent, List<?> candidates) {
		super (parent);
		this.candidates = candidates;
		setTitle (Translator.swap ("BeltevoSpeciesSelector.title"));
		createUI ();
		setSize (new Dimension (400, 400));
		setLocationRelativeTo (parent);
		setModal (true);
		setVisible (true);
	}


	/**
	 * The chosen candidate, null unless the dialog is valid.
	 */
	public Object getSelectedObject () {
		return selectedObject;
	}


	private void okAction () {
		Object o = list.getSelectedValue ();
		if (o == null) {
			MessageDialog.print (this, Translator.swap ("BeltevoSpeciesSelector.pleaseSelectASpecies"));
			return;
		}
		selectedObject = o;
		setValidDialog (true);
	}


	@Override
	public void actionPerformed (ActionEvent e) {
		if (e.getSource ().equals (ok)) {
			okAction ();
		} else if (e.getSource ().equals (cancel)) {
			setValidDialog (false);
		}
	}


	private void createUI () {
		list = new JList (new Vector<Object> (candidates));
		list.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);

		JPanel pControl = new JPanel (new FlowLayout (FlowLayout.RIGHT));
		ok = new JButton (Translator.swap ("Shared.ok"));
		cancel = new JButton (Translator.swap ("Shared.cancel"));
		pControl.add (ok);
		pControl.add (cancel);
		ok.addActionListener (this);
		cancel.addActionListener (this);
		getRootPane ().setDefaultButton (ok);

		getContentPane ().add (new JScrollPane (list), BorderLayout.CENTER);
		getContentPane ().add (pControl, BorderLayout.SOUTH);
	}

}
