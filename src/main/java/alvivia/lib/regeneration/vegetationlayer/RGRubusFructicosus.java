package alvivia.lib.regeneration.vegetationlayer;

import alvivia.lib.regeneration.RGCell;
import alvivia.lib.regeneration.RGUnderstorey;

import jeeb.lib.util.Log;

/**
 * Vegetation layer SETUP for Rubus fructicosus.
 *
 */
public class RGRubusFructicosus extends RGVegetationLayer {

	/**
	 * Height and cover are power laws, ref^a * t^b * exp(c) with t in [0,1]. Their caps are the
	 * fixed 150 cm and 100 below, not transmittance-dependent.
	 */
	private final double heightGrowth_a = 0.422;
	private final double heightGrowth_b = 0.546;
	private final double heightGrowth_c = -0.065;

	private final double coverGrowth_a = 0.366;
	private final double coverGrowth_b = 0.524;
	private final double coverGrowth_c = -3.428;

	private final double LAI_param = 0.327;
	private final double absorptionCoefficient = 1.46;


	/**
	 * RGRubusFructicosus constructor.
	 *
	 * @param averageHeight_m
	 * @param cover
	 */
	public RGRubusFructicosus(double averageHeight_m, double cover) {
		super("Rubus fructicosus", averageHeight_m, cover);
	}

	/**
	 * RGRubusFructicosus constructor with initialisation based on incidentEnergy level.
	 * Not available: always throws.
	 *
	 * @param plotIncidentEnergy_MJ
	 * @param cellEnergy_MJ
	 * @param cellArea
	 */
	public RGRubusFructicosus(double plotIncidentEnergy_MJ, double cellEnergy_MJ, double cellArea) throws Exception {
		// Only the species name from this call is kept in any object; the next statement always
		// throws.
		this(-1.0, -1.0);

		throw new RuntimeException();
	}

	public RGVegetationLayer understoreyGrowth(RGUnderstorey understoreyCopy, RGCell newCell) throws Exception {

		// Reference height and cover come from the copy, but transmittance comes from this layer.
		// The copy must be an RGRubusFructicosus.
		RGRubusFructicosus newRubus = (RGRubusFructicosus) understoreyCopy;

		double refAverageHeight_cm = newRubus.averageHeight_m * 100;
		double refCover = newRubus.cover;

		//Check transmittance (should be in [0,100])
		if (transmittance < 0 || transmittance > 100) {
			String errorMsg = "Error: transmittance = " + " " + transmittance + " for vegetation layer from species " + this.speciesName + " in cell #" + newCell.getId() + "." +
					" Transmittance should be in [0,100].";
			Log.println(Log.ERROR, "RGRubusFructicosus.understoreyGrowth()", errorMsg);
			throw new Exception(errorMsg);
		} else {
			//convert transmittance to [0,1]
			double transmittance_0_1 = transmittance / 100;

			// t = 0 passes the range check and gives a height of 0. A negative reference height
			// makes pow return NaN, which is rejected below.
			double newAverageHeight_cm = Math.pow(refAverageHeight_cm, heightGrowth_a)
					* Math.pow(transmittance_0_1, heightGrowth_b)
					* Math.exp(heightGrowth_c);

			// Check if result value of newAverageHeight is not out-of-range
			// Arbitrary, we use an exception (stop of simulation).
			if (!Double.isFinite(newAverageHeight_cm) || newAverageHeight_cm < 0) {
				String errorMsg = "RGRubusFructicosus.understoreyGrowth(). Error: bad new average height value for vegetation layer from species " + this.speciesName + " in cell #" + newCell.getId() + "." +
						" New average height (cm): " + newAverageHeight_cm;
				Log.println(Log.ERROR, "RGRubusFructicosus.understoreyGrowth()", errorMsg);
				throw new Exception(errorMsg);
			} else {

				// Maximum value
				double maxAverageHeight_cm = 150;

				// Check if result value of max average height is not out-of-range
				// Arbitrary, we use an exception (stop of simulation).
				if (!Double.isFinite(maxAverageHeight_cm)) {
					String errorMsg = "RGRubusFructicosus.understoreyGrowth(). Error: bad maximum average height value for vegetation layer from species " + this.speciesName + " in cell #" + newCell.getId() + "." +
							" Maximum average height (cm): " + maxAverageHeight_cm;
					Log.println(Log.ERROR, "RGRubusFructicosus.understoreyGrowth()", errorMsg);
					throw new Exception(errorMsg);
				} else {
					//cap newAverageHeight at the maximum
					if (newAverageHeight_cm > maxAverageHeight_cm) {
						// The cap is 150 cm (1.5 m) whatever the transmittance.
						newAverageHeight_cm = maxAverageHeight_cm;
					}

					// t = 0 gives a cover of 0, and a negative reference cover gives NaN.
					double newCover = Math.pow(refCover, coverGrowth_a)
							* Math.pow(transmittance_0_1, coverGrowth_b)
							* Math.exp(coverGrowth_c);

					// Check if result value of newCover is not out-of-range
					// Arbitrary, we use an exception (stop of simulation).
					if (!Double.isFinite(newCover) || newCover < 0 || newCover > 100) {
						// This range check runs before the cap, so a value above 100 throws
						// instead of being capped.
						String errorMsg = "RGRubusFructicosus.understoreyGrowth(). Error: bad new cover value for vegetation layer from species " + this.speciesName + " in cell #" + newCell.getId() + "." +
								" New cover (%): " + newCover + " / Ref cover (%): " + refCover;
						Log.println(Log.ERROR, "RGRubusFructicosus.understoreyGrowth()", errorMsg);
						throw new Exception(errorMsg);
					} else {

						// Maximum value
						double maxCover = 100;

						// Check if result value of max cover is not out-of-range
						// Arbitrary, we use an exception (stop of simulation).
						if (!Double.isFinite(maxCover)) {
							String errorMsg = "RGRubusFructicosus.understoreyGrowth(). Error: bad maximum cover value for vegetation layer from species " + this.speciesName + " in cell #" + newCell.getId() + "." +
									" Maximum cover (%): " + maxCover;
							Log.println(Log.ERROR, "RGRubusFructicosus.understoreyGrowth()", errorMsg);
							throw new Exception(errorMsg);
						} else {
							//cap newCover at the maximum
							if (newCover > maxCover) {
								newCover = maxCover;
							}

							//set new height again convert it to [m]
							newRubus.averageHeight_m = (newAverageHeight_cm) / 100;
							newRubus.cover = newCover;
							// This call must follow the cover assignment because LAI is derived
							// from cover.
							newRubus.calculateLAI();
							return newRubus;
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
		// Cover 0 is handled apart because log(0) is negative infinity.
		if (cover == 0) {
			LAI = 0;
		} else {
			// max keeps LAI at 0 when cover is below 1 and the log is negative, so LAI falls with
			// cover. For example, cover 50 gives 0.327 * 3.912 ≈ 1.28, and cover 0.5 gives 0.
			LAI = Math.max(0, LAI_param * Math.log(cover));
		}
	}

	public String toString() {
		return "RGRubusFructicosus";
	}

}
