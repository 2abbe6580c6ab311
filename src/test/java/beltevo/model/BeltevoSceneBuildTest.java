/*
 * Builds a model from the sample files in data/beltevo through newModel, which fills the model's
 * settings and then calls buildInitScene on them, and reads the result back as the settings'
 * initial scene. The first test checks that scene's parcels, soils, lines, strips, labels and
 * trees. The second writes the inventory to a temporary file and reloads it with newModel,
 * comparing the two scenes parcel by parcel. The third runs three yearly steps through a Project.
 * Each test builds its own model, so no state is shared between them.
 */
package beltevo.model;

import static org.junit.jupiter.api.Assertions.*;

import alvivia.kernel.Project;
import alvivia.kernel.Step;

import beltevo.model.line.BeltevoLine;
import beltevo.model.position.BeltevoPosition;
import beltevo.model.tree.BeltevoTree;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * On the sample files of data/beltevo: the initial scene, its inventory written back,
 * and the yearly evolution.
 */
public class BeltevoSceneBuildTest {

	/**
	 * Sets the species files, the given inventory and the starting year on the model's own
	 * settings before buildInitScene(m) runs, then returns the model; the striper tests reuse this
	 * method.
	 */
	public static BeltevoModel newModel (String inventory) throws Exception {
		BeltevoModel m = new BeltevoModel ();
		BeltevoInitialParameters ip = m.getSettings ();
		ip.treeSpeciesFileName = "data/beltevo/treeSpecies.txt";
		ip.vegetationSpeciesFileName = "data/beltevo/vegetationSpecies.txt";
		ip.inventoryFileName = inventory;
		// This year is the initial scene's date checked below, and it gives 2023 after the three
		// steps of yearlyEvolution.
		ip.simulationStartingDate = 2020;
		ip.buildInitScene (m);
		return m;
	}

	@Test
	void initialSceneFromTheSampleFiles () throws Exception {
		BeltevoScene s = (BeltevoScene) newModel ("data/beltevo/inventory.txt").getSettings ().getInitScene ();
		assertEquals (2020, s.getDate ());
		assertEquals (2019, s.getParcelsExtractionDate ());
		assertEquals (3, s.getParcels ().size ());
		assertEquals (2, s.getSoils ().size ());

		BeltevoParcel p1 = s.getParcel (1);
		// Drawn counter-clockwise in the file, shifted by the origin (720000, 6280000)
		assertTrue (p1.getPolygon ().isClockwise ());
		// The bounds are in shifted coordinates: the origin has been subtracted from the file's
		// values.
		assertEquals (100, p1.getPolygon ().getXmin (), 1e-9);
		assertEquals (360, p1.getPolygon ().getYmax (), 1e-9);
		assertEquals (4.0, p1.getArea_ha (), 1e-9);
		assertEquals ("Les Grands Champs", p1.getParcelName ());
		// The point (200, 300) is given in the same shifted coordinates.
		assertEquals ("Deep silty loam", s.getSoilCovering (200, 300).getName ());

		// Set.add returns false on a second insert, so tree ids must be unique across all parcels,
		// not only within one.
		Set<Integer> ids = new HashSet<Integer> ();
		Set<String> species = new HashSet<String> ();
		for (BeltevoParcel p : s.getParcels ()) {
			assertFalse (p.getBorderLines ().isEmpty ());
			for (BeltevoTree t : p.getTrees ()) {
				assertTrue (ids.add (t.getId ()));
				species.add (t.getSpecies ().getName ());
			}
		}
		// Set equality: every tree belongs to one of these five species, and each of them occurs
		// at least once.
		assertEquals (Set.of ("Walnut", "Wild cherry", "Service tree", "Poplar", "Field maple"), species);

		// Only parcels 1 and 2 must have rows; getAllLines covers border and inner lines, and each
		// of them must carry trees.
		for (BeltevoParcel p : List.of (p1, s.getParcel (2))) {
			assertFalse (p.getInnerLines ().isEmpty ());
			for (BeltevoLine l : p.getAllLines ()) assertFalse (l.getTrees ().isEmpty ());
		}
		// Strips on the rows, and along the hedges of parcel 1
		for (BeltevoLine l : p1.getAllLines ()) assertFalse (l.getStrips ().get (0).getStripSections ().isEmpty ());
		// Positions labelled W W C: walnuts on W, wild cherries on C
		BeltevoLine row = p1.getInnerLines ().get (0);
		assertEquals ("A", row.getLabel ());
		List<BeltevoPosition> pos = row.getUserPositions ();
		assertEquals ("W", pos.get (0).getLabel ());
		assertEquals ("C", pos.get (2).getLabel ());
		// The tree on the first position labelled C must be a wild cherry.
		assertEquals ("Wild cherry", row.getTrees ().stream ()
				.filter (t -> t.getUserPosition ().getLabel ().equals ("C")).findFirst ().get ().getSpecies ().getName ());
	}

	@Test
	void writtenInventoryGivesBackTheSameLayout (@TempDir File dir) throws Exception {
		BeltevoModel m = newModel ("data/beltevo/inventory.txt");
		BeltevoInitialParameters ip = m.getSettings ();
		BeltevoScene s = (BeltevoScene) ip.getInitScene ();
		// Parcel 3 left undressed, as the layout editor keeps it: an empty scenario
		List<BeltevoParcelScenario> scenarios = new ArrayList<BeltevoParcelScenario> (ip.getScenarios ());
		// Index 2 is parcel 3's scenario; a new scenario with no dressers replaces it.
		scenarios.set (2, new BeltevoParcelScenario (m, s, 3));
		// Run with no dressers, so parcel 3 gets no lines or trees from it.
		scenarios.get (2).run ();
		String f = new File (dir, "inventory.txt").getPath ();
		BeltevoInventoryLoader.writeInventoryFile (f, s, scenarios);

		BeltevoInitialParameters ip2 = newModel (f).getSettings ();
		BeltevoScene s2 = (BeltevoScene) ip2.getInitScene ();
		assertEquals (s.getParcelsExtractionDate (), s2.getParcelsExtractionDate ());
		assertEquals (s.getSoils ().size (), s2.getSoils ().size ());
		for (BeltevoParcel p : s.getParcels ()) {
			BeltevoParcel p2 = s2.getParcel (p.getId ());
			// Each scene's WKT goes through its own export shifter, so both shapes are compared in
			// exported coordinates.
			assertEquals (p.getWKTShape (s.getExportShifter ()), p2.getWKTShape (s2.getExportShifter ()));
			assertEquals (p.getMainCrop (), p2.getMainCrop ());
			assertEquals (p.getAllLines ().size (), p2.getAllLines ().size ());
			assertEquals (p.getTrees ().size (), p2.getTrees ().size ());
		}
		// The empty scenario was written and read back: parcel 3 stays without lines.
		assertTrue (s2.getParcel (3).getAllLines ().isEmpty ());
	}

	@Test
	void yearlyEvolution () throws Exception {
		BeltevoModel m = newModel ("data/beltevo/inventory.txt");
		Project project = new Project (m);
		// The root step holds the scene from initializeModel; processEvolution adds one step per
		// year and returns the last.
		Step root = project.addStep (null, m.initializeModel (m.getSettings ()));
		Step last = m.processEvolution (root, 3);

		List<Step> steps = project.getStepsFromRoot (last);
		// The root plus three yearly steps.
		assertEquals (4, steps.size ());
		BeltevoScene s0 = (BeltevoScene) steps.get (0).getScene ();
		BeltevoScene s3 = (BeltevoScene) steps.get (3).getScene ();
		assertEquals (2023, s3.getDate ());
		assertTrue (s3.getParcel (1).getTreeMeanHeight () > s0.getParcel (1).getTreeMeanHeight () + 1);
		// The later step holds its own parcel object, so growth did not change the root scene's
		// parcel in place.
		assertNotSame (s0.getParcel (1), s3.getParcel (1));
	}

}
