package beltevo.model;

import beltevo.model.label.DoublePattern;
import beltevo.model.label.LabelDispenser;
import beltevo.model.line.BeltevoLine;
import beltevo.model.line.orientedliner.BeltevoOrientedLiner;
import beltevo.model.position.BeltevoStandardPositioner;
import beltevo.model.tree.BeltevoPlanter;
import beltevo.model.tree.BeltevoTreeBunch;
import beltevo.model.tree.BeltevoTreeSpecies;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;

/**
 * Shared set-up of the tests: species, parcels and a dressing scenario run through the
 * project's own dressers.
 */
class BeltevoTestFixture {

	/**
	 * Girth grows about 30 mm/year the first 5 years then 50 mm/year; height 1 m at plantation,
	 * 2.5 m at year 5, 5.5 m at year 10, then +0.5 m/year.
	 */
	static BeltevoTreeSpecies species (int id, String name, double heightMax, double loggingGirth_mm) {
		return new BeltevoTreeSpecies (id, name, name + " latin", name + " fr", "", "", Color.GREEN, 1,
				heightMax, loggingGirth_mm, 50, 5, 100, 1, 10, 1, 100, 1, 150);
	}

	static BeltevoTreeBunch bunch (BeltevoModel model, BeltevoTreeSpecies sp) throws Exception {
		return new BeltevoTreeBunch (model, sp, "", "", "", 1, BeltevoTreeBunch.BELTEVO_CATEGORY_TOP, 0.8, 1.2);
	}

	static BeltevoParcel parcel (BeltevoScene scene, int id, double... xy) {
		List<Point2> points = new ArrayList<Point2> ();
		for (int i = 0; i < xy.length; i += 2)
			points.add (new Point2 (xy[i], xy[i + 1]));
		BeltevoParcel p = new BeltevoParcel (id, scene, new Polygon2 (points));
		scene.addParcel (p);
		return p;
	}

	/**
	 * Lines towards east every 12 m (labels from lineLabels), positions every 5 m (labels from
	 * positionLabels), then the planter; ids are reset by the scenario.
	 */
	static BeltevoParcelScenario dress (BeltevoModel model, BeltevoScene scene, BeltevoParcel p,
			String lineLabels, String positionLabels, BeltevoPlanter planter) throws Exception {
		BeltevoParcelScenario sc = new BeltevoParcelScenario (model, scene, p.getId ());
		sc.addDresser (new BeltevoOrientedLiner (0, 6, new DoublePattern ("12"), 4,
				LabelDispenser.decodeLabel (lineLabels)));
		sc.addDresser (new BeltevoStandardPositioner ("-", 2, 2, false, new DoublePattern ("5"), false, 0,
				LabelDispenser.decodeLabel (positionLabels), model.getRandom ()));
		sc.addDresser (planter);
		sc.run ();
		return sc;
	}

	static int countTrees (BeltevoParcel p) {
		int n = 0;
		for (BeltevoLine l : p.getInnerLines ())
			n += l.getTrees ().size ();
		return n;
	}

}
