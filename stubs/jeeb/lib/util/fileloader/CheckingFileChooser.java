// Stand-in for the jeeb utility library (a short working replacement): a file chooser that checks the file first.
package jeeb.lib.util.fileloader;

import java.io.File;

import javax.swing.JFileChooser;

import jeeb.lib.util.MessageDialog;

/**
 * A file chooser that runs check (file) before approving it: when check throws, the file is
 * refused, the user is told why and the chooser stays open.
 */
public abstract class CheckingFileChooser extends JFileChooser {

	/** Opens at the given path (its folder, with the file selected if it is one). */
	public CheckingFileChooser (String path) {
		super (path);
		File f = new File (path);
		if (f.isFile ()) setSelectedFile (f);
	}

	/** Throws if the file can not be used. */
	public abstract void check (File f) throws Exception;

	@Override
	public void approveSelection () {
		File f = getSelectedFile ();
		try {
			check (f);
		} catch (Exception e) {
			MessageDialog.print (this, "This file can not be used: " + f, e);
			return;
		}
		super.approveSelection ();
	}

}
