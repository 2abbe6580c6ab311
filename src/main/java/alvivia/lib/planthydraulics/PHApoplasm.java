package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.parameter.PHApoplasmParameters;

public class PHApoplasm extends PHCell {
	public double initialCapacitance;
	public double initialPercentLossOfConductance;
	
	public double slope;
	public double p50;
	
	public double percentLossOfConductance;
	
	// Apoplasm capacitance including cavitation-driven narrowing of the xylem
	// (used as static parameter for solvers)
	private double capacitanceWithCavitation;
	
	protected PHApoplasm(String name, PHClimate climate, PHApoplasmParameters ap) {
		super(name, climate, ap.initialWaterQuantity, ap.initialWaterPotential, ap.initialConductance);
		
		this.initialCapacitance = ap.initialCapacitance;
		this.initialPercentLossOfConductance = ap.initialPercentLossOfConductance;
		this.slope = ap.slope;
		this.p50 = ap.p50;
		
		capacitanceWithCavitation = initialCapacitance; // default, static
	}

	/**
	 * Cavitation runs first because the capacitance below scales with percentLossOfConductance.
	 * Since computeCavitation always sets it to 0, capacitanceWithCavitation currently equals
	 * initialCapacitance.
	 */
	public void computeWaterPotential() {
		// 1- Compute cavitation
		computeCavitation();
		
		// 2- Capacitance
		double a = 0d;
		double b = 1d;
		// With a=0 and b=1, capacitance keeps the fraction of conductance left: a loss of 40 gives
		// 0.6 * initialCapacitance. A loss of 100 would make it zero.
		this.capacitanceWithCavitation = b * this.initialCapacitance * (a+(1-a)*(100-this.percentLossOfConductance)/100d);
		
		// 3- Water potential
		waterPotential = waterPotentialLastSmallTimeStep + (waterQuantity-waterQuantityLastSmallTimeStep)/capacitanceWithCavitation;
	}
	
	/**
	 * Reads percentLossOfConductance as set by computeWaterPotential, which runs earlier in the
	 * same pass. A loss of 25 keeps 75% of initialConductance.
	 */
	public void computeConductance() {
		// Conductance reduced by the percent loss of conductance
		conductance = this.initialConductance * (100d-this.percentLossOfConductance)/100d;		
	}
	
	public void computeSink() {
		// void - flow through apoplasm
	}

	
	@Override
	public double computeConductanceForFluxFrom(PHCell parentCell) {
		// Each cell contributes half its resistance, in series. Two conductances of 2 give R =
		// 0.25 + 0.25 and k = 2. A zero conductance gives infinite R and k = 0.
		double parentR = 0.5/parentCell.getConductance();  // for future: insert algebra for diffusion
		double apoplasmR = 0.5/getConductance();  // for future: insert algebra for diffusion
		
		double k = 1 / (parentR + apoplasmR);
		return k;
	}

	public void computeCavitation() {
		double surfaceTension = climate.getSurfaceTension();
		
		// Cavitation is not computed yet: no loss of conductance
		this.percentLossOfConductance = 0d;
	}
	
	/**
	 * Returns the apoplasm as a human readable string.
	 */
	public String toString() {
		StringBuffer b = new StringBuffer(super.toString());
		String CR = "\n";
		b.append(CR+"   capacitanceWithCavitation: "+capacitanceWithCavitation);
		return ""+b;
	}

}
