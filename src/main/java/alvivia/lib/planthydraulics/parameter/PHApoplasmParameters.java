package alvivia.lib.planthydraulics.parameter;

/**
 * Parameters of an apoplasm (xylem) cell, read once when the cell is built.
 */
public class PHApoplasmParameters {
	public double initialWaterQuantity; // mm3
	public double initialWaterPotential; // MPa
	public double initialConductance;
	public double initialCapacitance; // mm3 per MPa
	public double initialPercentLossOfConductance;
	public double slope;
	public double p50; // MPa
}
