package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.task.PHTask;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * PHCell is the basic uniform "thing" of the plant hydraulics architecture. It
 * is a just a collection of water quantity, water conductance, a sink and a
 * list of neighbours.
 */
public abstract class PHCell {

	protected String name;
	protected double initialWaterQuantity; // mm3
	protected double initialWaterPotential; //MPa
	protected double initialConductance;
	
	protected double waterQuantity; // mm3
	protected double waterQuantityLastSmallTimeStep;
	protected double waterQuantityLastLargeTimeStep;
	
	protected double waterPotential;
	protected double waterPotentialLastSmallTimeStep;
	protected double conductance;
	protected double capacitance;
	/**
	 * Stays at MAX_VALUE for a cell with no parent, so the root never limits the smallest CFL
	 * step.
	 */
	protected double timeStepCFL = Double.MAX_VALUE;
	
	protected double sinkSum;
	protected double fluxSum; // incoming
	
	protected double descendantConductivitySum;
	
	protected PHClimate climate;
	protected List<PHCell> neighbours;

	public PHCell(String name, PHClimate climate,
			double initialWaterQuantity,
			double initialWaterPotential,
			double initialConductance) {
		this.name = name;
		this.climate = climate;
		this.initialWaterQuantity =initialWaterQuantity;
		this.initialWaterPotential = initialWaterPotential;
		this.initialConductance = initialConductance;

		waterQuantityLastLargeTimeStep
							= waterQuantity = this.initialWaterQuantity;
		waterQuantityLastSmallTimeStep = this.initialWaterQuantity;
		waterPotential = this.initialWaterPotential;
		waterPotentialLastSmallTimeStep = this.initialWaterPotential;
		conductance = this.initialConductance;
		// NaN until computeCapacitance runs in the first pass.
		capacitance = Double.NaN;

		neighbours = new ArrayList<PHCell>();
	}

	// Task is a Visitor
	public void runTask(PHCell parentCell, PHTask task) throws Exception {

		// Run task at this cell
		task.execute(parentCell, this);

		// Call the neighbours
		for (PHCell neighbour : neighbours)
			if (parentCell == null || !neighbour.equals(parentCell))
				neighbour.runTask(this, task); // this is the parentCell for
																				// the
																				// neighbours

	}

	// Task calls this first
	public void computePotentialConductanceAndSink() {
		// Accumulators are cleared here before any cell's flux pass adds to them. Potential comes
		// before capacitance, which uses the new potential.
		sinkSum = 0;
		fluxSum = 0;
		capacitance=Double.NaN;
		descendantConductivitySum = 0;
		computeWaterPotential();
		computeCapacitance();
		computeConductance();
		computeSink();
	}

	// Task calls this second
	public void computeFluxFrom(PHCell parentCell, int timeSchemeOrder) {

		// The root has no parent; its flux arrives from its children's calls.
		if (parentCell == null)
			return;

		// Compute k
		double k = computeConductanceForFluxFrom(parentCell);
		
		double cThis = capacitance;
		double cParentCell = parentCell.getCapacitance();
		
		// Half the smaller capacitance over k: capacitances 4 and 10 with k = 2 give 1.
		this.timeStepCFL = 0.5*Math.min(cThis, cParentCell) / k;

		// Both sides use current potentials, so the parent loses exactly what this cell gains.
		if(timeSchemeOrder==1) { // Explicit Euler scheme
			double fluxFromParent = k * (parentCell.getWaterPotential()-waterPotential);
			parentCell.addFlux(-fluxFromParent);
			this.addFlux(fluxFromParent);
		} else { // Leapfrog trick scheme, order >= 2 (CFL stability condition)
			// Each side differences its current potential against the other's last-step potential,
			// so the two added fluxes need not cancel.
			double fluxFromParent = k * (parentCell.getWaterPotential()-waterPotentialLastSmallTimeStep);
			this.addFlux(fluxFromParent);
			
			double fluxFromThisToParent = k * (waterPotential-parentCell.getWaterPotentialLastSmallTimeStep());
			parentCell.addFlux(fluxFromThisToParent);
			
			parentCell.addToDescendantConductivitySum(k);
		}
	}

	private void addToDescendantConductivitySum(double k) {
		descendantConductivitySum += k;
	}
	
	private double getWaterPotentialLastSmallTimeStep() {
		return waterPotentialLastSmallTimeStep;
	}
	
	private double getCapacitance() {
		return capacitance;
	}
	
	/**
	 * To be implemented by subclasses.
	 * 
	 * Returns k, the best estimation of conductance at the frontier (x-dx/2)
	 * between the parentCell and this cell.
	 */
	public abstract double computeConductanceForFluxFrom(PHCell parentCell);

	
	// Task calls this in a third step
	public void updateWaterQuantity(double dt, int timeSchemeOrder, boolean iTransient) {
		
		// Soil cells keep their water quantity unless iTransient.
		if(iTransient || !(this instanceof PHSoil)) {
			if(timeSchemeOrder==1) { // Explicit Euler scheme
				waterQuantityLastSmallTimeStep = waterQuantity;
				// Net rate is inflow minus sink: flux 3, sink 1, dt 0.5 adds 1.
				waterQuantity += (-(sinkSum)+fluxSum)*dt;
				waterPotentialLastSmallTimeStep = waterPotential;
				
			} else { // Leapfrog trick scheme, order >= 2 (CFL stability condition)
				double tmp = waterQuantity;
				double correctionFactor = 2 * dt * descendantConductivitySum / capacitance;
				if(Double.valueOf(capacitance).isNaN()) correctionFactor=0;
				if(Double.valueOf(correctionFactor).isNaN()) {
					correctionFactor=0;
					System.out.println("WARNING: CORRECTION FACTOR OF HIGH ORDER SCHEME IS NaN. PROBABLY FIRST STEPS...");
				}
				
				correctionFactor=0; // stability correction currently disabled
				// Steps from the quantity two half-steps back over 2*dt: last 10, net 1, dt 0.5
				// gives 11. tmp becomes the new previous quantity.
				waterQuantity = waterQuantityLastSmallTimeStep+(-sinkSum+fluxSum)*2*dt/(1+correctionFactor);
				waterQuantityLastSmallTimeStep = tmp;
				waterPotentialLastSmallTimeStep = waterPotential;
			}
			
		}
		
	}


	public abstract void computeWaterPotential();


	public void computeCapacitance() {
		// An unchanged potential would give 0/0, so capacitance is taken as unbounded. Otherwise
		// Δq 2 over Δψ -0.5 gives -4.
		if(waterPotential == waterPotentialLastSmallTimeStep) {
			capacitance = Double.MAX_VALUE;
		} else {
			capacitance = (waterQuantity-waterQuantityLastSmallTimeStep)/(waterPotential-waterPotentialLastSmallTimeStep);
		}
	}

	public abstract void computeConductance();
	
	public abstract void computeSink();


	public double getWaterPotential() {
		return waterPotential;
	}

	public void setWaterPotential(double waterPotential) {
		this.waterPotential = waterPotential;
	}

	public double getWaterQuantity() {
		return waterQuantity;
	}

	public void setWaterQuantity(double waterQuantity) {
		this.waterQuantity = waterQuantity;
	}

	public double getConductance() {
		return conductance;
	}

	public void setConductance(double conductance) {
		this.conductance = conductance;
	}

	public double getSinkSum() {
		return sinkSum;
	}

	public void setSinkSum(double sinkSum) {
		this.sinkSum = sinkSum;
	}

	public double getFluxSum() {
		return fluxSum;
	}

	public void setFluxSum(double fluxSum) {
		this.fluxSum = fluxSum;
	}

	public void addFlux(double f) {
		fluxSum += f;
	}

	public PHClimate getClimate() {
		return climate;
	}

	public void setClimate(PHClimate climate) {
		this.climate = climate;
	}

	/**
	 * Adds each cell to the other's list. Linking a pair twice makes runTask visit it twice.
	 */
	static public void link(PHCell cell1, PHCell cell2) {
		cell1.getNeighbours().add(cell2);
		cell2.getNeighbours().add(cell1);
	}

	public List<PHCell> getNeighbours() {
		return neighbours;
	}

	public String getName() {
		return name;
	}

	public double getTimeStepCFL() {
		return timeStepCFL;
	}
	
	
	

	/**
	 * Returns the cell as a human readable string.
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		String CR = "\n";
		b.append(name+": "+CR);
		b.append("   waterQuantity:  " + waterQuantity+CR);
		b.append("   waterPotential: " + waterPotential+CR);
		b.append("   conductance:    " + conductance+CR);
		b.append("   computedCapacitance:    " + capacitance+CR);
		b.append("   dtCFL:    " + timeStepCFL+CR);
		b.append("   sinkSum:        " + sinkSum+CR);
		b.append("   fluxSum:        " + fluxSum+CR);
		b.append("   #neighbours:    " + neighbours.size());
		return ""+b;
	}

	/**
	 * Writes the cell as a CSV line to the given writer, preceded by a header
	 * line if requested.
	 */
	public void writeToSureauOutput(BufferedWriter out, boolean writeHeader) throws Exception {
		// Header columns must stay in the same order as the data line.
		String SEP = ";";

		if (writeHeader) {
			// Header
			String header = 
					"waterQuantity"+SEP+
					"waterPotential"+SEP+
					"conductance"+SEP+
					"sinkSum"+SEP+
					"fluxSum";
			out.write(header);
			out.newLine();
		}

		// Data
		String line = 
				""+waterQuantity+SEP+
				waterPotential+SEP+
				conductance+SEP+
				sinkSum+SEP+
				fluxSum;
		out.write(line);
		out.newLine();
	}
	
}
