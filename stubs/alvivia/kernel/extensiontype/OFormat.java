// Stand-in for the host platform's export extension type: the host calls initExport, then save
// (a small working replacement, called members only).
package alvivia.kernel.extensiontype;

import alvivia.kernel.GModel;
import alvivia.kernel.Step;

public interface OFormat {

	/** Prepares the export of step (may ask the user); save relies on what it leaves. */
	void initExport (GModel referent, Step step) throws Exception;
	void save (String fileName) throws Exception;

	String getName ();

}
