// Stand-in for the jeeb utility library (a short working replacement): a panel stacking rows vertically.
package jeeb.lib.util;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Rows from top to bottom, left aligned.
 */
public class ColumnPanel extends JPanel {

	public ColumnPanel () {
		setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
	}

	/** hMargin pixels on the left and right, vMargin on the top and bottom. */
	public ColumnPanel (int hMargin, int vMargin) {
		this ();
		setBorder (BorderFactory.createEmptyBorder (vMargin, hMargin, vMargin, hMargin));
	}

	/** With a titled border. */
	public ColumnPanel (String title) {
		this ();
		setBorder (BorderFactory.createTitledBorder (title));
	}

	@Override
	protected void addImpl (Component comp, Object constraints, int index) {
		if (comp instanceof JComponent) ((JComponent) comp).setAlignmentX (LEFT_ALIGNMENT);
		super.addImpl (comp, null, index);
	}

	/** Takes the free height. */
	public void addGlue () {add (Box.createVerticalGlue ());}

	/** Ends the rows, leaving the free height below them. */
	public void addStrut0 () {add (Box.createVerticalStrut (0));}

	public void addStrut (int height) {add (Box.createVerticalStrut (height));}

	/** A small gap between groups of rows. */
	public void newLine () {add (Box.createVerticalStrut (6));}

	/** An empty border of the given width all around. */
	public void setMargin (int margin) {
		setBorder (BorderFactory.createEmptyBorder (margin, margin, margin, margin));
	}

}
