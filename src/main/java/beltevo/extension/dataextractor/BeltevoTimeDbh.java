package beltevo.extension.dataextractor;

import alvivia.extension.dataextractor.format.DFListOfXYSeries;
import alvivia.extension.dataextractor.superclass.AbstractDataExtractor;
import alvivia.kernel.GModel;
import alvivia.kernel.Step;

import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoScene;
import beltevo.model.filter.BeltevoFilter;
import beltevo.model.tree.BeltevoTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.lib.util.XYSeries;

/**
 * BeltevoTimeDbh Extraction: dbh of each selected tree over the steps from the
 * root step to the current step.
 */
public class BeltevoTimeDbh extends AbstractDataExtractor implements DFListOfXYSeries {
	private List<XYSeries> listOfXYSeries;

	static {
		Translator.addBundle("beltevo.extension.dataextractor.Graphs");
	}

	@Override
	public void init(GModel model, Step step) throws Exception {
		super.init(model, step);

		// For ListOfXYSeries
		listOfXYSeries = new ArrayList<>();
	}

	/**
	 * Implementation of the matchWith method.
	 */
	static public boolean matchWith(Object referent) {
		try {
			if (!(referent instanceof BeltevoModel))
				return false;

			return true; // compatible with this referent...
		} catch (Exception e) {
			Log.println(Log.ERROR, "BeltevoTimeDbh.matchWith ()", "Error in matchWith () (returned false)", e);
			return false;
		}
	}

	/**
	 * General method to return the name of the dataExtractor (normally a
	 * translation).
	 */
	@Override
	public String getName() {
		return getNamePrefix() + Translator.swap("BeltevoTimeDbh.name");
	}

	/**
	 * General method to return the author.
	 */
	public String getAuthor() {
		return "A. Durand, B. Lefort";
	}

	/**
	 * General method to return a description (normally a translation).
	 */
	public String getDescription() {
		return Translator.swap("BeltevoTimeDbh.description");
	}

	/**
	 * General method to return the version string.
	 */
	public String getVersion() {
		return "1.0";
	}

	/**
	 * Default data renderer to receive the result of this server.
	 */
	@Override
	public String getDefaultDataRendererClassName() {
		return "alvivia.extension.datarenderer.drgraph.DRGraph";
	}

	/**
	 * Add configuration properties for this extension. If (a property is
	 * already initialized by step p) p may contain configuration information.
	 * Property file in alvivia policy will overwrite these properties (except if
	 * eg "score.good" is configured in the .cfg - the .cfg has priority)
	 */
	@Override
	public void setConfigProperties() {

		// Only the filter is configurable. It is refreshed again for every step during extraction.
		addSpecificProperty("Shared.beltevoFilter", this, new BeltevoFilter());
	}

	/**
	 * This method is called by the data extractor manager. The extraction
	 * results are stored in this class then given to a data renderer (graph...)
	 * which gets the extracted data by its references to the tabular or graphic
	 * format interfaces.
	 */
	@Override
	public boolean doExtraction() throws Exception {
		if (upToDate)
			return true;
		if (step == null)
			return false;

		try {

			// Cleared so a recomputation replaces the previous series rather than extending them.
			listOfXYSeries.clear();

			BeltevoFilter beltevoFilter = (BeltevoFilter) getSpecificProperty("Shared.beltevoFilter", this);

			Map<Integer, XYSeries> map = new HashMap<>();

			// Steps run from the root to the current one, so each series receives its points in
			// step order.
			Vector<Step> steps = step.getProject().getStepsFromRoot(step);

			for (Step st : steps) {

				BeltevoScene scene = (BeltevoScene) st.getScene();

				// The selection is recomputed for each scene. A tree selected at one step may be
				// absent at another and then has no point for that date.
				beltevoFilter.update(scene);
				List<BeltevoTree> trees = beltevoFilter.getSelectedTrees(scene);

				for (BeltevoTree t : trees) {

					// Series are keyed by tree id so the same tree across steps builds one curve.
					// A series joins the list the first time its id appears, which fixes the list
					// order.
					XYSeries treeSeries = map.get(t.getId());

					if (treeSeries == null) {

						treeSeries = new XYSeries("" + t.getId(), getColor());
						map.put(t.getId(), treeSeries);
						listOfXYSeries.add(treeSeries);
					}

					// x is the scene date and y the tree's dbh at that step.
					treeSeries.addPoint(scene.getDate(), t.getDbh());

				}

			}

		} catch (Exception exc) {
			// Failure is logged and reported as false. upToDate stays false and the list may hold
			// partial series.
			Log.println(Log.ERROR, "BeltevoTimeDbh.doExtraction ()", "Exception: ", exc);
			return false;
		}

		upToDate = true;
		return true;
	}

	/**
	 * This method returns the data to a dataRenderer which asks for
	 * ListOfXYSeries format
	 */
	@Override
	public List<XYSeries> getListOfXYSeries() {
		return listOfXYSeries;
	}

	/**
	 * DataRenderer will call this method.
	 */
	@Override
	public List<String> getAxesNames() {
		Vector v = new Vector();
		v.add(Translator.swap("BeltevoTimeDbh.xLabel"));
		v.add(Translator.swap("BeltevoTimeDbh.yLabel"));
		return v;
	}

}
