package beltevo.model.tree;

import alvivia.defaulttype.Tree;

import beltevo.model.BeltevoScene;
import beltevo.model.position.BeltevoPosition;
import beltevo.model.util.Tools;
import beltevo.sketch.Shifter;

import java.awt.Color;
import java.util.Random;

/**
 * A tree planted on a line of a parcel. It grows one year at a time through its own copy of the
 * tree bunch it was planted from: the bunch holds the tree's growth curve.
 */
public class BeltevoTree extends Tree {

	/**
	 * Open-grown crowns are about 0.25 m wide per cm of dbh, so the radius is dbh_cm / 8 m.
	 */
	private static final double CROWN_RADIUS_M_PER_DBH_CM = 0.25 / 2;

	private int idInParcel;
	private BeltevoTreeSpecies species;
	/** This tree's own copy of the bunch, keeping its growth curve */
	private BeltevoTreeBunchInterface bunch;
	private BeltevoPosition userPosition;

	private int ageAtPlantationTime;
	private double heightAtPlantationTime;	// m
	private int numberOfYearsSincePlantation;
	private double minDistanceToParcelBorder;	// m
	private double loggingGirth;	// mm

	/**
	 * A height_m or dbh_cm of -1 is drawn from this tree's copy of the bunch: first the height,
	 * then the dbh from that height. The bunch then initialises the growing time of the tree.
	 */
	public BeltevoTree (int id, BeltevoScene scene, BeltevoTreeSpecies species, BeltevoTreeBunchInterface bunch,
			int age, double height_m, double dbh_cm, double x, double y, double z, Random random,
			BeltevoPosition userPosition) throws Exception {
		super (id, scene, age, height_m, dbh_cm, x, y, z);
		this.species = species;
		this.bunch = bunch.getCopy ();
		this.userPosition = userPosition;
		this.loggingGirth = species.getLoggingGirth ();

		if (height_m == -1)
			height = this.bunch.getInitialHeight_m ();
		if (dbh_cm == -1)
			dbh = this.bunch.getInitialDbh_cm (species, age, height);

		this.bunch.growingTimeInitialisation (this, random);
	}

	/**
	 * One year of growth: the bunch computes the dbh of a copy one year older, then the height of
	 * that copy with its new dbh.
	 */
	public void processGrowth () {
		BeltevoTree ref = clone ();
		ref.age = age + 1;
		ref.numberOfYearsSincePlantation = numberOfYearsSincePlantation + 1;
		ref.dbh = bunch.getGrowingTimeDbh_cm (ref);
		ref.height = bunch.getGrowingTimeHeight_m (ref);

		age = ref.age;
		numberOfYearsSincePlantation = ref.numberOfYearsSincePlantation;
		dbh = ref.dbh;
		height = ref.height;
	}

	/**
	 * A shallow copy: the bunch, species and user position are shared (growth only reads the bunch).
	 */
	@Override
	public BeltevoTree clone () {
		return (BeltevoTree) super.clone ();
	}

	public int getIdInParcel () {return idInParcel;}
	public void setIdInParcel (int idInParcel) {this.idInParcel = idInParcel;}

	public BeltevoTreeSpecies getSpecies () {return species;}

	/**
	 * The species name, followed by the variety the user gave to the bunch, if any.
	 */
	public String getUserSpeciesName () {
		String v = bunch.getUserVariety ();
		if (v == null || v.trim ().length () == 0)
			return species.getName ();
		return species.getName () + " (" + v.trim () + ")";
	}

	public BeltevoPosition getUserPosition () {return userPosition;}

	public double getGirth_mm () {return Tools.toGirth_mm (dbh);}
	public double getLoggingGirth () {return loggingGirth;}

	public int getNumberOfYearsSincePlantation () {return numberOfYearsSincePlantation;}
	public void setNumberOfYearsSincePlantation (int n) {this.numberOfYearsSincePlantation = n;}
	public void setAgeAtPlantationTime (int a) {this.ageAtPlantationTime = a;}
	public void setHeightAtPlantationTime (double h) {this.heightAtPlantationTime = h;}
	public void setMinDistanceToParcelBorder (double d) {this.minDistanceToParcelBorder = d;}

	/**
	 * In m; 0 (dbh 0) draws the tree as a cross.
	 */
	public double getCrownRadius () {return dbh * CROWN_RADIUS_M_PER_DBH_CM;}
	public Color getCrownColor () {return species.getColor ();}

	/**
	 * Like the parcel's and the line's, e.g. "POINT(10.0 5.0)"; the shifter is optional.
	 */
	public String getWKTShape (Shifter shifter) {
		double wx = shifter == null ? x : shifter.shiftX (x);
		double wy = shifter == null ? y : shifter.shiftY (y);
		return "POINT(" + wx + " " + wy + ")";
	}

	@Override
	public String toString () {
		return "BeltevoTree_" + id + " " + species.getName () + " age: " + age + " dbh: " + dbh + " height: " + height;
	}

}
