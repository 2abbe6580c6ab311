// Stand-in for the host platform's specific configuration property of data extractors: an object
// the user configures in its own dialog (a small working replacement, called members only).
package alvivia.extension.dataextractorconfiguration;

import java.awt.Window;
import java.io.Serializable;

import jeeb.lib.util.AmapDialog;

public abstract class DESpecificProperty implements Serializable {

	/** A dialog to configure this property, owned by parent. */
	public abstract AmapDialog getConfigurationDialog (Window parent);

	/** A short text telling the current configuration. */
	public abstract String getShortConfigurationLabel ();

}
