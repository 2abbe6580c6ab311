package alvivia.lib.planthydraulics.parameter;

/**
 * Parameters of a leaf evaporative site, read once when the site is built.
 */
public class PHEvaporativeSiteParameters {
	public double initialWaterQuantity; // mm3
	public double initialWaterPotential; // MPa
	public double initialConductance;
	public double minStomatalConductance;
	public double maxStomatalConductance;
	public double turgorPressureMax; // MPa, turgor of fully open stomata
	public double initialCapacitance; // mm3 per MPa
}
