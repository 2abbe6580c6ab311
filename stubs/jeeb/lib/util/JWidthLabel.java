// Stand-in for the jeeb utility library (a short working replacement): a label of fixed width.
package jeeb.lib.util;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * A label with a fixed width in pixels, so that labels of several rows line up.
 */
public class JWidthLabel extends JLabel {

	private int width;

	public JWidthLabel (String text, int width) {
		super (text);
		this.width = width;
	}

	@Override
	public Dimension getPreferredSize () {
		return new Dimension (width, super.getPreferredSize ().height);
	}

	@Override
	public Dimension getMinimumSize () {return getPreferredSize ();}

	@Override
	public Dimension getMaximumSize () {return getPreferredSize ();}

}
