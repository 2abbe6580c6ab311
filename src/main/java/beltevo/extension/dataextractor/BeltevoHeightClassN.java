package beltevo.extension.dataextractor;

import alvivia.extension.dataextractor.Categories;
import alvivia.extension.dataextractor.format.DFListOfCategories;
import alvivia.extension.dataextractor.superclass.AbstractDataExtractor;
import alvivia.kernel.GModel;
import alvivia.kernel.Step;

import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoScene;
import beltevo.model.filter.BeltevoFilter;
import beltevo.model.tree.BeltevoTree;
import beltevo.model.tree.BeltevoTreeSpecies;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jeeb.lib.util.Classifier;
import jeeb.lib.util.ClassifierCriterion;
import jeeb.lib.util.ListMap;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;

/**
 * Number of trees per height class, per species.
 */
public class BeltevoHeightClassN extends AbstractDataExtractor implements DFListOfCategories {
	private List<Categories> listOfCategories;

	static {
		// Registered at class load so the keys swapped in getName and getDescription resolve
		// before any instance exists.
		Translator.addBundle("beltevo.extension.dataextractor.Graphs");
	}

	@Override
	public void init(GModel model, Step step) throws Exception {
		super.init(model, step);

		// for ListOfCategories
		listOfCategories = new ArrayList<>();
	}

	/**
	 * Implementation of the matchWith method.
	 */
	static public boolean matchWith(Object referent) {
		try {
			// Only Beltevo models are accepted.
			if (!(referent instanceof BeltevoModel))
				return false;

			return true; // compatible with this referent...
		} catch (Exception e) {
			Log.println(Log.ERROR, "BeltevoHeightClassN.matchWith ()", "Error in matchWith () (returned false)", e);
			return false;
		}
	}

	/**
	 * General method to return the name of the dataExtractor (normally a
	 * translation).
	 */
	public String getName() {
		return getNamePrefix() + Translator.swap("BeltevoHeightClassN.name");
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
		return Translator.swap("BeltevoHeightClassN.description");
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
	public String getDefaultDataRendererClassName() {
		return "alvivia.extension.datarenderer.drgraph.DRBarGraph";
	}

	/**
	 * Add configuration properties for this extension. If (a property is
	 * already initialized by step p) p may contain configuration information.
	 * Property file in alvivia policy will overwrite these properties (except if
	 * eg "score.good" is configured in the .cfg - the .cfg has priority)
	 */
	public void setConfigProperties() {
		BeltevoScene scene = (BeltevoScene) step.getScene();

		addDoubleProperty("BeltevoHeightClassN.minThreshold", 0);
		addDoubleProperty("BeltevoHeightClassN.classWidth", 10);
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
			// Cleared before refilling so a new extraction replaces the previous categories
			// instead of appending to them.
			listOfCategories.clear();

			BeltevoScene scene = (BeltevoScene) step.getScene();
			BeltevoFilter beltevoFilter = (BeltevoFilter) getSpecificProperty("Shared.beltevoFilter", this);
			// Refreshed with this step's scene before the selection is read, so the selected trees
			// belong to this step.
			beltevoFilter.update(scene);

			List<BeltevoTree> trees = beltevoFilter.getSelectedTrees(scene);
			// An empty selection gives an empty list and success. upToDate stays false, so the
			// next call recomputes.
			if (trees == null || trees.isEmpty())
				return true;

			double classWidth = getDoubleProperty("BeltevoHeightClassN.classWidth");
			double minThreshold = getDoubleProperty("BeltevoHeightClassN.minThreshold");

			// Always one category per species; this extractor has no per-position choice.
			ListMap<BeltevoTreeSpecies, BeltevoTree> map = new ListMap<>();
			for (BeltevoTree t : trees) {
				map.addObject(t.getSpecies(), t);
			}

			for (BeltevoTreeSpecies sp : map.keySet()) {
				// trees now holds only this species' trees, and the classifier counts those alone.
				trees = map.getObjects(sp);

				int k = 0;

				ClassifierCriterion cc = new ClassifierCriterion() {
					@Override
					public double getValue(Object o) {
						return ((BeltevoTree) o).getHeight();
					}
				};

				// Height classes use the minThreshold and classWidth properties, which default to
				// 0 and 10.
				Classifier classifier = new Classifier(trees, cc, minThreshold, classWidth);
				classifier.execute();

				// Filter captions are appended so the legend shows the current parcel, line and
				// position selection.
				String categoryName = sp.getName() + " " + beltevoFilter.getParcelCaption() + " "
						+ beltevoFilter.getLineCaption() + " " + beltevoFilter.getPositionCaption();
				Color color = sp.getColor();

				Categories c = new Categories(categoryName, color);
				listOfCategories.add(c);

				int[] values = classifier.getDistribution();
				String[] minLabels = classifier.getMinLabels(2);
				String[] maxLabels = classifier.getMaxLabels(2);

				// One entry per class, labelled with its bounds and valued with its tree count.
				for (int i = 0; i < classifier.getN(); i++) {
					int n = values[i];
					String label = "[" + minLabels[i] + "," + maxLabels[i] + "]";
					c.addEntry(label, n);

				}
			}

		} catch (Exception exc) {
			Log.println(Log.ERROR, "BeltevoHeightClassN.doExtraction ()", "Exception: ", exc);
			// Failure is logged and reported as false without setting upToDate; the list may hold
			// partial categories.
			return false;
		}

		upToDate = true;
		return true;
	}

	/**
	 * This method returns the data to a dataRenderer which asks for
	 * ListOfCategories format
	 */
	@Override
	public List<Categories> getListOfCategories() {
		return listOfCategories;
	}

	/**
	 * DataRenderer will call this method.
	 */
	@Override
	public List<String> getAxesNames() {
		Vector v = new Vector();
		v.add(Translator.swap("BeltevoHeightClassN.xLabel"));
		v.add(Translator.swap("BeltevoHeightClassN.yLabel"));
		return v;
	}

}
