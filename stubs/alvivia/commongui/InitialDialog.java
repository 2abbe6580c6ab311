// Stand-in for the host platform's initial dialog: the base of a module's dialog that produces the
// initial parameters; size and location are remembered through jeeb Settings (a small working
// replacement, called members only).
package alvivia.commongui;

import alvivia.kernel.InitialParameters;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Settings;

public class InitialDialog extends AmapDialog {

	private InitialParameters initialParameters;

	/** Set by the subclass before setValidDialog (true); read by the host after the dialog closed. */
	public void setInitialParameters (InitialParameters ip) {this.initialParameters = ip;}
	public InitialParameters getInitialParameters () {return initialParameters;}

	/**
	 * The size stored under key (if any) becomes the preferred size; later resizes are stored.
	 */
	public void activateSizeMemorization (final String key) {
		int w = Integer.parseInt (Settings.getProperty (key + ".width", "-1"));
		int h = Integer.parseInt (Settings.getProperty (key + ".height", "-1"));
		if (w > 0 && h > 0) setPreferredSize (new Dimension (w, h));
		addComponentListener (new ComponentAdapter () {
			public void componentResized (ComponentEvent e) {
				Settings.setProperty (key + ".width", "" + getWidth ());
				Settings.setProperty (key + ".height", "" + getHeight ());
			}
		});
	}

	/**
	 * The location stored under key (if any) is applied; later moves are stored.
	 */
	public void activateLocationMemorization (final String key) {
		String x = Settings.getProperty (key + ".x", null);
		String y = Settings.getProperty (key + ".y", null);
		if (x != null && y != null) setLocation (Integer.parseInt (x), Integer.parseInt (y));
		addComponentListener (new ComponentAdapter () {
			public void componentMoved (ComponentEvent e) {
				Settings.setProperty (key + ".x", "" + getX ());
				Settings.setProperty (key + ".y", "" + getY ());
			}
		});
	}

}
