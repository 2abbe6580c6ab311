// Stand-in for the host platform's data extractor superclass: keeps the step, holds
// the configuration properties and gives each extractor its colour (a small working replacement,
// called members only).
package alvivia.extension.dataextractor.superclass;

import alvivia.extension.dataextractorconfiguration.DESpecificProperty;
import alvivia.kernel.GModel;
import alvivia.kernel.Step;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDataExtractor {

	/** Specific properties whose key starts with this are shared by all the extractors. */
	private static final String SHARED = "Shared.";
	private static final Map<String, DESpecificProperty> sharedProperties = new HashMap<String, DESpecificProperty> ();

	private static final Color[] COLORS = {Color.RED, Color.BLUE, new Color (0, 150, 0), Color.ORANGE,
			Color.MAGENTA, new Color (0, 150, 150), Color.DARK_GRAY, new Color (140, 80, 20)};
	private static int instanceCount;

	protected Step step;
	/** False when the extraction must be done again. */
	protected boolean upToDate;

	private Color color;
	private List<String[]> radioGroups;
	private Set<String> setKeys;
	private Map<String, Double> doubleProperties;
	private Map<String, DESpecificProperty> specificProperties;

	public AbstractDataExtractor () {
		color = COLORS[instanceCount++ % COLORS.length];
		radioGroups = new ArrayList<String[]> ();
		setKeys = new HashSet<String> ();
		doubleProperties = new HashMap<String, Double> ();
		specificProperties = new HashMap<String, DESpecificProperty> ();
	}

	/**
	 * Keeps the step, then registers the configuration properties.
	 */
	public void init (GModel model, Step step) throws Exception {
		this.step = step;
		setConfigProperties ();
	}

	/** Moves the extractor to another step: the next extraction is done again. */
	public void setStep (Step step) {
		this.step = step;
		upToDate = false;
	}

	public abstract void setConfigProperties ();
	public abstract boolean doExtraction () throws Exception;
	public abstract String getName ();
	public abstract String getDefaultDataRendererClassName ();

	/** Put before the name: the caption of the step's scene, if any. */
	public String getNamePrefix () {
		if (step == null) return "";
		return step.getScene ().getCaption () + " - ";
	}

	/** The colour of this extractor instance. */
	public Color getColor () {return color;}

	/**
	 * Registers exclusive choices; the first key is set unless one of them already is.
	 */
	public void addRadioProperty (String[] keys) {
		radioGroups.add (keys.clone ());
		if (Collections.disjoint (setKeys, Arrays.asList (keys))) setKeys.add (keys[0]);
	}

	/** True if key is the set choice of its radio group. */
	public boolean isSet (String key) {return setKeys.contains (key);}

	/** Registers a double property with its default value, unless it is already there. */
	public void addDoubleProperty (String key, double value) {
		if (!doubleProperties.containsKey (key)) doubleProperties.put (key, value);
	}

	/** Throws NullPointerException for an unknown key. */
	public double getDoubleProperty (String key) {
		return doubleProperties.get (key);
	}

	/**
	 * Registers property under key for owner, unless one is already there. A key starting with
	 * "Shared." is shared by all the extractors: the first property registered is kept.
	 */
	public void addSpecificProperty (String key, Object owner, DESpecificProperty property) {
		Map<String, DESpecificProperty> map = propertiesFor (key, owner);
		if (!map.containsKey (key)) map.put (key, property);
	}

	/** The property under key for owner, or null. */
	public DESpecificProperty getSpecificProperty (String key, Object owner) {
		Map<String, DESpecificProperty> map = propertiesFor (key, owner);
		return map.get (key);
	}

	private Map<String, DESpecificProperty> propertiesFor (String key, Object owner) {
		if (key.startsWith (SHARED)) return sharedProperties;
		if (owner instanceof AbstractDataExtractor) return ((AbstractDataExtractor) owner).specificProperties;
		return specificProperties;
	}

}
