package alvivia.lib.planthydraulics;

/**
 * The soil reservoir, usually the root of the network. Its water quantity stays unless the run is
 * transient (see PHCell.updateWaterQuantity), so its water potential stays too.
 */
public class PHSoil extends PHCell {

	private double initialCapacitance;

	public PHSoil(String name, PHClimate climate, double initialWaterQuantity, double initialWaterPotential,
			double initialConductance, double initialCapacitance) {
		super(name, climate, initialWaterQuantity, initialWaterPotential, initialConductance);
		this.initialCapacitance = initialCapacitance;
	}

	@Override
	public void computeWaterPotential() {
		// Linear in the water quantity around the initial state.
		waterPotential = initialWaterPotential + (waterQuantity - initialWaterQuantity) / initialCapacitance;
	}

	@Override
	public void computeConductance() {
		conductance = initialConductance;
	}

	@Override
	public void computeSink() {
		// void - no sink in the soil
	}

	@Override
	public double computeConductanceForFluxFrom(PHCell parentCell) {
		return conductance;
	}

}
