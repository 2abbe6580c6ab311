package beltevo.model.tree;

import java.awt.Color;
import java.io.Serializable;

/**
 * One record of the tree species file: names, colour and the coefficients of the growth curves
 * used by the tree bunches. Girths are in mm, heights in m (height5 and height10 give cm).
 */
public class BeltevoTreeSpecies implements Comparable<BeltevoTreeSpecies>, Serializable {

	/**
	 * The default species for prototypes, set by the species loader with the first species loaded.
	 */
	private static BeltevoTreeSpecies specimen;

	private int id;
	private String name;
	private String latinName;
	private String frenchName;
	private String variety;
	private String varietyType;
	private Color color;
	private double growthModulator;
	/** Girth in mm at which a tree stops growing (it is ready for logging) */
	private double loggingGirth;

	/** Maximum height in m */
	public double heightMax;
	/** Girth slope after year 5 (mm/year): mean and standard deviation */
	public double girthSlopeMean;
	public double girthSlopeSD;
	/** Girth at year 5 (mm) = alpha + beta * slope + N(0, SD) */
	public double girth5Alpha;
	public double girth5Beta;
	public double girth5SD;
	/** Height at year 5 (cm) = a * girth5_mm + b */
	public double height5a;
	public double height5b;
	/** Height at year 10 (cm) = a * girth10_mm + b */
	public double height10a;
	public double height10b;

	public BeltevoTreeSpecies (int id, String name, String latinName, String frenchName, String variety,
			String varietyType, Color color, double growthModulator, double heightMax, double loggingGirth,
			double girthSlopeMean, double girthSlopeSD, double girth5Alpha, double girth5Beta, double girth5SD,
			double height5a, double height5b, double height10a, double height10b) {
		this.id = id;
		this.name = name;
		this.latinName = latinName;
		this.frenchName = frenchName;
		this.variety = variety;
		this.varietyType = varietyType;
		this.color = color;
		this.growthModulator = growthModulator;
		this.heightMax = heightMax;
		this.loggingGirth = loggingGirth;
		this.girthSlopeMean = girthSlopeMean;
		this.girthSlopeSD = girthSlopeSD;
		this.girth5Alpha = girth5Alpha;
		this.girth5Beta = girth5Beta;
		this.girth5SD = girth5SD;
		this.height5a = height5a;
		this.height5b = height5b;
		this.height10a = height10a;
		this.height10b = height10b;
	}

	public static void setSpecimen (BeltevoTreeSpecies species) {
		specimen = species;
	}

	public static BeltevoTreeSpecies getSpecimen () throws Exception {
		if (specimen == null)
			throw new Exception ("BeltevoTreeSpecies.getSpecimen (): no species loaded yet, no specimen available");
		return specimen;
	}

	public int getId () {return id;}
	public String getName () {return name;}
	public String getLatinName () {return latinName;}
	public String getFrenchName () {return frenchName;}
	public String getVariety () {return variety;}
	public String getVarietyType () {return varietyType;}
	public Color getColor () {return color;}
	public double getGrowthModulator () {return growthModulator;}
	public double getLoggingGirth () {return loggingGirth;}

	/**
	 * Sorted by the text shown in combos, then by id, so two species never compare equal.
	 */
	@Override
	public int compareTo (BeltevoTreeSpecies o) {
		int c = toString ().compareTo (o.toString ());
		return c != 0 ? c : Integer.compare (id, o.id);
	}

	/**
	 * Shown in the species combos, e.g. "Walnut (Franquette)", or "Walnut" without variety.
	 */
	@Override
	public String toString () {
		if (variety == null || variety.trim ().length () == 0)
			return name;
		return name + " (" + variety + ")";
	}

}
