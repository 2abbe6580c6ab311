package beltevo.model.tree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

/**
 * A modal dialog to choose one object in a list of candidates (e.g. tree species), shown by
 * their toString (). A text field narrows the list to the candidates containing the typed text.
 */
public class BeltevoSpeciesSelector extends AmapDialog implements ActionListener, DocumentListener {

	private List<?> candidates;
	private Object selectedObject;

	private JTextField filterText;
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


	/**
	 * Keeps the candidates whose text contains the filter text (ignoring case).
	 */
	private void updateList () {
		String f = filterText.getText ().trim ().toLowerCase ();
		Vector<Object> v = new Vector<Object> ();
		for (Object o : candidates) {
			if (String.valueOf (o).toLowerCase ().contains (f)) {
				v.add (o);
			}
		}
		list.setListData (v);
		if (v.size () == 1) {
			list.setSelectedIndex (0);
		}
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


	@Override
	public void insertUpdate (DocumentEvent e) {updateList ();}
	@Override
	public void removeUpdate (DocumentEvent e) {updateList ();}
	@Override
	public void changedUpdate (DocumentEvent e) {updateList ();}


	private void createUI () {
		LinePanel l1 = new LinePanel ();
		l1.add (new JLabel (Translator.swap ("BeltevoSpeciesSelector.filter") + " : "));
		filterText = new JTextField ();
		filterText.getDocument ().addDocumentListener (this);
		l1.add (filterText);
		l1.addStrut0 ();

		list = new JList (new Vector<Object> (candidates));
		list.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener (new MouseAdapter () {
			@Override
			public void mouseClicked (MouseEvent e) {
				// A double click chooses
				if (e.getClickCount () == 2) okAction ();
			}
		});

		JPanel pControl = new JPanel (new FlowLayout (FlowLayout.RIGHT));
		ok = new JButton (Translator.swap ("Shared.ok"));
		cancel = new JButton (Translator.swap ("Shared.cancel"));
		pControl.add (ok);
		pControl.add (cancel);
		ok.addActionListener (this);
		cancel.addActionListener (this);
		getRootPane ().setDefaultButton (ok);

		getContentPane ().add (l1, BorderLayout.NORTH);
		getContentPane ().add (new JScrollPane (list), BorderLayout.CENTER);
		getContentPane ().add (pControl, BorderLayout.SOUTH);
	}

}
