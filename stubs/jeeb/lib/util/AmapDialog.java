// Stand-in for the jeeb utility library (a short working replacement): base class of the dialogs.
package jeeb.lib.util;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * A dialog that records whether it was validated. setValidDialog records the answer and closes
 * the dialog; the ESC key and the window close button call escapePressed, which cancels.
 */
public class AmapDialog extends JDialog {

	private boolean validDialog;

	public AmapDialog () {
		this ((Window) null);
	}

	public AmapDialog (Window owner) {
		super (owner);
		setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
		addWindowListener (new WindowAdapter () {
			@Override
			public void windowClosing (WindowEvent e) {
				escapePressed ();
			}
		});
		getRootPane ().getInputMap (JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put (KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0), "amapDialogEscape");
		getRootPane ().getActionMap ().put ("amapDialogEscape", new AbstractAction () {
			@Override
			public void actionPerformed (ActionEvent e) {
				escapePressed ();
			}
		});
	}

	/** Cancels the dialog. */
	protected void escapePressed () {
		setValidDialog (false);
	}

	/** Records the answer and closes the dialog (a modal setVisible (true) then returns). */
	public void setValidDialog (boolean validDialog) {
		this.validDialog = validDialog;
		setVisible (false);
		dispose ();
	}

	public boolean isValidDialog () {return validDialog;}

}
