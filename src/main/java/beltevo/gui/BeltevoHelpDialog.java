package beltevo.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.MemoPanel;
import jeeb.lib.util.Translator;

/**
 * A small modal dialog showing a help text.
 */
public class BeltevoHelpDialog extends AmapDialog implements ActionListener {

	private JButton close;


	/**
	 * Shows the text in a modal dialog over the window of the given component, returns when the
	 * dialog is closed.
	 */
	public static void print (Component parent, String text) {
		new BeltevoHelpDialog (parent, text);
	}


	private BeltevoHelpDialog (Component parent, String text) {
		super (AmapTools.getWindow (parent));
		setTitle (Translator.swap ("Shared.help"));
		createUI (text);
		setSize (new Dimension (500, 350));
		setLocationRelativeTo (parent);
		setModal (true);
		setVisible (true);
	}


	@Override
	public void actionPerformed (ActionEvent e) {
		if (e.getSource ().equals (close)) {
			setValidDialog (true);
		}
	}


	private void createUI (String text) {
		MemoPanel memo = new MemoPanel (text);
		memo.setCaretPosition (0);  // show the top of a long text

		JPanel pControl = new JPanel (new FlowLayout (FlowLayout.RIGHT));
		close = new JButton (Translator.swap ("Shared.close"));
		close.addActionListener (this);
		pControl.add (close);
		getRootPane ().setDefaultButton (close);

		getContentPane ().add (new JScrollPane (memo), BorderLayout.CENTER);
		getContentPane ().add (pControl, BorderLayout.SOUTH);
	}

}
