package alvivia.lib.regeneration.vegetationlayer;

import alvivia.lib.regeneration.RGCell;
import alvivia.lib.regeneration.RGUnderstorey;

import jeeb.lib.util.Log;

/**
 * Vegetation layer growth model for Kermes.
 */
public class RGKermes extends RGVegetationLayer {

	private final double heightGrowth_a = 1.03854;
	private final double heightGrowth_b = 0.06064;
	private final double heightGrowth_c = 0.15137;
	private final double heightGrowth_alpha = 5.72947;
	private final double heightGrowth_beta = -0.314248;

	private final double coverGrowth_a = 0.8282;
	private final double coverGrowth_b = 0.4021;
	private final double coverGrowth_c = 1.2717;
	private final double coverGrowth_alpha = 4.84;
	private final double coverGrowth_beta = -0.335;

	private final double LAI_param = 0.269;
	private final double absorptionCoefficient = 0.017;


	/**
	 * RGKermes constructor.
	 *
	 * @param averageHeight_m
	 * @param cover
	 */
	public RGKermes(double averageHeight_m, double cover) {
		super("Kermes", averageHeight_m, cover);
	}

	/**
	 * RGKermes constructor with initialisation based on incidentEnergy level
	 *
	 * @param plotIncidentEnergy_MJ
	 * @param cellEnergy_MJ
	 * @param cellArea
	 */
	public RGKermes(double plotIncidentEnergy_MJ, double cellEnergy_MJ, double cellArea) {
		// The -1 height and cover are overwritten at the end of this constructor.
		this(-1.0, -1.0);

		//Set the transmittance based on the incident energy
		double energy_MJm2 = cellEnergy_MJ / cellArea;
		transmittance = energy_MJm2 / (plotIncidentEnergy_MJ / cellArea) * 100.;

		//Calculation of height and cover
		double ha = 0, hb = 0, da = 0, db = 0, hi = 0, ci = 0;
		ha = -1.88;
		hb = 11.130;

		// Height uses ln(t) and cover uses sqrt(t). At t = 25 height ≈ 33.9 cm and cover ≈ 70.8.
		hi = ha + hb * Math.log(transmittance);

		da = -18.180;
		db = 17.790;

		ci = da + db * Math.sqrt(transmittance);

		hi /= 100;
		averageHeight_m = hi;
		cover = ci;

	}

	public RGVegetationLayer understoreyGrowth(RGUnderstorey understoreyCopy, RGCell newCell) throws Exception {

		// Reference height and cover come from the copy, but transmittance comes from this layer.
		// The copy must be an RGKermes.
		RGKermes newKermes = (RGKermes) understoreyCopy;

		double refAverageHeight_cm = newKermes.averageHeight_m * 100;
		double refCover = newKermes.cover;

		//Check transmittance (should be in [0,100])
		if (transmittance < 0 || transmittance > 100) {
			String errorMsg = "Error: transmittance = " + " " + transmittance + " for vegetation layer from species " + this.speciesName + " in cell #" + newCell.getId() + "." +
					" Transmittance should be in [0,100].";
			Log.println(Log.ERROR, "RGKermes.understoreyGrowth()", errorMsg);
			throw new Exception(errorMsg);
		} else {
			//convert transmittance to [0,1]
			double transmittance_0_1 = transmittance / 100;

			// Example with a 50 cm reference height and t = 0.5: 58.14 * 0.959 * 1.163 ≈ 64.9 cm.
			// A negative reference height makes pow return NaN, which is rejected below.
			double newAverageHeight_cm = Math.pow(refAverageHeight_cm, heightGrowth_a) * Math.pow(transmittance_0_1, heightGrowth_b) * Math.exp(heightGrowth_c);

			// Check if result value of newAverageHeight is not out-of-range
			// Arbitrary, we use an exception (stop of simulation).
			if (!Double.isFinite(newAverageHeight_cm) || newAverageHeight_cm < 0) {
				String errorMsg = "RGKermes.understoreyGrowth(). Error: bad new average height value for vegetation layer from species " + this.speciesName + " in cell #" + newCell.getId() + "." +
						" New average height (cm): " + newAverageHeight_cm;
				Log.println(Log.ERROR, "RGKermes.understoreyGrowth()", errorMsg);
				throw new Exception(errorMsg);
			} else {

				// Maximum value depending on transmittance
				double maxAverageHeight_cm = Math.exp(heightGrowth_alpha + heightGrowth_beta / (transmittance_0_1));

				// Check if result value of max average height is not out-of-range
				// Arbitrary, we use an exception (stop of simulation).
				if (!Double.isFinite(maxAverageHeight_cm)) {
					String errorMsg = "RGKermes.understoreyGrowth(). Error: bad maximum average height value for vegetation layer from species " + this.speciesName + " in cell #" + newCell.getId() + "." +
							" Maximum average height (cm): " + maxAverageHeight_cm;
					Log.println(Log.ERROR, "RGKermes.understoreyGrowth()", errorMsg);
					throw new Exception(errorMsg);
				} else {
					//cap newAverageHeight at the maximum
					if (newAverageHeight_cm > maxAverageHeight_cm) {
						// The cap rises with transmittance: at 0.5 it is exp(5.729 - 0.628) ≈
						// 164.2 cm. At t = 0, beta/0 is negative infinity, so the cap is exp(-∞) =
						// 0 and the height ends at 0 without an exception.
						newAverageHeight_cm = maxAverageHeight_cm;
					}

					// Example with a reference cover of 50 and t = 0.5: 25.53 * 0.757 * 3.567 ≈
					// 68.9.
					double newCover = Math.pow(refCover, coverGrowth_a) * Math.pow(transmittance_0_1, coverGrowth_b) * Math.exp(coverGrowth_c);

					// Check if result value of newCover is not out-of-range
					// Arbitrary, we use an exception (stop of simulation).
					// A value above 100 is left to the cap below, which is at most exp(4.505) ≈ 90.5.
					if (!Double.isFinite(newCover) || newCover < 0) {
						String errorMsg = "RGKermes.understoreyGrowth(). Error: bad new cover value for vegetation layer from species " + this.speciesName + " in cell #" + newCell.getId() + "." +
								" New cover (%): " + newCover + " / Ref cover (%): " + refCover;
						Log.println(Log.ERROR, "RGKermes.understoreyGrowth()", errorMsg);
						throw new Exception(errorMsg);
					} else {

						// Maximum value depending on transmittance
						double maxCover = Math.exp(coverGrowth_alpha + coverGrowth_beta / (transmittance_0_1));

						// Check if result value of max cover is not out-of-range
						// Arbitrary, we use an exception (stop of simulation).
						if (!Double.isFinite(maxCover)) {
							String errorMsg = "RGKermes.understoreyGrowth(). Error: bad maximum cover value for vegetation layer from species " + this.speciesName + " in cell #" + newCell.getId() + "." +
									" Maximum cover (%): " + maxCover;
							Log.println(Log.ERROR, "RGKermes.understoreyGrowth()", errorMsg);
							throw new Exception(errorMsg);
						} else {
							//cap newCover at the maximum
							if (newCover > maxCover) {
								// At t = 0.5 maxCover = exp(4.17) ≈ 64.7, so the 68.9 example is
								// lowered to 64.7.
								newCover = maxCover;
							}

							//set new height again convert it to [m]
							newKermes.averageHeight_m = (newAverageHeight_cm) / 100;
							newKermes.cover = newCover;
							// This call must follow the cover assignment because LAI is derived
							// from cover: 0.269 * 64.7 ≈ 17.4.
							newKermes.calculateLAI();
							return newKermes;
						}
					}
				}
			}
		}
	}

	public double getAbsorptionCoefficient() {
		return absorptionCoefficient;
	}

	protected void calculateLAI() {
		LAI = LAI_param * cover;
	}

	public String toString() {
		return "RGKermes";
	}

}
