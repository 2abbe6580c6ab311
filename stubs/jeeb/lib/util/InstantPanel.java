// Stand-in for the jeeb utility library (a short working replacement): a settings panel applied at once.
package jeeb.lib.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * A panel editing the settings of a subject. Subclasses update the subject in actionPerformed and
 * then call super.actionPerformed, which tells the instant listeners (e.g. a view to repaint) with
 * an event whose source is the subject.
 */
public class InstantPanel extends JPanel implements ActionListener {

	private Object subject;
	private List<ActionListener> instantListeners = new ArrayList<ActionListener> ();

	public InstantPanel (Object subject) {
		this.subject = subject;
	}

	public void addInstantListener (ActionListener l) {
		instantListeners.add (l);
	}

	@Override
	public void actionPerformed (ActionEvent e) {
		ActionEvent change = new ActionEvent (subject, ActionEvent.ACTION_PERFORMED, e.getActionCommand ());
		for (ActionListener l : new ArrayList<ActionListener> (instantListeners)) {
			l.actionPerformed (change);
		}
	}

}
