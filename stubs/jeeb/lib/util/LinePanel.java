// Stand-in for the jeeb utility library (a short working replacement): a panel laying items on a row.
package jeeb.lib.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Items from left to right, with a small gap between them. A row keeps its preferred height in a
 * ColumnPanel.
 */
public class LinePanel extends JPanel {

	private int gap;

	public LinePanel () {
		this (4, 2);
	}

	/** gap pixels between items, vMargin pixels above and below. */
	public LinePanel (int gap, int vMargin) {
		this.gap = gap;
		setLayout (new BoxLayout (this, BoxLayout.X_AXIS));
		setBorder (BorderFactory.createEmptyBorder (vMargin, 0, vMargin, 0));
	}

	/** With a titled border. */
	public LinePanel (String title) {
		this ();
		setBorder (BorderFactory.createTitledBorder (title));
	}

	@Override
	protected void addImpl (Component comp, Object constraints, int index) {
		if (getComponentCount () > 0 && gap > 0 && index < 0) super.addImpl (Box.createHorizontalStrut (gap), null, -1);
		super.addImpl (comp, null, index);
	}

	@Override
	public Dimension getMaximumSize () {
		return new Dimension (Integer.MAX_VALUE, getPreferredSize ().height);
	}

	/** Takes the free width, keeping the items on the left. */
	public void addGlue () {add (Box.createHorizontalGlue ());}

	/** Ends the row; the last stretchable item takes the free width. */
	public void addStrut0 () {add (Box.createHorizontalStrut (0));}

	private static LinePanel getTitle (String text, float size) {
		JLabel l = new JLabel (text);
		l.setFont (l.getFont ().deriveFont (Font.BOLD, size));
		return addWithGlue (l);
	}

	/** A first level title row. */
	public static LinePanel getTitle1 (String text) {
		return getTitle (text, 14f);
	}

	/** A second level title row. */
	public static LinePanel getTitle2 (String text) {
		return getTitle (text, 12f);
	}

	/** A row holding c on the left. */
	public static LinePanel addWithGlue (Component c) {
		LinePanel l = new LinePanel ();
		l.add (c);
		l.addGlue ();
		return l;
	}

	/** A row holding c, stretched over the width. */
	public static LinePanel addWithStrut0 (Component c) {
		LinePanel l = new LinePanel ();
		l.add (c);
		l.addStrut0 ();
		return l;
	}

}
