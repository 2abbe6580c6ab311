package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.parameter.PHSymplasmParameters;

/**
 * The living cells of an organ, linked to its apoplasm through their membranes. Water potential
 * follows a pressure-volume relation: turgor falls linearly with the relative loss of water (never
 * below 0) while the osmotic potential concentrates as water leaves.
 */
public class PHSymplasm extends PHCell {

	private double initialOsmoticPotential;
	private double elasticModulus;
	private double initialTurgorPressure;

	/**
	 * organ is the parent organ, whose apoplasm links to this symplasm.
	 */
	public PHSymplasm(String name, PHClimate climate, PHOrgan organ, PHSymplasmParameters sp) {
		super(name, climate, sp.initialWaterQuantity, sp.initialWaterPotential, sp.initialConductance);
		this.initialOsmoticPotential = sp.initialOsmoticPotential;
		this.elasticModulus = sp.elasticModulus;
		this.initialTurgorPressure = sp.initialWaterPotential - sp.initialOsmoticPotential;
	}

	/**
	 * Osmotic potential (MPa) of the current water quantity: the solutes stay, so half the water
	 * doubles it.
	 */
	private double getOsmoticPotential() {
		return initialOsmoticPotential * initialWaterQuantity / waterQuantity;
	}

	/**
	 * Water potential (MPa) of the current water quantity: turgor plus osmotic potential.
	 */
	private double waterPotentialOfWaterQuantity() {
		double turgor = Math.max(0, initialTurgorPressure + elasticModulus * (waterQuantity - initialWaterQuantity) / initialWaterQuantity);
		return turgor + getOsmoticPotential();
	}

	/**
	 * Turgor pressure (MPa) = water potential - osmotic potential, from the current water quantity.
	 */
	public double getTurgorPressure() {
		return waterPotentialOfWaterQuantity() - getOsmoticPotential();
	}

	@Override
	public void computeWaterPotential() {
		waterPotential = waterPotentialOfWaterQuantity();
	}

	/*
	 * Membrane conductance, kept at its initial value.
	 */
	@Override
	public void computeConductance() {
		conductance = initialConductance;
	}

	@Override
	public void computeSink() {
		// void - water only moves through the membrane
	}

	@Override
	public double computeConductanceForFluxFrom(PHCell parentCell) {
		// The membrane limits the exchange with the apoplasm.
		return conductance;
	}

}
