// Stand-in for the jeeb utility library (a short working replacement): keeps a component at the top.
package jeeb.lib.util.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Holds a component at the top, at its preferred height.
 */
public class NorthPanel extends JPanel {

	public NorthPanel (Component c) {
		super (new BorderLayout ());
		add (c, BorderLayout.NORTH);
	}

}
