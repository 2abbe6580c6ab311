// Stand-in for the jeeb utility library (a short working replacement): a read-only explanatory text.
package jeeb.lib.util;

import javax.swing.JTextArea;

/**
 * Read-only text, wrapped at word boundaries.
 */
public class MemoPanel extends JTextArea {

	public MemoPanel (String text) {
		super (text);
		setEditable (false);
		setLineWrap (true);
		setWrapStyleWord (true);
	}

}
