/*
 * Builds a soil, stem and leaf chain of hydraulic cells and runs task passes over it from the
 * soil. Each step makes three passes in order: potentials, conductances and sinks first, then
 * fluxes from each parent, then water quantities. Because of this order, every flux uses
 * potentials from the same step. JUnit creates a new instance for each test, so each test gets a
 * fresh network.
 */
package alvivia.lib.planthydraulics;

import static org.junit.jupiter.api.Assertions.*;

import alvivia.lib.planthydraulics.parameter.PHApoplasmParameters;
import alvivia.lib.planthydraulics.parameter.PHEvaporativeSiteParameters;
import alvivia.lib.planthydraulics.parameter.PHSymplasmParameters;
import alvivia.lib.planthydraulics.task.PHTask;

import java.io.BufferedWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/**
 * Soil -> stem -> leaf -> evaporative site; water quantities in mm3, potentials in MPa.
 */
class PlantHydraulicsTest {

	PHClimate climate = new PHClimate(2, 20, 500);
	PHSoil soil = new PHSoil("Soil", climate, 1e6, -0.1, 1, 1e6);
	PHOrgan stem = new PHOrgan("Stem", climate, apoplasm(), symplasm());
	PHLeaf leaf = new PHLeaf("Leaf", climate, apoplasm(), symplasm(), evaporativeSite());
	PHEvaporativeSite site = leaf.getEvaporativeSite();
	PHSymplasm leafSymplasm = leaf.getSymplasm();

	{
		// This initializer runs after the field initializers above it, so all three cells already
		// exist. The links make the soil the root from which runTask reaches the stem and then the
		// leaf.
		PHCell.link(soil, stem);
		PHCell.link(stem, leaf);
	}

	static PHApoplasmParameters apoplasm() {
		PHApoplasmParameters p = new PHApoplasmParameters();
		p.initialWaterQuantity = 1000;
		p.initialWaterPotential = -0.1;
		p.initialConductance = 1;
		p.initialCapacitance = 100;
		p.slope = 50;
		p.p50 = -3;
		return p;
	}

	static PHSymplasmParameters symplasm() {
		PHSymplasmParameters p = new PHSymplasmParameters();
		p.initialWaterQuantity = 1000;
		p.initialWaterPotential = -0.1;
		p.initialConductance = 0.5;
		p.initialOsmoticPotential = -1.5; // initial turgor 1.4 MPa
		p.elasticModulus = 10;
		return p;
	}

	static PHEvaporativeSiteParameters evaporativeSite() {
		PHEvaporativeSiteParameters p = new PHEvaporativeSiteParameters();
		p.initialWaterQuantity = 10;
		p.initialWaterPotential = -0.1;
		p.initialConductance = 1;
		p.minStomatalConductance = 0.5;
		p.maxStomatalConductance = 5;
		p.turgorPressureMax = 1.4;
		p.initialCapacitance = 10;
		return p;
	}

	/**
	 * The turgor test runs this pass on its own to refresh turgor, potential and sink after it
	 * sets a water quantity directly.
	 */
	PHTask potentials = (parent, cell) -> cell.computePotentialConductanceAndSink();

	/** Runs the three passes over the network from the soil, once per step. */
	void run(int steps, double dt, boolean iTransient) throws Exception {
		PHTask fluxes = (parent, cell) -> cell.computeFluxFrom(parent, 1);
		PHTask quantities = (parent, cell) -> cell.updateWaterQuantity(dt, 1, iTransient);
		// Fluxes read the potentials computed just before them, and quantities integrate those
		// fluxes.
		for (int i = 0; i < steps; i++) {
			soil.runTask(null, potentials);
			soil.runTask(null, fluxes);
			soil.runTask(null, quantities);
		}
	}

	@Test
	void waterMovesFromTheSoilToTheEvaporativeSiteAndTranspirationFallsWithTurgor() throws Exception {
		// The turgor and transpiration after one step are the baseline for the state after 5000
		// more steps.
		run(1, 1, false);
		double firstTranspiration = site.getSinkSum();
		double firstTurgor = leafSymplasm.getTurgorPressure();
		run(5000, 1, false);

		assertEquals(1e6, soil.getWaterQuantity()); // the soil keeps its water
		assertTrue(soil.getFluxSum() < 0); // and gives it to the stem
		assertTrue(soil.getWaterPotential() > stem.getWaterPotential());
		assertTrue(stem.getWaterPotential() > leaf.getWaterPotential());
		assertTrue(leaf.getWaterPotential() > site.getWaterPotential());
		assertTrue(leafSymplasm.getTurgorPressure() < firstTurgor);
		assertTrue(site.getSinkSum() < firstTranspiration);
		// Near the steady state the soil supplies what the leaf transpires
		assertEquals(site.getSinkSum(), -soil.getFluxSum(), 1e-3);

		StringWriter csv = new StringWriter();
		BufferedWriter out = new BufferedWriter(csv);
		// parent is null only on the root call for the soil. The seven-line assertion expects one
		// header followed by one row per cell.
		soil.runTask(null, (parent, cell) -> cell.writeToSureauOutput(out, parent == null));
		out.flush();
		String[] lines = csv.toString().split("\\R");
		assertEquals(7, lines.length); // header + soil, stem and its symplasm, leaf, its symplasm and site
		assertEquals("waterQuantity;waterPotential;conductance;sinkSum;fluxSum", lines[0]);
		assertEquals(1e6, Double.parseDouble(lines[1].split(";")[0]));
	}

	@Test
	void turgorIsWaterPotentialMinusOsmoticPotentialAndClosesStomataAtZero() throws Exception {
		// 10% water lost: osmotic -1.5 * 1000 / 900, turgor 1.4 - 10 * 0.1 = 0.4
		leafSymplasm.setWaterQuantity(900);
		soil.runTask(null, potentials);
		assertEquals(0.4, leafSymplasm.getTurgorPressure(), 1e-9);
		// Water potential is turgor plus osmotic potential: 0.4 - 1.6667 ≈ -1.2667.
		assertEquals(0.4 - 1.5 * 1000 / 900, leafSymplasm.getWaterPotential(), 1e-9);
		// The expected sink is 5 (the maximum stomatal conductance) times 2 (the climate's first
		// value) over 101.3, scaled by turgor 0.4 over the 1.4 turgor maximum.
		assertEquals(5 * 2 / 101.3 * 0.4 / 1.4, site.getSinkSum(), 1e-12);

		// 20% lost: no turgor left, so no transpiration
		leafSymplasm.setWaterQuantity(800);
		soil.runTask(null, potentials);
		// Here 1.4 - 10 * 0.2 would be -0.6, but the test expects turgor held at 0.
		assertEquals(0, leafSymplasm.getTurgorPressure());
		assertEquals(0, site.getSinkSum());
	}

	@Test
	void aTransientRunDrainsTheSoil() throws Exception {
		// With iTransient true the soil's own quantity is updated as well, unlike the run that
		// leaves it at 1e6.
		run(100, 1, true);
		assertTrue(soil.getWaterQuantity() < 1e6);
		assertTrue(soil.getWaterPotential() < -0.1);
	}
}
