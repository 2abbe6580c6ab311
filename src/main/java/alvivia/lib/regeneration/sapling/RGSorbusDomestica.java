package alvivia.lib.regeneration.sapling;

/**
 * Sapling species specialization. Value of current GRANIER_WSI is needed for
 * height growth, GRANIER_WSI and transmittance for diameter growth
 *
 * @see RGSapling
 */

public class RGSorbusDomestica extends RGSapling {

	/**
	 * Height increment is a power law, refHeight^a * WSI^b * exp(c). b is negative, so a larger
	 * Granier WSI lowers growth.
	 */
	private final double heightGrowth_a = 0.35816;
	private final double heightGrowth_b = -0.58942;
	private final double heightGrowth_c = 1.58458;

	private final double dbhGrowth_a = 0.906;
	private final double dbhGrowth_b = -0.45941;
	private final double dbhGrowth_c = 0.10963;
	private final double dbhGrowth_d = -0.22141;

	/**
	 * These are constants returned unchanged by the two survival getters below.
	 */
	private final double survivalProbability_a = 0.03968;
	private final double survivalProbability_b = 0.034073;

	// *********************************************************************************
	// RGSAPLING FEATURES
	// *********************************************************************************

	/**
	 * RGSorbusDomestica constructor.
	 */
	public RGSorbusDomestica(int id, String speciesName, int age, double dbh_mm,
			double height_cm, double x, double y) {
		super(id, speciesName, age, dbh_mm, height_cm, x, y);
	}

	// **********************************************************************************
	// GROWTH FUNCTION
	// **********************************************************************************

	/**
	 * Return next period value of sapling height growth (in cm).
	 * 
	 * @param transmittance_0_1
	 *            transmittance in [0,1] (not used).
	 */
	protected double getHeightIncrement_cm(double refHeight_cm, double Granier_WSI_y, double transmittance_0_1) {
		// With refHeight 100 cm and WSI 1 this gives 5.204 * 1 * 4.877 ≈ 25.4 cm. A WSI of 0 makes
		// the negative power, and so the result, infinite.
		return Math.pow(refHeight_cm, heightGrowth_a)
				* Math.pow(Granier_WSI_y, heightGrowth_b)
				* Math.exp(heightGrowth_c);
	}

	/**
	 * Return next period value of sapling diameter growth (in mm).
	 * 
	 * @param transmittance_0_1
	 *            transmittance in [0,1].
	 */
	protected double getDbhIncrement_mm(double refDbh_mm, double Granier_WSI_y, double transmittance_0_1) {
		// With refDbh 10 mm, WSI 1 and transmittance 0.5: 8.054 * 1 * 0.927 * 0.801 ≈ 5.98 mm. A
		// transmittance of 0 gives an increment of 0.
		return Math.pow(refDbh_mm, dbhGrowth_a)
				* Math.pow(Granier_WSI_y, dbhGrowth_b)
				* Math.pow(transmittance_0_1, dbhGrowth_c) * Math.exp(dbhGrowth_d);
	}

	/**
	 * Return a value for the parameter 'a' in the script for survival
	 * probability.
	 */
	public double getSurvivalProbability_a() {
		return survivalProbability_a;
	}

	/**
	 * Return a value for the parameter 'b' in the script for survival
	 * probability.
	 */
	public double getSurvivalProbability_b() {
		return survivalProbability_b;
	}

}
