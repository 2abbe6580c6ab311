package alvivia.lib.regeneration.vegetationlayer;

import alvivia.lib.regeneration.RGCell;
import alvivia.lib.regeneration.RGUnderstorey;

/**
 * Vegetation layer growth function for Calluna vulgaris.
 */
public class RGCallune extends RGVegetationLayer {

	/**
	 * RGCallune constructor.
	 *
	 * @param averageHeight_m
	 * @param cover
	 */
	public RGCallune(double averageHeight_m, double cover) {
		super("Callune", averageHeight_m, cover);
	}

	/**
	 * RGCallune constructor with initialisation based on incidentEnergy level
	 *
	 * @param plotIncidentEnergy_MJ
	 * @param cellEnergy_MJ
	 * @param cellArea
	 */
	public RGCallune(double plotIncidentEnergy_MJ, double cellEnergy_MJ, double cellArea) {
		// The -1 height and cover are overwritten at the end of this constructor.
		this(-1.0, -1.0);

		double energy_MJm2 = cellEnergy_MJ / cellArea;
		// cellArea cancels out, so this is the cell energy as a percentage of plot incident
		// energy. For example, 500 MJ against 1000 MJ gives 50.
		transmittance = energy_MJm2 / (plotIncidentEnergy_MJ / cellArea) * 100.;

		//Calculation of cover and height
		double ci = -34.1469 + 17.7610 * Math.sqrt(transmittance);
		// At transmittance 50 the square root is 7.071, which gives cover ≈ 91.4 and height ≈ 63.5
		// cm (0.635 m).
		double hi = -10.0984 + 10.4128 * Math.sqrt(transmittance);
		//Meter
		hi /= 100;

		averageHeight_m = hi;
		cover = ci;
	}

	/**
	 * Height, cover and transmittance are read from this layer, and results are written into
	 * understoreyCopy, which must be an RGCallune.
	 */
	public RGVegetationLayer understoreyGrowth(RGUnderstorey understoreyCopy, RGCell newCell) throws Exception {

		RGCell cell = getCell();

		//Initialisation de toutes les variables
		double incrementHeight = 0, incrementCover = 0, maxHeight = 0, maxCover = 0;
		double ha = 0, hb = 0, hc = 0, da = 0, db = 0, dc = 0;

		ha = -4.36424;
		hb = -0.189846;
		hc = 4.23315;

		if (!Double.isNaN(cell.getUnderstoreyIndiceSMoy())) {
			// log(t*t) equals 2*ln(t), which is negative infinity at t = 0. A NaN index leaves the
			// increment unscaled. At t = 50 the unscaled increment is (-4.364 - 9.492 + 33.12) /
			// 100 ≈ 0.193 m.
			incrementHeight = (1.0 - cell.getUnderstoreyIndiceSMoy()) * (ha + hb * transmittance + hc * Math.log(transmittance * transmittance)) / 100;
		} else {
			incrementHeight = (ha + hb * transmittance + hc * Math.log(transmittance * transmittance)) / 100;
		}

		da = -18.2296;
		db = -0.355366;
		dc = 8.01119;

		incrementCover = da + db * transmittance + dc * Math.log(transmittance * transmittance);

		//Maximum Height and cover		
		ha = -27.2923;
		hb = -0.802251;
		hc = 18.1112;
		maxHeight = (ha + hb * transmittance + hc * Math.log(transmittance * transmittance)) / 100;

		da = -41.0980;
		db = -1.06819;
		dc = 20.6958;
		maxCover = da + db * transmittance + dc * Math.log(transmittance * transmittance);

		RGCallune newUnderstorey = (RGCallune) understoreyCopy;

		//heights
		double newH = getHeight_m() + incrementHeight;
		// If no branch matches (newH equal to maxHeight or to 0, or above a non-positive
		// maxHeight), the copy keeps the height it already had.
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
		// Cover is capped from above only; a negative sum is kept as is.
		if (newCover > maxCover) {
			newUnderstorey.cover = maxCover;
		} else {
			newUnderstorey.cover = newCover;
		}

		return newUnderstorey;
	}

	public double getAbsorptionCoefficient() {
		return 0.0135;
	}

	protected void calculateLAI() {
		//do nothing
	}

	public String toString() {
		return "RGCallune";
	}

}
