/*
 * Exports the trees of one parcel of a Beltevo scene to a TAB-separated text file. initExport must
 * run before save: it keeps the step and its scene and asks the user, through a dialog, for the
 * parcel key. save looks the parcel up by that key and writes a header line, then one row per
 * tree, line by line. Coordinates pass through the scene's export shifter when there is one.
 */
package beltevo.extension.ioformat;

import alvivia.kernel.GModel;
import alvivia.kernel.Step;
import alvivia.kernel.extensiontype.OFormat;

import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;
import beltevo.model.filter.ParcelFilter;
import beltevo.model.line.BeltevoLine;
import beltevo.model.tree.BeltevoTree;
import beltevo.sketch.Shifter;

import java.io.BufferedWriter;
import java.io.FileWriter;

import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

/**
 * A plantation exporter: the trees of one parcel in a TAB-separated text file.
 */
public class BeltevoPlantationExporter implements OFormat {
	private Step step;
	private BeltevoScene scene;
	private String parcelKey;

	/**
	 * (OFormat Interface)
	 */
	public void initExport (GModel referent, Step step) throws Exception {
		// The step and its scene are kept before the dialog opens, so save can use them whatever
		// the dialog returns.
		this.step = step;
		this.scene = (BeltevoScene) this.step.getScene();

		try {
			BeltevoPlantationExportDialog dlg = new BeltevoPlantationExportDialog (step, getName ());
			// On a cancelled dialog, parcelKey keeps whatever value it already had.
			if (!dlg.isValidDialog ()) {
				dlg.dispose ();
				return;
			}

			parcelKey = dlg.getParcelKey ();
			dlg.dispose ();

		} catch (Exception e) {
			// A failure here is logged and shown to the user but not rethrown, so initExport still
			// returns normally.
			Log.println(Log.ERROR, "BeltevoPlantationExporter.initExport ()",
					"An error occured during export", e);
			MessageDialog.print (this, Translator.swap ("BeltevoPlantationExporter.errorDuringExport"), e);
		}

	}

	/**
	 * (OFormat Interface)
	 */
	static public boolean matchWith (Object referent) {
		// The exporter is offered only for a BeltevoModel referent.
		return referent instanceof BeltevoModel;
	}

	/**
	 * (OFormat Interface)
	 */
	public void save (String fileName) throws Exception {
		BeltevoParcel parcel = ParcelFilter.getParcel (scene, parcelKey);
		Shifter shifter = scene.getExportShifter ();
		BufferedWriter out = new BufferedWriter (new FileWriter (fileName));
		try {
			out.write ("lineId\tpositionLabel\ttreeIdInParcel\tlatinName\tvariety\tx\ty");
			out.newLine ();
			for (BeltevoLine line : parcel.getAllLines ()) {
				for (BeltevoTree tree : line.getTrees ()) {
					// With no export shifter, the model coordinates are written as they are;
					// otherwise x and y are each shifted on their own axis.
					double x = shifter == null ? tree.getX () : shifter.shiftX (tree.getX ());
					double y = shifter == null ? tree.getY () : shifter.shiftY (tree.getY ());
					// The fields follow the header's column order, and the doubles use Java's
					// default string form.
					out.write (line.getId () + "\t" + tree.getUserPosition ().getLabel () + "\t" + tree.getIdInParcel ()
							+ "\t" + tree.getSpecies ().getLatinName () + "\t" + tree.getSpecies ().getVariety ()
							+ "\t" + x + "\t" + y);
					out.newLine ();
				}
			}
		} finally {
			// Closing in finally flushes the rows already buffered and releases the file, even if
			// a getter throws partway through a row.
			out.close ();
		}
	}

	/**
	 * (OFormat Interface)
	 */
	public String getName() {
		return Translator.swap ("BeltevoPlantationExporter.name");
	}

}
