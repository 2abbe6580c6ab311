package alvivia.lib.regeneration.vegetationlayer;

import alvivia.lib.regeneration.RGCell;
import alvivia.lib.regeneration.RGUnderstorey;

/**
 * Vegetation layer growth function for Molinia caerulea.
 */
public class RGMolinie extends RGVegetationLayer {

	/**
	 * RGMolinie constructor.
	 *
	 * @param averageHeight_m
	 * @param cover
	 */
	public RGMolinie(double averageHeight_m, double cover) {
		super("Molinie", averageHeight_m, cover);
	}

	/**
	 * RGMolinie constructor with initialisation based on incidentEnergy level
	 *
	 * @param plotIncidentEnergy_MJ
	 * @param cellEnergy_MJ
	 * @param cellArea
	 */
	public RGMolinie(double plotIncidentEnergy_MJ, double cellEnergy_MJ, double cellArea) {

		// The -1 height and cover are overwritten at the end of this constructor.
		this(-1.0, -1.0);

		//Set the transmittance based on the incident energy
		double energy_MJm2 = cellEnergy_MJ / cellArea;
		transmittance = energy_MJm2 / (plotIncidentEnergy_MJ / cellArea) * 100.;

		//Calculation of height and cover
		double ha = 0, hb = 0, da = 0, db = 0, hi = 0, ci = 0;
		ha = -1.88;
		hb = 11.130;

		// At t = 25, ln = 3.219 gives height ≈ 33.9 cm, and sqrt = 5 gives cover ≈ 70.8. At t = 0
		// the log is negative infinity.
		hi = ha + hb * Math.log(transmittance);

		da = -18.180;
		db = 17.790;

		ci = da + db * Math.sqrt(transmittance);

		hi /= 100;
		averageHeight_m = hi;
		cover = ci;
	}

	/**
	 * State is read from this layer and written into understoreyCopy, which must be an RGMolinie.
	 */
	public RGVegetationLayer understoreyGrowth(RGUnderstorey understoreyCopy, RGCell newCell) throws Exception {

		RGCell cell = getCell();

		//Initialisation de toutes les variables
		double incrementHeight = 0, incrementCover = 0, maxHeight = 0, maxCover = 0;
		double ha = 0, hb = 0, hc = 0, da = 0, db = 0, dc = 0;

		ha = 6.19687;
		hb = 0.808129;
		hc = -0.00740873;

		if (!Double.isNaN(cell.getUnderstoreyIndiceSMoy())) {
			// Height is quadratic in transmittance, not logarithmic, so it stays finite at t = 0.
			// At t = 50: (6.197 + 40.41 - 18.52) / 100 ≈ 0.281 m.
			incrementHeight = (1.0 - cell.getUnderstoreyIndiceSMoy()) * (ha + hb * transmittance + hc * (transmittance * transmittance)) / 100;
		} else {
			incrementHeight = (ha + hb * transmittance + hc * (transmittance * transmittance)) / 100;
		}

		da = -13.4952;
		db = -0.469600;
		dc = 9.40163;

		// Cover still uses log(t*t) = 2*ln(t), which is negative infinity at t = 0.
		incrementCover = da + db * transmittance + dc * Math.log(transmittance * transmittance);

		ha = 25.1421;
		hb = 1.85292;
		hc = -0.0168241;
		// At t = 50: (25.14 + 92.65 - 42.06) / 100 ≈ 0.757 m.
		maxHeight = (ha + hb * transmittance + hc * (transmittance * transmittance)) / 100;

		da = -2.01169;
		db = -1.24753;
		dc = 20.5058;
		maxCover = da + db * transmittance + dc * Math.log(transmittance * transmittance);

		RGMolinie newUnderstorey = (RGMolinie) understoreyCopy;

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
		return 0.017;
	}

	protected void calculateLAI() {
		//do nothing
	}

	public String toString() {
		return "RGMolinie";
	}

}
