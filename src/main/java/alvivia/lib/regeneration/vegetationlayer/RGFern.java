package alvivia.lib.regeneration.vegetationlayer;

import alvivia.lib.regeneration.RGCell;
import alvivia.lib.regeneration.RGUnderstorey;

/**
 * Vegetation layer growth function for Ferns and others.
 */
public class RGFern extends RGVegetationLayer {

	/**
	 * RGFern constructor.
	 *
	 * @param averageHeight_m
	 * @param cover
	 */
	public RGFern(double averageHeight_m, double cover) {
		super("Fern", averageHeight_m, cover);
	}

	/**
	 * RGFern constructor with initialisation based on incidentEnergy level
	 *
	 * @param plotIncidentEnergy_MJ
	 * @param cellEnergy_MJ
	 * @param cellArea
	 */
	public RGFern(double plotIncidentEnergy_MJ, double cellEnergy_MJ, double cellArea) {

		// The -1 height and cover are overwritten at the end of this constructor.
		this(-1.0, -1.0);

		//Set the transmittance based on the incident energy
		double energy_MJm2 = cellEnergy_MJ / cellArea;
		// cellArea cancels out, so this is cell energy as a percentage of plot incident energy,
		// e.g. 500 MJ of 1000 MJ gives 50.
		transmittance = energy_MJm2 / (plotIncidentEnergy_MJ / cellArea) * 100.;

		//Calculation of height and cover
		double ha = 0, hb = 0, da = 0, db = 0, hi = 0, ci = 0;
		ha = 0.802675;
		hb = 40.8151;

		// Natural log of a percentage: at 50, ln = 3.912 gives height ≈ 160.5 cm and cover ≈ 98.3.
		// Transmittance below 1 gives negative values, and 0 gives negative infinity.
		hi = ha + hb * Math.log(transmittance);

		da = -14.384;
		db = 28.7989;

		ci = da + db * Math.log(transmittance);

		hi /= 100;
		averageHeight_m = hi;
		cover = ci;
	}

	/**
	 * State is read from this layer and written into understoreyCopy, which must be an RGFern.
	 */
	public RGVegetationLayer understoreyGrowth(RGUnderstorey understoreyCopy, RGCell newCell) throws Exception {

		RGCell cell = getCell();

		//Initialisation de toutes les variables
		double incrementHeight = 0, incrementCover = 0, maxHeight = 0, maxCover = 0;
		double ha = 0, hb = 0, hc = 0, da = 0, db = 0, dc = 0;

		ha = -13.3119;
		hb = -0.406792;
		hc = 8.3446;

		if (!Double.isNaN(cell.getUnderstoreyIndiceSMoy())) {
			// log(t*t) is 2*ln(t). A NaN index leaves the increment unscaled. At t = 50: (-13.31 -
			// 20.34 + 65.29) / 100 ≈ 0.316 m.
			incrementHeight = (1.0 - cell.getUnderstoreyIndiceSMoy()) * (ha + hb * transmittance + hc * Math.log(transmittance * transmittance)) / 100;
		} else {
			incrementHeight = (ha + hb * transmittance + hc * Math.log(transmittance * transmittance)) / 100;
		}

		da = 22.1787;
		db = -0.208256;
		dc = 2.82656;

		incrementCover = da + db * transmittance + dc * Math.log(transmittance * transmittance);

		//Maximum Height and cover
		ha = -50.5379;
		hb = -1.40139;
		hc = 28.7238;
		maxHeight = (ha + hb * transmittance + hc * Math.log(transmittance * transmittance)) / 100;

		da = 69.8973;
		db = -0.727387;
		dc = 6.99943;
		maxCover = da + db * transmittance + dc * Math.log(transmittance * transmittance);

		RGFern newUnderstorey = (RGFern) understoreyCopy;

		//heights
		double newH = getHeight_m() + incrementHeight;
		// If no branch matches (newH equal to maxHeight or to 0, or above a non-positive
		// maxHeight), the copy keeps its existing height.
		if (newH > maxHeight // The incremented height is bigger than the maximum height
				& newH > 0 // The incremented height is positive
				& maxHeight > 0) { // The maximum height is positive
			newUnderstorey.averageHeight_m = maxHeight;
		} else if (newH < maxHeight & newH > 0) {
			newUnderstorey.averageHeight_m = newH;
		} else if (newH < maxHeight & newH < 0) {
			newUnderstorey.averageHeight_m = 0;
		} else if (newH > maxHeight & newH < 0) {
			newUnderstorey.averageHeight_m = 0;
		}

		//cover		
		double newCover = cover + incrementCover;
		// Cover is capped from above only; a negative sum is kept.
		if (newCover > maxCover) {
			newUnderstorey.cover = maxCover;
		} else {
			newUnderstorey.cover = newCover;
		}

		return newUnderstorey;
	}

	public double getAbsorptionCoefficient() {
		return 0.026;
	}

	protected void calculateLAI() {
		//do nothing
	}

	public String toString() {
		return "RGFern";
	}

}
