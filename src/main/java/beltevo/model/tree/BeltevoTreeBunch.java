/*
 * Describes a batch of trees by species, variety, variety type, nursery, age in years, quality
 * category and a height range in metres, and converts it to and from one colon-separated text
 * line. Both the field constructor and decode end in check(), so a bunch built by either has
 * passed validation. getInitialHeight_m draws a starting height from the range with the model's
 * random generator. growingTimeInitialisation draws one growth curve into the private fields at
 * the end of the class, and getGrowingTimeDbh_cm and getGrowingTimeHeight_m read that curve, so it
 * must be called first. Each later call replaces the curve used by all further growth queries on
 * this bunch.
 */
package beltevo.model.tree;

import beltevo.model.BeltevoModel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.util.Tools;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JPanel;

import jeeb.lib.util.AmapTools;
import jeeb.lib.util.Log;
import jeeb.lib.util.Namable;
import jeeb.lib.util.Translator;

public class BeltevoTreeBunch implements BeltevoTreeBunchInterface,Serializable, Namable {
	
	public static final String BELTEVO_CATEGORY_TOP = "BELTEVO_CATEGORY_TOP";
	public static final String BELTEVO_CATEGORY_MEDIUM_OR_LOW = "BELTEVO_CATEGORY_MEDIUM_OR_LOW";
	public static final String BELTEVO_CATEGORY_MIXED = "BELTEVO_CATEGORY_MIXED";
	public static final String BELTEVO_CATEGORY_NOT_DEFINED = "BELTEVO_CATEGORY_NOT_DEFINED";
	/**
	 * Kept in insertion order, so check() lists the categories in the order declared above when it
	 * rejects one.
	 */
	protected static Set<String> knownCategories;
	
	static {
		knownCategories = new LinkedHashSet<String>();
		knownCategories.add(BELTEVO_CATEGORY_TOP);
		knownCategories.add(BELTEVO_CATEGORY_MEDIUM_OR_LOW);
		knownCategories.add(BELTEVO_CATEGORY_MIXED);
		knownCategories.add(BELTEVO_CATEGORY_NOT_DEFINED);
	}

	
	protected BeltevoModel model;
	protected BeltevoTreeSpecies species;
	protected String userVariety;
	protected String userVarietyType;
	protected String nursery;
	protected int age; // unit is one year
	// category indicates the silvicultural quality of the bunch.
	protected String category;
	/**
	 * check() requires 0 <= minHeight_m <= maxHeight_m <= species.heightMax; equal bounds are
	 * accepted.
	 */
	protected double minHeight_m;
	protected double maxHeight_m;
	
	/**
	 * Leaves every field unset; checkPrototype uses it only as a receiver for getPrototype.
	 * encode() on such an instance would throw, because it calls trim() on null strings.
	 */
	public BeltevoTreeBunch() {
		super();
	}
	
	/**
	 * Stores the arguments as given and then validates them, so a bunch with invalid values is
	 * never returned.
	 */
	public BeltevoTreeBunch(BeltevoModel model, BeltevoTreeSpecies species, String userVariety,
			String userVarietyType, String nursery, int age,
			String category, double minHeight_m, double maxHeight_m) throws Exception {
		super();
		this.model = model;
		this.species = species;
		this.userVariety = userVariety;
		this.userVarietyType = userVarietyType;
		this.nursery = nursery;
		this.age = age;
		this.category = category;
		this.minHeight_m = minHeight_m;
		this.maxHeight_m = maxHeight_m;
		check();
	}
	
	/**
	 * The model must be set before decode, because decode resolves the species id through the
	 * model's settings.
	 */
	public BeltevoTreeBunch(BeltevoModel model, String encodedString) throws Exception {
		this.model = model;
		decode(encodedString);
	}
	
	/**
	 * Goes through the validating constructor and shares the same species object; the growth-curve
	 * fields are not copied and stay at their defaults in the copy.
	 */
	@Override
	public BeltevoTreeBunchInterface getCopy() throws Exception {
		return new BeltevoTreeBunch(this.model, this.species, this.userVariety,
				this.userVarietyType, this.nursery, this.age,
				this.category, this.minHeight_m, this.maxHeight_m);
	}

	public String getFormat()
	{
		return "BeltevoTreeBunch(speciesId:userVariety:userVarietyType:nursery:age:category:minHeight_m:maxHeight_m)";
	}
	
	/**
	 * Ignores the receiver's own fields and builds a default bunch: specimen species, age 1, top
	 * category, heights 0.8 to 1.2 m.
	 */
	@Override
	public BeltevoTreeBunch getPrototype(BeltevoModel model) throws Exception
	{
		BeltevoTreeSpecies species = BeltevoTreeSpecies.getSpecimen();
		String userVariety = species.getVariety();
		String varietyType = species.getVarietyType();
		String nursery = "";
		int age = 1;
		String category = BeltevoTreeBunch.BELTEVO_CATEGORY_TOP;
		double minHeight_m = 0.8;
		double maxHeight_m = 1.2;
		return new BeltevoTreeBunch( model, species, userVariety, varietyType, nursery, age,
				category, minHeight_m, maxHeight_m );
	}
	
	/**
	 * Blank strings become "-" and spaces become "_", so each of the eight fields is a non-empty
	 * token without spaces. For example, nursery "" is written as "-", and variety "Big Leaf" is
	 * written as "Big_Leaf".
	 */
	@Override
	public String encode() {
		String var = userVariety.trim().equals("") ? "-" : userVariety;
		String typ = userVarietyType.trim().equals("") ? "-" : userVarietyType;
		String nur = nursery.trim().equals("") ? "-" : nursery;
		var = var.replaceAll(" ", "_");
		typ = typ.replaceAll(" ", "_");
		nur = nur.replaceAll(" ", "_");
		return "BeltevoTreeBunch(" +
			species.getId() +
			":" + var +
			":" + typ +
			":" + nur +
			":" + age +
			":" + category +
			":" + minHeight_m +
			":" + maxHeight_m +
			")";
	}

	@Override
	public BeltevoTreeBunch decode(final String encodedString) throws Exception {
		
		// Updated before each field is parsed, so the error message names the field that failed.
		String fieldName = "";
		try {
			// Clean the incomming encoded string to minimize the risk of parsing error
			String s = encodedString.replace("BeltevoTreeBunch(","");
			// Everything from the last ")" onward is dropped.
			s = s.substring(0,s.lastIndexOf(")"));
			s = s.trim();
			// StringTokenizer skips empty tokens, which is why encode writes "-" for blank fields;
			// without it the later fields would shift by one. A missing token raises an exception,
			// which the catch below reports.
			StringTokenizer st = new StringTokenizer(s,":");
			
			fieldName = "speciesId";
			final int speciesId = Integer.parseInt(st.nextToken().trim());
			// If the id resolves to no species, check() rejects the bunch below.
			species = model.getSettings().getTreeSpecies(speciesId);
			
			fieldName = "userVariety";
			userVariety = st.nextToken().trim();
			if (userVariety.equals("-")) userVariety = "";
			
			fieldName = "userVarietyType";
			userVarietyType = st.nextToken().trim();
			if (userVarietyType.equals("-")) userVarietyType = "";
			
			fieldName = "nursery";
			nursery = st.nextToken().trim();
			if (nursery.equals("-")) nursery = "";

			// Runs after the "-" tests, so a field encoded as "-" decodes to "" and not to a
			// space.
			userVariety = userVariety.replaceAll("_", " ");
			userVarietyType = userVarietyType.replaceAll("_", " ");
			nursery = nursery.replaceAll("_", " ");
			
			fieldName = "age";
			age = Integer.parseInt(st.nextToken().trim());
			
			fieldName = "category";
			category = st.nextToken().trim();
			
			fieldName = "minHeight_m";
			minHeight_m = Double.parseDouble(st.nextToken().trim());
			fieldName = "maxHeight_m";
			maxHeight_m = Double.parseDouble(st.nextToken().trim());
			
			// Validation errors are also caught below and rethrown together with the field being
			// parsed, which is then the last one, maxHeight_m.
			check();
			return this;
		}
		catch (Exception e) {
			Log.println( Log.ERROR, "BeltevoTreeBunch.decode()", "Error in decode ()", e );
			throw new Exception("BeltevoTreeBunch: could not parse this encodedLine: " +
					encodedString + ", error on " + fieldName + ", expectedFormat: " +
					getFormat(), e);
		}
	}
	
	/**
	 * Runs encode, decode, encode, decode, encode on the prototype and prints the three strings so
	 * they can be compared by eye. Any error is only logged, not rethrown.
	 */
	public void checkPrototype(BeltevoModel model) throws Exception
	{
		try {
			BeltevoTreeBunch prototype = (new BeltevoTreeBunch()).getPrototype(model);
			String s1 = prototype.encode();
			BeltevoTreeBunch b2 = new BeltevoTreeBunch(model,s1);
			String s2 = b2.encode();
			BeltevoTreeBunch b3 = new BeltevoTreeBunch(model,s2);
			String s3 = b3.encode();
			System.out.println("[BeltevoTreeBunch] Checking prototype, encoding and decoding...");
			System.out.println("[BeltevoTreeBunch] prototype: " + s1);
			System.out.println("[BeltevoTreeBunch]        s2: " + s2);
			System.out.println("[BeltevoTreeBunch]        s3: " + s3);
		}
		catch (Exception e) {
			Log.println( Log.ERROR, "BeltevoTreeBunch.checkPrototype()", "Error in prototype", e );
		}
	}
	
	/**
	 * Checks in this order: species present, age >= 0, known category, non-negative heights, min
	 * <= max, both heights <= species.heightMax, and seedlings of age 3 or less no taller than 3
	 * m. For example, age 2 with maxHeight_m 3.5 is rejected by the last rule.
	 */
	protected void check() throws Exception {
		if (species == null) {
			throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue") +
					": species: " + species));
		}
		if (age < 0) {
			throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue") +
					": age: " + age + " must be zero or positive"));
		}
		if (!correctCategory( category )) {
			throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue") +
					" category: " + category + ", should be in: " +
					AmapTools.toString(knownCategories)));
		}
		if (minHeight_m < 0) {
			throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue") +
					": minHeight_m: " + minHeight_m + " must be zero or positive"));
		}
			
		if (maxHeight_m < 0) {
			throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue") +
					": maxHeight_m: " + maxHeight_m + " must be positive"));
		}
			
		if (minHeight_m > maxHeight_m) {
			throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue") +
					": minHeight_m / maxHeight_m: " + minHeight_m + " / " + maxHeight_m +
					" minHeight_m must be lower than maxHeight_m"));
		}
			
		if (minHeight_m > species.heightMax) {
			throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue") +
					": minHeight_m: " + minHeight_m + " minHeight_m must be lower than species max height: " +
					species.heightMax));
		}
		
		if (maxHeight_m > species.heightMax) {
			throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue") +
					": maxHeight_m: " + maxHeight_m + " maxHeight_m must be lower than species max height: " +
					species.heightMax));
		}
			
		if (age <= 3 && maxHeight_m > 3) {
			throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue") +
					": " + Translator.swap("BeltevoTreeBunch.seedlingsWithAgeLowerThan3ShouldNotHaveAHeightGreaterThan3m") +
					" : " + maxHeight_m));
		}

	}
	
	@Override
	public double getInitialDbh_cm( BeltevoTreeSpecies species, int age, double height ) {
		// TODO: I have no real method to compute a plausible dbh from species, age and height of a new tree.
		// For now, I just set the initial dbh to :
		// 0.0cm if its height is below 1.3m
		// 1.0cm if its height is above 1.3m
		// I believe that for seedlings, this is not so wrong
		double dbh = 0.0;
		if (height < 1.3)
			dbh = 0.0;
		else
			dbh = 1.0;
		return dbh;
	}
	
	
	/**
	 * Uniform draw in [min, max). For example, min 0.8, max 1.2 and nextDouble 0.5 give 0.8 + 0.5
	 * * 0.4 = 1.0 m, which is then capped at the species maximum.
	 */
	@Override
	public double getInitialHeight_m() {
		// set the height from the input of user: a random height inside the lower /upper bound
		Random random = model.getRandom();
		double range = maxHeight_m - minHeight_m;
		double height_m = minHeight_m + random.nextDouble()*range;
		height_m = Math.min( height_m, species.heightMax );
		return height_m;
	}
		
	@Override
	public void growingTimeInitialisation(BeltevoTree tree, Random random) {
	    this.random = random;
        this.girth0 = Tools.toGirth_mm(tree.getDbh());
        this.height0_cm = tree.getHeight()*100;
        tree.setAgeAtPlantationTime(tree.getAge());
        tree.setHeightAtPlantationTime(tree.getHeight());
        tree.setNumberOfYearsSincePlantation(0);
	    // initialize the slope of girth
	    double growthModulator = species.getGrowthModulator();
	    // Normal draw around the mean slope; both the mean and the spread are scaled by the
	    // species growth modulator.
	    girthSlopeAfter5Years = growthModulator*species.girthSlopeMean + (random.nextGaussian()*growthModulator*species.girthSlopeSD);
	    // initialize the girth at year 5
	    girthAtYear5 = growthModulator*species.girth5Alpha + species.girth5Beta*girthSlopeAfter5Years + (random.nextGaussian()*species.girth5SD);
        // in fact, for seedlings, I impose that the girth has a constant slope between plantation and year 5
        girthSlopeUnder5Years = (girthAtYear5-girth0)/5.0;
        // Caps the early slope at the later one. For example, girth0 0, slope after 10 and
        // girthAtYear5 80 give 16 > 10, so girthAtYear5 becomes 50 and the early slope 10.
        if (girthSlopeUnder5Years > girthSlopeAfter5Years) {
            girthAtYear5 = girth0 + 5*girthSlopeAfter5Years;
            girthSlopeUnder5Years = (girthAtYear5-girth0)/5.0;
        }
	    // initialize girth at year 10
        girthAtYear10 = girthAtYear5 + 5.0*girthSlopeAfter5Years;
        // initialize the height at 5 and 10 years
        heightAtYear5_cm = species.height5a * girthAtYear5 + species.height5b;
        heightAtYear10_cm = species.height10a * girthAtYear10 + species.height10b;
        // I assume that the height increases between plantation and year 5 according to a constant slope
       	heightSlopeUnder5Years = (heightAtYear5_cm-height0_cm)/5;
 
	}
	
	@Override
	public double getGrowingTimeDbh_cm(BeltevoTree refTreeWithNewAge) {
	    // Note: the initialisation of fields girth0, girthSlopeAfter5Years, etc is done in growingTimeInitialisation()
	    // that is called only once.
	    refTreeWithNewAge.getAge();
	    int numberOfYearsSincePlantation = refTreeWithNewAge.getNumberOfYearsSincePlantation();
	    refTreeWithNewAge.getDbh();
	    // Once girth reaches the logging girth, the tree's current dbh is returned unchanged, so
	    // diameter growth stops.
	    if (refTreeWithNewAge.getGirth_mm()>=refTreeWithNewAge.getLoggingGirth()) {
	        return refTreeWithNewAge.getDbh();
	    }
	    double newGirth_mm = 0;
        // Piecewise linear in years since plantation. For example, with girth0 20, girthAtYear5 70
        // and a later slope of 12, year 3 gives 20 + 3 * 10 = 50 mm and year 7 gives 70 + 2 * 12 =
        // 94 mm.
        if (numberOfYearsSincePlantation < 5) {
            newGirth_mm = girth0 + numberOfYearsSincePlantation * girthSlopeUnder5Years;
        }
        else {
            double nYears = (numberOfYearsSincePlantation - 5);
            newGirth_mm = girthAtYear5 + nYears * girthSlopeAfter5Years;
        }
	    return Tools.toDiameter_cm(newGirth_mm);
	}

	@Override
	public double getGrowingTimeHeight_m(BeltevoTree refTreeWithNewAgeAndNewDbh) {
	    refTreeWithNewAgeAndNewDbh.getAge();
        int numberOfYearsSincePlantation = refTreeWithNewAgeAndNewDbh.getNumberOfYearsSincePlantation();
        // Girth is taken from the dbh already computed for this year, so getGrowingTimeDbh_cm is
        // expected to run before this method.
        double newGirth_mm = Tools.toGirth_mm(refTreeWithNewAgeAndNewDbh.getDbh());
        if (refTreeWithNewAgeAndNewDbh.getGirth_mm()>=refTreeWithNewAgeAndNewDbh.getLoggingGirth()) {
            return refTreeWithNewAgeAndNewDbh.getHeight();
        }
        double newHeight_m = 0;
        if (numberOfYearsSincePlantation < 5) {
            double newHeight_cm = height0_cm + numberOfYearsSincePlantation*heightSlopeUnder5Years;
            newHeight_m = newHeight_cm/100;
        }
        else if (numberOfYearsSincePlantation < 10) {
            double newHeight_cm = heightAtYear5_cm+(numberOfYearsSincePlantation-5)*(heightAtYear10_cm-heightAtYear5_cm)/5;
            newHeight_m = newHeight_cm/100;
        }
        else {
            // from year 10 to max
            double newHeight_cm = species.height10a*(newGirth_mm-girthAtYear10)+heightAtYear10_cm;
            newHeight_m = newHeight_cm/100;
        }
        // The result never exceeds the species maximum height, whichever segment produced it.
        newHeight_m = Math.min( newHeight_m, species.heightMax );
        return newHeight_m;
	}
	
	public String getName() {
		return Translator.swap("BeltevoTreeBunch.name");
	}
	
	public String getDescription() {
		return Translator.swap("BeltevoTreeBunch.description");
	}
	
	/**
	 * Null gives false; any other value must equal one of the four constants exactly, with case
	 * counting.
	 */
	public boolean correctCategory( String candidateCategory )
	{
		if( candidateCategory==null ) return false;
		return knownCategories.contains(candidateCategory);
	}
	
	@Override
	public BeltevoTreeSpecies getSpecies() {
		return species;
	}
	
	@Override
	public String getUserVariety() {
		return userVariety;
	}

	@Override
	public String getUserVarietyType() {
		return userVarietyType;
	}

	@Override
	public String getNursery() {
		return nursery;
	}

	@Override
	public int getAge() {
		return age;
	}

	public String getCategory() {
		return category;
	}

	public double getMinHeight_m() {
		return minHeight_m;
	}

	public double getMaxHeight_m() {
		return maxHeight_m;
	}

	public BeltevoModel getModel() {
        return model;
    }

    @Override
	public JPanel getConfigPanel(BeltevoConfigPanelListener configPanelListener) {
		return new BeltevoTreeBunchSelector(this, configPanelListener);
	}
	
	/**
	 * Returns the encoded line, so printed or logged bunches can be read back by decode.
	 */
	@Override
	public String toString(){
		return encode();
	}

	/**
	 * Growth-curve state written by growingTimeInitialisation; it stays at Java defaults (null and
	 * zero) until that call. Girths are in mm and heights in cm.
	 */
	private Random random;
    private double girth0;
    private double height0_cm;
    private double girthSlopeAfter5Years;
    private double girthSlopeUnder5Years;
    private double girthAtYear5;
    private double girthAtYear10;
    private double heightAtYear5_cm;
    private double heightAtYear10_cm;
    private double heightSlopeUnder5Years;
}
