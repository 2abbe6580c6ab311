/*
 * Dresses two parcels with lines and positions labelled in turn, then checks the trees a
 * BeltevoFilter selects. Each result is compared against expected, which walks the inner lines
 * directly. Filters are tested alone and combined, and the line-id filter replaces the label
 * filter. The scene is rebuilt before each test, so filter state never carries between tests.
 */
package beltevo.model;

import static org.junit.jupiter.api.Assertions.*;

import beltevo.model.filter.BeltevoFilter;
import beltevo.model.filter.LineIdFilter;
import beltevo.model.filter.LineLabelFilter;
import beltevo.model.filter.ParcelFilter;
import beltevo.model.filter.PositionFilter;
import beltevo.model.filter.SpeciesFilter;
import beltevo.model.line.BeltevoLine;
import beltevo.model.tree.BeltevoMonospecificRegularPlanter;
import beltevo.model.tree.BeltevoTree;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import jeeb.lib.util.TicketDispenser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * BeltevoFilter selects the inner trees by parcel, species, line label or id and position
 * label.
 */
class BeltevoFilterTest {

	private BeltevoScene scene;
	private BeltevoParcel p1;
	private BeltevoParcel p2;

	/** Two parcels, Walnut on p1 and Cherry on p2, lines labelled A B A..., positions p q p... */
	@BeforeEach
	void dressTwoParcels () throws Exception {
		BeltevoModel model = new BeltevoModel ();
		scene = new BeltevoScene ();
		// p1 is a 100 by 60 rectangle at the origin, and p2 is a 60 by 40 rectangle starting at x
		// 200.
		p1 = BeltevoTestFixture.parcel (scene, 1, 0, 0, 100, 0, 100, 60, 0, 60);
		p2 = BeltevoTestFixture.parcel (scene, 2, 200, 0, 260, 0, 260, 40, 200, 40);
		// One dispenser is shared by both planters, so the two parcels draw tree ids from the same
		// sequence.
		TicketDispenser ids = new TicketDispenser ();
		// Fixed seeds make the planted trees the same on every run.
		BeltevoTestFixture.dress (model, scene, p1, "A B", "p q", new BeltevoMonospecificRegularPlanter (model, "-",
				BeltevoTestFixture.bunch (model, BeltevoTestFixture.species (1, "Walnut", 20, 2000)), ids, new Random (1)));
		BeltevoTestFixture.dress (model, scene, p2, "A B", "p q", new BeltevoMonospecificRegularPlanter (model, "-",
				BeltevoTestFixture.bunch (model, BeltevoTestFixture.species (2, "Cherry", 20, 2000)), ids, new Random (2)));
	}

	/** The inner trees on lines with this label and id, at positions with this label (null: any) */
	private static Set<BeltevoTree> expected (BeltevoScene s, String lineLabel, Integer lineId, String positionLabel) {
		// Only inner lines are walked, so this is the reference set of trees the filter is meant
		// to select.
		Set<BeltevoTree> set = new HashSet<BeltevoTree> ();
		for (BeltevoParcel p : s.getParcels ())
			for (BeltevoLine l : p.getInnerLines ())
				for (BeltevoTree t : l.getTrees ())
					if ((lineLabel == null || lineLabel.equals (l.getLabel ()))
							&& (lineId == null || lineId == l.getId ())
							&& (positionLabel == null || positionLabel.equals (t.getUserPosition ().getLabel ())))
						set.add (t);
		return set;
	}

	@Test
	void selectsByParcelAndBySpecies () {
		BeltevoFilter f = new BeltevoFilter ();
		f.setParcelFilter (new ParcelFilter (scene, Arrays.asList (ParcelFilter.getKey (p2))));
		// Results are compared as sets, because selection order is not part of the rule.
		assertEquals (new HashSet<BeltevoTree> (p2.getTrees ()), new HashSet<BeltevoTree> (f.getSelectedTrees (scene)));

		f = new BeltevoFilter ();
		assertEquals (new HashSet<String> (Arrays.asList ("Walnut", "Cherry")), SpeciesFilter.getCandidateSpeciesKeys (scene));
		f.setSpeciesFilter (new SpeciesFilter (scene, Arrays.asList ("Walnut")));
		assertEquals (new HashSet<BeltevoTree> (p1.getTrees ()), new HashSet<BeltevoTree> (f.getSelectedTrees (scene)));
	}

	@Test
	void selectsByLineLabelOrLineIdAndFollowsTheEvolvedScene () {
		BeltevoFilter f = new BeltevoFilter ();
		f.setLineLabelFilter (new LineLabelFilter (scene, Arrays.asList ("B")));
		List<BeltevoTree> selected = f.getSelectedTrees (scene);
		// The non-empty check keeps the equality below from holding for two empty sets.
		assertFalse (selected.isEmpty ());
		assertEquals (expected (scene, "B", null, null), new HashSet<BeltevoTree> (selected));
		assertEquals (new HashSet<String> (Arrays.asList ("A", "B")), LineLabelFilter.getCandidateLineLabels (scene));

		// next year: other tree objects, same selection rule
		BeltevoScene next = scene.getEvolutionBase ();
		// update rebinds the filter to the next scene's tree objects, so the rule is checked again
		// there.
		f.update (next);
		assertEquals (expected (next, "B", null, null), new HashSet<BeltevoTree> (f.getSelectedTrees (next)));

		// the id mode replaces the label mode; ids restart at 1 in each parcel
		f.setLineIdFilter (new LineIdFilter (scene, Arrays.asList ("1")));
		selected = f.getSelectedTrees (scene);
		assertEquals (expected (scene, null, 1, null), new HashSet<BeltevoTree> (selected));
		assertEquals (p1.getInnerLines ().get (0).getTrees ().size () + p2.getInnerLines ().get (0).getTrees ().size (),
				selected.size ());
	}

	@Test
	void combinedFiltersKeepTheTreesRetainedByAll () {
		BeltevoFilter f = new BeltevoFilter ();
		f.setParcelFilter (new ParcelFilter (scene, Arrays.asList (ParcelFilter.getKey (p1))));
		f.setLineLabelFilter (new LineLabelFilter (scene, Arrays.asList ("A")));
		f.setPositionFilter (new PositionFilter (scene, Arrays.asList ("q")));
		Set<BeltevoTree> exp = expected (scene, "A", null, "q");
		// expected ignores parcels, so the p1 restriction is applied here by hand.
		exp.retainAll (p1.getTrees ());
		// A non-empty expectation shows that all three filters were really combined.
		assertFalse (exp.isEmpty ());
		assertEquals (exp, new HashSet<BeltevoTree> (f.getSelectedTrees (scene)));
	}

}
