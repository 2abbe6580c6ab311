package alvivia.lib.planthydraulics.parameter;

/**
 * Parameters of a symplasm (living cells) and of its pressure-volume relation.
 */
public class PHSymplasmParameters {
	public double initialWaterQuantity; // mm3
	public double initialWaterPotential; // MPa
	public double initialConductance; // membrane conductance
	public double initialOsmoticPotential; // MPa (negative), at initialWaterQuantity
	public double elasticModulus; // MPa, turgor change per relative change of water quantity
}
