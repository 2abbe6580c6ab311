/*
 * Checks the yearly dynamics of trees and parcels. Scenes are advanced by the local step, which
 * copies the scene with getEvolutionBase and runs processDynamics on each parcel of the copy.
 * Parcels are dressed with the lines, positions and planters from BeltevoTestFixture. The tests
 * cover a tree's growth limits and girth slopes, a staggered planter run twice, the death of 10 %
 * of the trees in the third year, and the single thinning of doubled rows at a mean height of 8 m.
 */
package beltevo.model;

import static org.junit.jupiter.api.Assertions.*;

import beltevo.model.label.DoublePattern;
import beltevo.model.label.LabelDispenser;
import beltevo.model.line.BeltevoLine;
import beltevo.model.line.orientedliner.BeltevoOrientedLiner;
import beltevo.model.position.BeltevoPosition;
import beltevo.model.position.BeltevoStandardPositioner;
import beltevo.model.tree.BeltevoMonospecificRegularDoublePlanter;
import beltevo.model.tree.BeltevoMonospecificRegularPlanter;
import beltevo.model.tree.BeltevoTree;
import beltevo.model.tree.BeltevoTreeBunch;
import beltevo.model.tree.BeltevoTreeSpecies;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import jeeb.lib.util.TicketDispenser;

import org.junit.jupiter.api.Test;

/**
 * Yearly evolution through BeltevoTree.processGrowth and BeltevoParcel.processDynamics.
 */
class BeltevoTreeGrowthTest {

	/** One yearly step, as the model does it: a copy of the scene, then the parcels' dynamics */
	private static BeltevoScene step (BeltevoScene s) {
		// The copy is what keeps the earlier scenes unchanged;
		// tenPercentOfTheTreesPlantedTwoYearsAgoDie relies on this when it checks p and its trees
		// after four steps.
		BeltevoScene next = s.getEvolutionBase ();
		for (BeltevoParcel p : next.getParcels ())
			p.processDynamics ();
		return next;
	}

	private static BeltevoParcel rectangle (BeltevoScene scene) {
		// Corners (0,0), (100,0), (100,60) and (0,60): a 100 m by 60 m rectangle with parcel id 1,
		// which the fixture also adds to the scene.
		return BeltevoTestFixture.parcel (scene, 1, 0, 0, 100, 0, 100, 60, 0, 60);
	}

	@Test
	void treeGrowsEveryYearUpToHeightMaxAndStopsAtLoggingGirth () throws Exception {
		BeltevoModel model = new BeltevoModel ();
		BeltevoTreeSpecies sp = BeltevoTestFixture.species (1, "Walnut", 10, 1000);
		BeltevoTree t = new BeltevoTree (1, new BeltevoScene (), sp, BeltevoTestFixture.bunch (model, sp), 1, -1, -1,
				5, 5, 0, new Random (3), new BeltevoPosition (5, 5, 0, "p"));
		// drawn from the bunch: 0.8 to 1.2 m, so dbh 0
		assertTrue (t.getHeight () >= 0.8 && t.getHeight () <= 1.2);
		assertEquals (0, t.getDbh ());
		assertEquals (0, t.getNumberOfYearsSincePlantation ());

		boolean stopped = false;
		// With the fixture's rates, girth is about 150 mm at year 5 and then gains 50 mm a year,
		// so it reaches 1000 mm around year 22, well inside 40 years.
		for (int year = 1; year <= 40; year++) {
			double dbh = t.getDbh ();
			double height = t.getHeight ();
			// Read before the year's growth: once the girth has reached the logging girth, the
			// following years must change neither dbh nor height.
			boolean logged = t.getGirth_mm () >= t.getLoggingGirth ();
			t.processGrowth ();
			// After year n the age is 1 + n, so the tree starts at age 1 before any growth.
			assertEquals (1 + year, t.getAge ());
			assertEquals (year, t.getNumberOfYearsSincePlantation ());
			// Height is capped at the species' heightMax of 10 m.
			assertTrue (t.getHeight () <= 10);
			if (logged) {
				stopped = true;
				assertEquals (dbh, t.getDbh ());
				assertEquals (height, t.getHeight ());
			} else {
				assertTrue (t.getDbh () > dbh);
			}
		}
		assertTrue (stopped);
		// With the fixture's rates, height is 5.5 m at year 10 and then gains 0.5 m a year, so it
		// reaches 10 m at year 19, before the tree is logged.
		assertEquals (10, t.getHeight (), 1e-9);
	}

	@Test
	void aTreePlantedWithSomeGirthKeepsTheLaterSlopeWhenItCapsTheEarlierOne () throws Exception {
		BeltevoModel model = new BeltevoModel ();
		// girth at year 5 about 400 + 50 mm: an early slope above the later 50 mm/year
		BeltevoTreeSpecies sp = new BeltevoTreeSpecies (1, "Walnut", "Juglans", "Noyer", "", "", Color.GREEN, 1,
				30, 5000, 50, 5, 400, 1, 10, 1, 100, 1, 150);
		// 1.5 m high at plantation: 1 cm dbh, a girth of 31.4 mm
		BeltevoTree t = new BeltevoTree (1, new BeltevoScene (), sp, new BeltevoTreeBunch (model, sp, "", "", "", 1,
				BeltevoTreeBunch.BELTEVO_CATEGORY_TOP, 1.5, 1.5), 1, -1, -1, 5, 5, 0, new Random (3), new BeltevoPosition (5, 5, 0, "p"));
		// girth[k] is read before the (k+1)-th growth, so girth[0] is the plantation girth and
		// girth[k] is the girth after k years.
		double[] girth = new double[7];
		for (int year = 0; year < 7; year++) {
			girth[year] = t.getGirth_mm ();
			t.processGrowth ();
		}
		// A dbh of 1 cm is a diameter of 10 mm, so the girth is π × 10 ≈ 31.4 mm.
		assertEquals (Math.PI * 10, girth[0], 1e-9);
		// The sixth year's gain must equal the mean yearly gain of the first five years, so one
		// slope applies from plantation; for example, at 50 mm/year girth[5] − girth[0] is 250 and
		// the sixth year adds 50.
		assertEquals (girth[6] - girth[5], (girth[5] - girth[0]) / 5, 1e-9);
	}

	@Test
	void aStaggeredPlanterRunAgainPlantsNoSecondTreeOnAPosition () throws Exception {
		BeltevoModel model = new BeltevoModel ();
		BeltevoScene scene = new BeltevoScene ();
		BeltevoParcel p = rectangle (scene);
		BeltevoStandardPositioner positioner = new BeltevoStandardPositioner ("-", 2, 2, false, new DoublePattern ("5"), false,
				0, LabelDispenser.decodeLabel ("p"), model.getRandom ());
		positioner.setStaggeredValue (1);
		BeltevoMonospecificRegularPlanter planter = new BeltevoMonospecificRegularPlanter (model, "-",
				BeltevoTestFixture.bunch (model, BeltevoTestFixture.species (1, "Walnut", 20, 2000)), new TicketDispenser (), new Random (5));
		// The method name is spelt this way in the planter.
		planter.setStagerredMode (true);
		BeltevoParcelScenario sc = new BeltevoParcelScenario (model, scene, p.getId ());
		sc.addDresser (new BeltevoOrientedLiner (0, 6, new DoublePattern ("12"), 4, LabelDispenser.decodeLabel ("L")));
		sc.addDresser (positioner);
		sc.addDresser (planter);
		sc.run ();
		int n = BeltevoTestFixture.countTrees (p);
		// One tree per position; the first line's position count is used for every line, so all
		// lines must hold the same number of positions.
		assertEquals (p.getInnerLines ().size () * p.getInnerLines ().get (0).getUserPositions ().size (), n);
		// The planter is run again directly on the same lines; the count must not change.
		planter.execute (scene, p, p.getInnerLines ());
		assertEquals (n, BeltevoTestFixture.countTrees (p));
	}

	@Test
	void tenPercentOfTheTreesPlantedTwoYearsAgoDie () throws Exception {
		BeltevoModel model = new BeltevoModel ();
		BeltevoScene scene = new BeltevoScene ();
		BeltevoParcel p = rectangle (scene);
		BeltevoTreeSpecies sp = BeltevoTestFixture.species (1, "Walnut", 20, 2000);
		BeltevoTestFixture.dress (model, scene, p, "L", "p", new BeltevoMonospecificRegularPlanter (model, "-",
				BeltevoTestFixture.bunch (model, sp), new TicketDispenser (), new Random (5)));
		int n = BeltevoTestFixture.countTrees (p);
		// With at least 20 trees, 10 % rounds to at least 2 dead trees.
		assertTrue (n >= 20);

		BeltevoScene s1 = step (scene);
		BeltevoScene s2 = step (s1);
		BeltevoScene s3 = step (s2);
		BeltevoScene s4 = step (s3);
		// No tree dies in the first two years.
		assertEquals (n, BeltevoTestFixture.countTrees (s2.getParcel (1)));
		// Math.round rounds halves up: for 25 trees, round(2.5) = 3 die, which leaves 22.
		assertEquals (n - Math.round (n * 0.1), BeltevoTestFixture.countTrees (s3.getParcel (1)));
		// The fourth year brings no further deaths.
		assertEquals (BeltevoTestFixture.countTrees (s3.getParcel (1)), BeltevoTestFixture.countTrees (s4.getParcel (1)));

		// the earlier scenes keep their trees unchanged
		assertEquals (n, BeltevoTestFixture.countTrees (p));
		// In the original scene the tree still has 0 years since plantation and age 1.
		BeltevoTree t0 = p.getInnerLines ().get (0).getTrees ().get (0);
		assertEquals (0, t0.getNumberOfYearsSincePlantation ());
		assertEquals (1, t0.getAge ());
		// The copy keeps the tree's id, while its dbh has grown.
		BeltevoTree t1 = s1.getParcel (1).getInnerLines ().get (0).getTrees ().get (0);
		assertEquals (t0.getId (), t1.getId ());
		assertEquals (1, t1.getNumberOfYearsSincePlantation ());
		assertTrue (t1.getDbh () > t0.getDbh ());
	}

	@Test
	void doubledRowsAreThinnedOnceToTheTallerTreeWhenMeanHeightReaches8m () throws Exception {
		BeltevoModel model = new BeltevoModel ();
		BeltevoScene scene = new BeltevoScene ();
		BeltevoParcel p = rectangle (scene);
		BeltevoTreeSpecies sp = BeltevoTestFixture.species (2, "Poplar", 25, 5000);
		BeltevoTestFixture.dress (model, scene, p, "L", "p", new BeltevoMonospecificRegularDoublePlanter ("-", 1,
				BeltevoTestFixture.bunch (model, sp), new TicketDispenser (), new Random (5)));
		// The double planter puts two trees on each position.
		assertEquals (2 * p.getInnerLines ().get (0).getUserPositions ().size (),
				p.getInnerLines ().get (0).getTrees ().size ());

		BeltevoScene prev = scene;
		boolean thinned = false;
		// The loop stops in the first year that records the thinning, or after 40 years.
		for (int year = 1; year <= 40 && !thinned; year++) {
			BeltevoScene next = step (prev);
			BeltevoParcel pp = prev.getParcel (1);
			BeltevoParcel np = next.getParcel (1);
			// The thinning is recorded as a treatment on the line of the new scene.
			thinned = np.getInnerLines ().get (0).containsTreatment ("DOUBLED_THINNED");
			if (!thinned) {
				// The threshold is tested on the mean height of the previous scene, the one the
				// step started from.
				assertTrue (pp.getTreeMeanHeight () < 8);
			} else {
				assertTrue (pp.getTreeMeanHeight () >= 8);
				// Lines of the two scenes are matched by index, and trees are paired by their
				// shared user position.
				for (int i = 0; i < pp.getInnerLines ().size (); i++) {
					Map<BeltevoPosition, List<BeltevoTree>> pairs = new HashMap<BeltevoPosition, List<BeltevoTree>> ();
					for (BeltevoTree t : pp.getInnerLines ().get (i).getTrees ()) {
						if (!pairs.containsKey (t.getUserPosition ()))
							pairs.put (t.getUserPosition (), new ArrayList<BeltevoTree> ());
						pairs.get (t.getUserPosition ()).add (t);
					}
					BeltevoLine nl = np.getInnerLines ().get (i);
					Set<Integer> survivors = new HashSet<Integer> ();
					for (BeltevoTree t : nl.getTrees ())
						survivors.add (t.getId ());
					// Exactly one survivor per position after the thinning.
					assertEquals (pairs.size (), survivors.size ());	// one tree per position
					for (List<BeltevoTree> pair : pairs.values ()) {
						// Positions that do not hold exactly two trees are skipped.
						if (pair.size () != 2)
							continue;
						BeltevoTree taller = pair.get (0).getHeight () > pair.get (1).getHeight () ? pair.get (0) : pair.get (1);
						BeltevoTree shorter = taller == pair.get (0) ? pair.get (1) : pair.get (0);
						assertTrue (survivors.contains (taller.getId ()));
						assertFalse (survivors.contains (shorter.getId ()));
					}
				}
			}
			prev = next;
		}
		assertTrue (thinned);

		// only once
		int n = BeltevoTestFixture.countTrees (prev.getParcel (1));
		// Two more steps leave the count unchanged, so the thinning is not repeated.
		prev = step (step (prev));
		assertEquals (n, BeltevoTestFixture.countTrees (prev.getParcel (1)));
	}

}
