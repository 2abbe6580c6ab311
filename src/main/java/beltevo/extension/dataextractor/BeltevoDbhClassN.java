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
 * Number of trees per dbh class, per species or per position.
 */
public class BeltevoDbhClassN extends AbstractDataExtractor implements DFListOfCategories {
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
			// Only Beltevo models are accepted; for any other referent this extractor is not
			// offered.
			if (!(referent instanceof BeltevoModel))
				return false;

			return true; // compatible with this referent...
		} catch (Exception e) {
			Log.println(Log.ERROR, "BeltevoDbhClassN.matchWith ()", "Error in matchWith () (returned false)", e);
			return false;
		}
	}

	/**
	 * General method to return the name of the dataExtractor (normally a
	 * translation).
	 */
	public String getName() {
		return getNamePrefix() + Translator.swap("BeltevoDbhClassN.name");
	}

	/**
	 * General method to return the author.
	 */
	public String getAuthor() {
		return "A. Durand, B. Lefort, C. Marchal";
	}

	/**
	 * General method to return a description (normally a translation).
	 */
	public String getDescription() {
		return Translator.swap("BeltevoDbhClassN.description");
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

		// Radio buttons property: graph per species or per position
		String[] graphType = { "BeltevoDbhClassN.perSpecies", "BeltevoDbhClassN.perPosition" };
		// Only two choices. doExtraction tests perSpecies and treats anything else as per
		// position.
		addRadioProperty(graphType);

		addDoubleProperty("BeltevoDbhClassN.minThreshold", 0);
		addDoubleProperty("BeltevoDbhClassN.classWidth", 10);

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

			// Get the generic filter form, as in the GUI
			BeltevoFilter beltevoFilter = (BeltevoFilter) getSpecificProperty("Shared.beltevoFilter", this);
			// The filter is refreshed with this step's scene before its selection is read, so the
			// selected trees belong to this step.
			beltevoFilter.update(scene);

			List<BeltevoTree> trees = beltevoFilter.getSelectedTrees(scene);
			// No selected tree gives an empty category list and success. upToDate stays false, so
			// the next call computes again.
			if (trees == null || trees.isEmpty())
				return true;

			double classWidth = getDoubleProperty("BeltevoDbhClassN.classWidth");
			double minThreshold = getDoubleProperty("BeltevoDbhClassN.minThreshold");

			// Keys are BeltevoTreeSpecies objects or position label strings. The instanceof tests
			// below pick each category's name and color from them.
			ListMap<Object, BeltevoTree> map = new ListMap<>();

			if (isSet("BeltevoDbhClassN.perSpecies")) {
				for (BeltevoTree t : trees) {
					map.addObject(t.getSpecies(), t);
				}
			} else {
				for (BeltevoTree t : trees) {
					map.addObject(t.getUserPosition().getLabel(), t);
				}
			}

			int l = 0;
			for (Object category : map.keySet()) {
				// From here trees holds only this category's trees, which is all the classifier
				// counts.
				trees = map.getObjects(category);

				// A category name and color
				String name = "" + (l++);
				Color color = Color.BLACK;

				if (category instanceof BeltevoTreeSpecies) {
					BeltevoTreeSpecies sp = (BeltevoTreeSpecies) category;
					name = sp.getName();
					color = sp.getColor();

				} else if (category instanceof String) { // position label
					String positionLabel = (String) category;
					name = Translator.swap("BeltevoDbhClassN.position") + " " + positionLabel;
					// All position categories share the extractor's color; only species carry
					// their own.
					color = getColor();
				}

				int k = 0;

				ClassifierCriterion cc = new ClassifierCriterion() {
					@Override
					public double getValue(Object o) {
						return ((BeltevoTree) o).getDbh();
					}
				};

				Classifier classifier = new Classifier(trees, cc, minThreshold, classWidth);
				classifier.execute();

				// Filter captions are appended so the legend shows which parcel, line and position
				// were selected.
				String categoryName = name + " " + beltevoFilter.getParcelCaption() + " " + beltevoFilter.getLineCaption()
						+ " " + beltevoFilter.getPositionCaption();
				Categories c = new Categories(categoryName, color);
				listOfCategories.add(c);

				int[] values = classifier.getDistribution();
				String[] minLabels = classifier.getMinLabels(2);
				String[] maxLabels = classifier.getMaxLabels(2);

				// One entry per class, labelled with its bounds as "[min,max]" and valued with the
				// tree count from the distribution.
				for (int i = 0; i < classifier.getN(); i++) {
					int n = values[i];
					String label = "[" + minLabels[i] + "," + maxLabels[i] + "]";
					c.addEntry(label, n);

				}
			}

		} catch (Exception exc) {
			// Any failure is logged and reported as false. upToDate stays false and the list may
			// still hold the categories built so far.
			Log.println(Log.ERROR, "BeltevoDbhClassN.doExtraction ()", "Exception: ", exc);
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
		v.add(Translator.swap("BeltevoDbhClassN.xLabel"));
		v.add(Translator.swap("BeltevoDbhClassN.yLabel"));
		return v;
	}

}
