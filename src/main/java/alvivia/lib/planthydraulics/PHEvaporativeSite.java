package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.parameter.PHEvaporativeSiteParameters;

public class PHEvaporativeSite extends PHCell {


	private PHLeaf leaf;

	private double minStomatalConductance;
	private double maxStomatalConductance;
	private double turgorPressureMax;
	private double initialCapacitance;


	public PHEvaporativeSite(String name, PHClimate climate, PHLeaf leaf, PHEvaporativeSiteParameters esp) {
		super(name, climate, esp.initialWaterQuantity, esp.initialWaterPotential, esp.initialConductance);
		this.leaf = leaf; // parent
		this.minStomatalConductance = esp.minStomatalConductance;
		this.maxStomatalConductance = esp.maxStomatalConductance;
		this.turgorPressureMax = esp.turgorPressureMax;
		this.initialCapacitance = esp.initialCapacitance;
	}

	@Override
	public void computeWaterPotential() {
		// Measured from the initial state with a fixed capacitance, not from the last step. ψ0 -1,
		// Δq -2, capacitance 4 gives -1.5.
		waterPotential = initialWaterPotential + (waterQuantity - initialWaterQuantity) / initialCapacitance;
	}


	/*
	 * Conductance at evaporative site, kept at its initial value.
	 */
	@Override
	public void computeConductance() {
		this.conductance = this.initialConductance;
	}
	
	/*
	 * Compute sink of water at evaporative site.
	 */
	@Override
	public void computeSink() {
		
		// relative turgor pressure
		double turgorPressureRel = 
				Math.max( 
					0,
					Math.min(
						leaf.getSymplasm().getTurgorPressure()/this.turgorPressureMax,
						1
					)
				);
		
		// Generate evaporative potential (climatic variables)
		// transpiration function of the total “potential” aperture (2D) of stomata, 
		// and this link potential is closed by turgor pressure.
		double gsClim = this.minStomatalConductance + (this.maxStomatalConductance-this.minStomatalConductance);
		// gsClim 10 and vpd 2 give about 0.197; at half relative turgor the sink adds about 0.099.
		double eClim = (gsClim * climate.getVpd() / 101.3);
		
		double transpiration = (1 * eClim) * turgorPressureRel;
		
		// Adds to the sum cleared in computePotentialConductanceAndSink.
		sinkSum += transpiration;
	}
	

	public PHLeaf getLeaf() {
		return leaf;
	}

	@Override
	public double computeConductanceForFluxFrom(PHCell parentCell) {
		// Uses only this site's conductance; the parent's does not enter.
		return conductance;
	}


}
