// Stand-in for the jeeb utility library (a short working replacement): yes/no questions to the user.
package jeeb.lib.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Asks a modal yes/no question. Optional labels replace the yes and the no button texts. Under a
 * headless JVM no one can answer, so the answer is false.
 */
public class Question {

	/** True if the user chose yes (the first button). */
	public static boolean ask (Component owner, String title, String question, String... labels) {
		if (GraphicsEnvironment.isHeadless ()) return false;
		String yes = labels.length > 0 ? labels[0] : UIManager.getString ("OptionPane.yesButtonText");
		String no = labels.length > 1 ? labels[1] : UIManager.getString ("OptionPane.noButtonText");
		Object[] options = {yes, no};
		int answer = JOptionPane.showOptionDialog (owner, question, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		return answer == 0;
	}

}
