/*
 * Describes a bunch of trees already standing when a simulation starts: species, variety, variety
 * type, nursery, age and a diameter measured at a reference age. It turns these values into
 * initial and yearly dbh and height. A Gaussian draw from the model's random stream gives the
 * diameter at opt1_measureAge. That diameter's girth divided by opt1_measureAge becomes
 * opt1_slope, a linear girth gain per year, which getGrowingTimeDbh_cm applies to each new age. So
 * getInitialDbh_cm or getInitialHeight_m must run on an instance before its growing-time methods.
 * Height follows girth at 2.5 cm per mm, clamped between 1.3 m and the species maximum, and encode
 * and decode store the parameters as one colon-separated line.
 */
package beltevo.model.tree;

import beltevo.model.BeltevoModel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.util.BeltevoParser;
import beltevo.model.util.Tools;

import java.io.Serializable;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JPanel;

import jeeb.lib.util.Log;
import jeeb.lib.util.Namable;
import jeeb.lib.util.Translator;

public class BeltevoPreExistingTreeBunchOpt1 implements BeltevoTreeBunchInterface, Serializable, Namable {
	
	
	/// A reference to the model
	protected BeltevoModel model;

	protected BeltevoTreeSpecies species;
	/**
	 * Free-text labels; encode writes a blank value as "-" and turns spaces into "_", and decode
	 * reverses both.
	 */
	protected String userVariety;
	protected String userVarietyType;
	protected String nursery;
	/**
	 * Age of the bunch in years; the initial dbh scales the measured diameter by age /
	 * opt1_measureAge, and growingTimeInitialisation stores it as the trees' years since
	 * plantation.
	 */
	protected int age;
	
	/**
	 * Reference age at which the diameter mean and sigma below were measured; check requires all
	 * three opt1 values to be strictly positive.
	 */
	protected int opt1_measureAge;
	protected double opt1_diameterMean_mm;
	protected double opt1_diameterSigma_mm;
	
	/// This value is estimated a posteriori
	protected double opt1_slope;
	

	/**
	 * Leaves every field unset and skips check; checkPrototype uses it just to reach getPrototype.
	 */
	public BeltevoPreExistingTreeBunchOpt1() {
	}

	public BeltevoPreExistingTreeBunchOpt1(
			    BeltevoModel model,
				BeltevoTreeSpecies species, 
				String userVariety, 
				String varietyType,
				String nursery, 
				int age, 
				int opt1_measureAge, 
				double opt1_diameterMean_mm, 
				double opt1_diameterSigma_mm) throws Exception 
	{
		this.model = model;
		this.species = species;
		this.userVariety = userVariety;
		this.userVarietyType = varietyType;
		this.nursery = nursery;
		this.age = age;
		this.opt1_measureAge = opt1_measureAge;
		this.opt1_diameterMean_mm = opt1_diameterMean_mm;
		this.opt1_diameterSigma_mm = opt1_diameterSigma_mm;
		
		// Validates after all fields are set, so an invalid argument makes the constructor throw
		// instead of returning a partly valid bunch.
		check();
	}

	public BeltevoPreExistingTreeBunchOpt1(BeltevoModel model, String encodedString) throws Exception {
		this.model = model;
		// decode fills every other field from the string and runs check, so a malformed string
		// makes this constructor throw.
		this.decode(encodedString);
	}

	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#getCopy()
	 */
	public BeltevoTreeBunchInterface getCopy() throws Exception {
		// Goes through the validating constructor, so the copy can throw; opt1_slope is not
		// copied, so the copy must draw its own initial dbh before growing.
		return new BeltevoPreExistingTreeBunchOpt1(
				model,
				species,
				userVariety,
				userVarietyType,
				nursery,
				age,
                opt1_measureAge, 
                opt1_diameterMean_mm, 
                opt1_diameterSigma_mm);
	}


	public String getFormat() {
		return "BeltevoPreExistingTreeBunchOpt1(speciesId:userVariety:userVarietyType:nursery:age:measureAge:diameterMean_mm:diameterSigma_mm)";
	}
	
	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#getPrototype(BeltevoModel)
	 */
	public BeltevoPreExistingTreeBunchOpt1 getPrototype(BeltevoModel model) throws Exception {
		// Defaults come from the settings' specimen species; this instance's own fields are not
		// read.
		BeltevoTreeSpecies species = model.getSettings().getSpeciesSpecimen();
		String userVariety = species.getVariety();
		String varietyType =  species.getVarietyType();
		String nursery = "";
		int age = 4;
		int opt1_measureAge = 7;
		double opt1_diameterMean_mm = 72.0;
		double opt1_diameterSigma_mm = 15.0;
		return new BeltevoPreExistingTreeBunchOpt1(
				model,
				species,
				userVariety,				
				varietyType,
				nursery,
				age,
				opt1_measureAge,
				opt1_diameterMean_mm,
				opt1_diameterSigma_mm);
	}

	
	/// TODO: revoir le Locale E en F etc
	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#encode()
	 */
	public String encode() {
		// StringTokenizer in decode drops empty tokens, so a blank string is written as "-" to
		// keep the eight fields in place. Example: species id 3, variety "Red Oak", empty type and
		// nursery give BeltevoPreExistingTreeBunchOpt1(3:Red_Oak:-:-:4:7:72.0:15.0).
		String var = (userVariety.trim().equals(""))? "-" : userVariety;
		String typ = (userVarietyType.trim().equals(""))? "-" : userVarietyType;
		String nur = (nursery.trim().equals(""))? "-" : nursery;
		var = var.replaceAll(" ","_");
		typ = typ.replaceAll(" ","_");
		nur = nur.replaceAll(" ","_");
		
		String optionalPart = "";
		optionalPart = ":" + opt1_measureAge + ":" + opt1_diameterMean_mm + ":" + opt1_diameterSigma_mm;

		///TODO check that Locale is not a problem in encoding
		return "BeltevoPreExistingTreeBunchOpt1(" 
				+ species.getId() + ":" 
				+ var + ":"
				+ typ + ":"
				+ nur + ":" 
				+ age 
				+ optionalPart
				+ ")";
	}
	
	
	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#decode(java.lang.String)
	 */
	public BeltevoPreExistingTreeBunchOpt1 decode(String encodedString) throws Exception {

		String fieldName = "";

		try {
			// Strips the class-name prefix and everything from the last ')' on, leaving the
			// colon-separated fields in the order encode writes them.
			String s = encodedString.replace("BeltevoPreExistingTreeBunchOpt1(", "");
			s = s.trim();
			s = s.substring(0, s.lastIndexOf(")"));
			s = s.trim();
			StringTokenizer st = new StringTokenizer(s, ":");

			fieldName = "speciesId";
			int speciesId = Integer.parseInt(st.nextToken().trim());
			// A null species from the settings is not rejected here but by check at the end.
			this.species = model.getSettings().getTreeSpecies(speciesId);
			
			fieldName = "userVariety";
			this.userVariety = st.nextToken().trim();
			// Reverses encode: "-" means empty, then each "_" becomes a space, so an underscore
			// that was in the original value comes back as a space.
			if (userVariety.equals("-")) this.userVariety = "";
			
			fieldName = "userVarietyType";
			this.userVarietyType = st.nextToken().trim();
			if (userVarietyType.equals("-")) this.userVarietyType = "";
			
			fieldName = "nursery";
			this.nursery = st.nextToken().trim();
			if (nursery.equals("-")) this.nursery = "";
			
			userVariety = userVariety.replaceAll("_"," ");
			userVarietyType = userVarietyType.replaceAll("_"," ");
			nursery = nursery.replaceAll("_"," ");
			
			BeltevoParser parser = new BeltevoParser();
			fieldName = "age";
			// A missing token makes nextToken throw NoSuchElementException, which the catch below
			// reports like any parse error.
			this.age = parser.parseInt("age", st.nextToken().trim());

			fieldName = "opt1_measureAge";
			this.opt1_measureAge = parser.parseInt("opt1_measureAge", st.nextToken().trim());

			fieldName = "opt1_diameterMean_mm";
			this.opt1_diameterMean_mm = parser.parseDouble("opt1_diameterMean_mm", st.nextToken().trim());

			fieldName = "opt1_diameterSigma_mm";
			this.opt1_diameterSigma_mm = parser.parseDouble("opt1_diameterSigma_mm", st.nextToken().trim());

			check();
			
			return this;
			
		} catch (Exception e) {
			// Every failure, including one from check, is logged and rethrown with the offending
			// line, the expected format and the original cause.
			Log.println(Log.ERROR, "BeltevoPreExistingTreeBunchOpt1.decode()", "Error in decode ()", e);
			throw new Exception("BeltevoPreExistingTreeBunchOpt1: could not parse this encodedLine: " 
					+ encodedString 
					+ " expectedFormat: "
					+ getFormat(),
					e);
		}
	}

	
	public void checkPrototype(BeltevoModel model) throws Exception {
		try {
			// Encodes the default bunch, then decodes and re-encodes it twice; the three printed
			// strings match when encode and decode invert each other. Errors are only logged and
			// never reach the caller.
			BeltevoPreExistingTreeBunchOpt1 prototype = new BeltevoPreExistingTreeBunchOpt1().getPrototype(model);
			String s1 = prototype.encode();
			
			BeltevoPreExistingTreeBunchOpt1 b2 = new BeltevoPreExistingTreeBunchOpt1(model, s1);
			
			String s2 = b2.encode();
			
			BeltevoPreExistingTreeBunchOpt1 b3 = new BeltevoPreExistingTreeBunchOpt1(model, s2);
			String s3 = b3.encode();

			System.out.println("[BeltevoPreExistingTreeBunchOpt1] Checking prototype, encoding and decoding...");
			System.out.println("[BeltevoPreExistingTreeBunchOpt1] prototype: " + s1);
			System.out.println("[BeltevoPreExistingTreeBunchOpt1]        s2: " + s2);
			System.out.println("[BeltevoPreExistingTreeBunchOpt1]        s3: " + s3);
		} catch (Exception e) {
			Log.println(Log.ERROR, "BeltevoPreExistingTreeBunchOpt1.checkPrototype()", "Error in prototype", e);
		}
	}

	protected void check() throws Exception {
		// Only species and the four numeric fields are checked; the variety, type and nursery
		// strings may be empty.
		if (species == null) throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")+ ": species: " + species));
		if (age <= 0) throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")+ ": age: " + age + " must be positive"));
		if (opt1_measureAge <= 0) throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")+ ": opt1_measureAge: " + opt1_measureAge + " must be positive"));
		if (opt1_diameterMean_mm <= 0) throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")+ ": diameterMean_mm: " + opt1_diameterMean_mm + " must be positive"));
		if (opt1_diameterSigma_mm <= 0) throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongValue")+ ": diameterSigma_mm: " + opt1_diameterSigma_mm + " must be positive"));
	}

	
	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#getInitialDbh_cm()
	 */
	public double getInitialDbh_cm(BeltevoTreeSpecies species, int age, double height) 
	{
		// Each call takes Gaussian draws from the model's shared random stream, so changing how
		// often this runs shifts every later draw.
		Random random = model.getRandom();

		double dbh = 0;		/// by default

		/// Init dbh: use a gaussian distribution
		double d_mm = -1;
		int security = 1000;
		int k = 0;
		while (d_mm <= 0 && ++k < security) d_mm = random.nextGaussian() * opt1_diameterSigma_mm  + opt1_diameterMean_mm;
		
		double girth_mm = d_mm * Math.PI;		
		// Girth grows linearly from zero at age 0 to the measured girth at opt1_measureAge.
		// Example: d_mm 72 and measureAge 7 give girth 226.19 mm and slope 32.31 mm/year. Age 4
		// then gives 129.25 mm, which is 12.925 cm, for a dbh of 4.114 cm.
		this.opt1_slope = girth_mm / opt1_measureAge;
		// Uses the age argument, which shadows the field.
		double newGirth_mm = age * opt1_slope;
		
		double newGirth_cm = newGirth_mm / 10;
		
		dbh = newGirth_cm / Math.PI;
				
		return dbh;
	}
	

	
	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#getInitialHeight_m()
	 */
	public double getInitialHeight_m() {
		// Age 0 returns a fixed 0.8 m without drawing, so opt1_slope keeps its previous value.
		if (age == 0) return 0.8;

		model.getRandom();
		double height_m = 0;

		/**
		 * To keep the same seed submission the first getDbh_cm has to be called.
		 */
		double dbh_cm = getInitialDbh_cm(species, age, height_m);
		// The dbh draw just above also resets opt1_slope, so each call picks a new diameter that
		// drives the bunch's later growth.
		double newGirth_mm = Tools.toGirth_mm(dbh_cm);
			
		// 2.5 cm of height per mm of girth: 129.25 mm gives 323.1 cm, or 3.23 m, and any girth
		// under 52 mm ends at the 1.3 m floor.
		double h_cm = 2.5 * newGirth_mm;

		height_m = h_cm / 100.0;
  	  	height_m = Math.max(height_m, 1.3);
  	  	height_m = Math.min(height_m, species.heightMax);

		return height_m;
	}

	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#growingTimeInitialisation(beltevo.model.tree.BeltevoTree)
	 */
	public void growingTimeInitialisation(BeltevoTree tree, Random random) {
		// Trees are set up as if planted at age 0 with height 0, with age years already elapsed
		// since.
		tree.setAgeAtPlantationTime(0);
		tree.setHeightAtPlantationTime(0);
		tree.setNumberOfYearsSincePlantation(age);

		double dbh_cm = tree.getDbh();
		double dbh_mm = dbh_cm * 10;
  	  	double girth_mm = dbh_mm * Math.PI;
	}
	
	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#getGrowingTimeDbh_cm(beltevo.model.tree.BeltevoTree)
	 */
	public  double getGrowingTimeDbh_cm(BeltevoTree refTreeWithNewAge) {
		double newDbh_cm;

		int newAge = refTreeWithNewAge.getAge();
		refTreeWithNewAge.getNumberOfYearsSincePlantation();
		refTreeWithNewAge.getDbh();
		
		// Once girth reaches the logging girth, dbh stays at its current value.
		if (refTreeWithNewAge.getGirth_mm() >=  refTreeWithNewAge.getLoggingGirth())	
		{
			newDbh_cm = refTreeWithNewAge.getDbh();
			return newDbh_cm;
		}
		
		
		// Girth is the tree's age times opt1_slope from the last initial draw: slope 32.31 at age
		// 5 gives 161.6 mm. Before any draw the slope is 0, so girth is 0.
		double newGirth_mm = newAge * opt1_slope;
		
		newDbh_cm = Tools.toDiameter_cm(newGirth_mm);
		
		return newDbh_cm;
	}

	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#getGrowingTimeHeight_m(beltevo.model.tree.BeltevoTree)
	 */
	public double getGrowingTimeHeight_m(BeltevoTree refTreeWithNewAgeAndNewDbh) {

		refTreeWithNewAgeAndNewDbh.getAge();
		refTreeWithNewAgeAndNewDbh.getNumberOfYearsSincePlantation();
		double newDbh_cm = refTreeWithNewAgeAndNewDbh.getDbh();
		
		// At or beyond the logging girth, height stays at its current value, matching the dbh
		// rule.
		if (refTreeWithNewAgeAndNewDbh.getGirth_mm() >=  refTreeWithNewAgeAndNewDbh.getLoggingGirth()) return refTreeWithNewAgeAndNewDbh.getHeight();

		double girth_mm = Tools.toGirth_mm(newDbh_cm);
		// Same rule and clamps as getInitialHeight_m, here driven by the tree's new dbh.
		double newHeight_m = 2.5 * girth_mm / 100.0;
		newHeight_m = Math.max(newHeight_m, 1.3);
		newHeight_m = Math.min(newHeight_m, species.heightMax);
		
		return newHeight_m;
	}
	


	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#getName()
	 */
	 public String getName() {
		
		return Translator.swap("BeltevoPreExistingTreeBunchOpt1.name");
	}

	/*====================================================================
	 * Description
	 *====================================================================*/
	 /**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#getDescription()
	 */
	 public String getDescription() {
		
		return Translator.swap("BeltevoPreExistingTreeBunchOpt1.description");
	}

	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#getSpecies()
	 */
	public BeltevoTreeSpecies getSpecies() {
		return species;
	}

	
	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#getUserVariety()
	 */
	public String getUserVariety() {
		return userVariety;
	}

	
	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#getUserVarietyType()
	 */
	public String getUserVarietyType() {
		return userVarietyType;
	}

	
	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#getNursery()
	 */
	public String getNursery() {
		return nursery;
	}

	
	/**
	 * @see beltevo.model.tree.BeltevoTreeBunchInterface#getAge()
	 */
	public int getAge() {
		return age;
	}
	

	public String getCategory() {
		return "BELTEVO_CATEGORY_PRE_EXISTING_TREE";
	}

	
	/**
	 * @return Returns the opt1_measureAge.
	 */
	public int getOpt1_measureAge() {
		return opt1_measureAge;
	}

	
	/**
	 * @return Returns the opt1_diameterMean_mm.
	 */
	public double getOpt1_diameterMean_mm() {
		return opt1_diameterMean_mm;
	}

	
	/**
	 * @return Returns the opt1_diameterSigma_mm.
	 */
	public double getOpt1_diameterSigma_mm() {
		return opt1_diameterSigma_mm;
	}

	/**
	 * @return Returns the model.
	 */
	public BeltevoModel getModel() {
		return model;
	}

	public JPanel getConfigPanel(BeltevoConfigPanelListener configPanelListener) {
		// The returned panel writes its edits straight into this instance.
		return new BeltevoPreExistingTreeBunchOpt1Selector(this, configPanelListener);
	}
	
	public String toString() {
		// Returns the encoded line, so logs show the same text that decode reads.
		return this.encode();
	}


}
