/*
 * Checks BeltevoLineRefiner and BeltevoOrientedLiner against plain geometry computed in the test.
 * distanceToBorder and inside recompute headland distances and containment independently of the
 * model code. The oblique test projects each row's start onto the normal of the orientation to
 * measure row spacing and to detect rows cut by a notch. The remaining tests check that the
 * encoding round-trips and that malformed strings are rejected.
 */
package beltevo.model;

import static org.junit.jupiter.api.Assertions.*;

import beltevo.model.label.DoublePattern;
import beltevo.model.label.PatternLabelDispenser;
import beltevo.model.label.SimpleLabelDispenser;
import beltevo.model.line.BeltevoLine;
import beltevo.model.line.BeltevoLineRefiner;
import beltevo.model.line.orientedliner.BeltevoOrientedLiner;

import java.util.List;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.util.Vertex3d;

import org.junit.jupiter.api.Test;

class BeltevoOrientedLinerTest {

	/**
	 * This is the tolerance for all geometric comparisons.
	 */
	private static final double E = 1e-6;

	/** Distance from v to the nearest polygon edge */
	private static double distanceToBorder (BeltevoParcel p, Vertex3d v) {
		List<Point2> pts = p.getPolygon ().getPoints ();
		double d = Double.MAX_VALUE;
		for (int i = 0; i < pts.size (); i++) {
			Point2 a = pts.get (i);
			// The modulo pairs the last point with the first, which closes the polygon.
			Point2 b = pts.get ((i + 1) % pts.size ());
			double ex = b.getX () - a.getX (), ey = b.getY () - a.getY ();
			// t is the position of v's projection along edge a-b: 0 at a, 1 at b.
			double t = ((v.x - a.getX ()) * ex + (v.y - a.getY ()) * ey) / (ex * ex + ey * ey);
			// Clamping t to [0, 1] keeps the nearest point on the segment. For example, a point
			// beyond b is measured to b itself.
			t = Math.max (0, Math.min (1, t));
			d = Math.min (d, Math.hypot (a.getX () + t * ex - v.x, a.getY () + t * ey - v.y));
		}
		return d;
	}

	private static boolean inside (BeltevoParcel p, double x, double y) {
		List<Point2> pts = p.getPolygon ().getPoints ();
		boolean in = false;
		// j trails i by one point, starting at the last point, so every edge is visited once,
		// including the closing edge.
		for (int i = 0, j = pts.size () - 1; i < pts.size (); j = i++) {
			Point2 a = pts.get (i), b = pts.get (j);
			// Each edge straddling y that lies right of x toggles the even-odd state. Edges
			// parallel to the ray never straddle, so their zero y difference is never divided by.
			if ((a.getY () > y) != (b.getY () > y)
					&& x < (b.getX () - a.getX ()) * (y - a.getY ()) / (b.getY () - a.getY ()) + a.getX ())
				in = !in;
		}
		return in;
	}

	@Test
	void refinedLocationsFollowTheLineAndStopBeforeTheHeadland () throws Exception {
		BeltevoScene scene = new BeltevoScene ();
		BeltevoParcel p = BeltevoTestFixture.parcel (scene, 1, 0, 0, 100, 0, 100, 60, 0, 60);
		// Along y = 53 (7 m from the top edge), then up into the 5 m headland
		BeltevoLine line = new BeltevoLine (p, List.of (new Vertex3d (10, 53, 0), new Vertex3d (50, 53, 0),
				new Vertex3d (50, 59, 0)), "L");
		// (25, 53) is 15 m along from (10, 53), and (50, 53) is the corner. (50, 59) is 1 m from
		// the top edge, inside the 5 m headland, and is not kept.
		assertEquals (List.of (new Vertex3d (25, 53, 0), new Vertex3d (50, 53, 0)),
				new BeltevoLineRefiner (5, 15).createLocationsFollowingALine (p, line));
	}

	@Test
	void rectangleGivesParallelRowsAtSpacingWithinHeadland () throws Exception {
		BeltevoScene scene = new BeltevoScene ();
		BeltevoParcel p = BeltevoTestFixture.parcel (scene, 1, 0, 0, 100, 0, 100, 60, 0, 60);
		// With a first offset of 6, a spacing of 12 and a headland of 4, rows lie at y 6, 18, 30,
		// 42 and 54. A row at 66 would fall outside the 60 m height.
		new BeltevoOrientedLiner (0, 6, new DoublePattern ("12"), 4, new SimpleLabelDispenser ("L")).execute (p);

		List<BeltevoLine> lines = p.getInnerLines ();
		assertEquals (5, lines.size ());
		for (int i = 0; i < lines.size (); i++) {
			BeltevoLine l = lines.get (i);
			assertEquals ("L", l.getLabel ());
			assertEquals (6 + 12 * i, l.getFirstVertex ().y, E);
			assertEquals (6 + 12 * i, l.getLastVertex ().y, E);
			assertEquals (4, l.getFirstVertex ().x, E);	// headland from the west border
			assertEquals (96, l.getLastVertex ().x, E);
			assertEquals (4, l.getHeadland (), E);
			assertEquals (4, l.getStartMargin (), E);
			assertEquals (4, l.getEndMargin (), E);
		}
	}

	@Test
	void obliqueRowsOnAConcaveParcelStayHeadlandInside () throws Exception {
		BeltevoScene scene = new BeltevoScene ();
		// An L-shaped parcel: a row may be cut in two by the notch
		BeltevoParcel p = BeltevoTestFixture.parcel (scene, 1, 0, 0, 0, 50, 30, 50, 30, 20, 60, 20, 60, 0);
		double headland = 3;
		new BeltevoOrientedLiner (120, 2, new DoublePattern ("7 3"), headland, new PatternLabelDispenser ("A B"))
				.execute (p);

		List<BeltevoLine> lines = p.getInnerLines ();
		assertTrue (lines.size () > 5);
		double ux = Math.cos (Math.toRadians (120)), uy = Math.sin (Math.toRadians (120));
		Double previousOffset = null;
		String previousLabel = null;
		int cutRows = 0;
		for (BeltevoLine l : lines) {
			Vertex3d a = l.getFirstVertex (), b = l.getLastVertex ();
			// Dividing by the length turns the row vector into a unit direction, which can be
			// compared with (ux, uy).
			double len = a.distance (b);
			// parallel to the orientation, in its direction
			assertEquals (ux, (b.x - a.x) / len, E);
			assertEquals (uy, (b.y - a.y) / len, E);
			// ends exactly at headland, every point inside and at headland or more
			assertEquals (headland, distanceToBorder (p, a), E);
			assertEquals (headland, distanceToBorder (p, b), E);
			for (double k = 0; k <= 1; k += 0.01) {
				double x = a.x + k * (b.x - a.x), y = a.y + k * (b.y - a.y);
				assertTrue (inside (p, x, y));
				assertTrue (distanceToBorder (p, new Vertex3d (x, y, 0)) >= headland - E);
			}
			// rows 7 m then 3 m apart, labelled A B A B...; parts of one row share its label
			double offset = -uy * a.x + ux * a.y;
			if (previousOffset != null) {
				double gap = offset - previousOffset;
				// A zero gap means this line is a second part of the row the notch cut.
				if (Math.abs (gap) < E) {
					cutRows++;
					assertEquals (previousLabel, l.getLabel ());
				} else {
					assertTrue (Math.abs (gap - 7) < E || Math.abs (gap - 3) < E, "gap " + gap);
					assertNotEquals (previousLabel, l.getLabel ());
				}
			}
			previousOffset = offset;
			previousLabel = l.getLabel ();
		}
		// At least one cut row shows that the notch case was exercised.
		assertTrue (cutRows > 0);
	}

	@Test
	void encodeDecodeGivesTheSameText () throws Exception {
		String s = "BeltevoOrientedLiner(12.5,6,DoublePattern(12 4),3,PatternLabelDispenser(A B))";
		// A null model is enough to decode a liner.
		String s1 = new BeltevoOrientedLiner (null, s).encode ();
		assertTrue (s1.startsWith ("BeltevoOrientedLiner(12.5,"), s1);
		assertTrue (s1.contains (",DoublePattern(12 4),"), s1);
		assertTrue (s1.endsWith (",PatternLabelDispenser(A B))"), s1);
		assertEquals (s1, new BeltevoOrientedLiner (null, s1).toString ());
	}

	@Test
	void wrongEncodingsAreRejected () {
		// Against the valid argument form used for the rectangle test, each string breaks one
		// thing: a negative fourth value, a zero in the pattern, a missing dispenser, a
		// non-numeric first value, or another class name.
		for (String s : new String[] {"BeltevoOrientedLiner(0,6,DoublePattern(12),-1,SimpleLabelDispenser(L))",
				"BeltevoOrientedLiner(0,6,DoublePattern(12 0),4,SimpleLabelDispenser(L))",
				"BeltevoOrientedLiner(0,6,DoublePattern(12),4)",
				"BeltevoOrientedLiner(x,6,DoublePattern(12),4,SimpleLabelDispenser(L))",
				"BeltevoOtherLiner(0,6,DoublePattern(12),4,SimpleLabelDispenser(L))"}) {
			assertThrows (Exception.class, () -> new BeltevoOrientedLiner (null, s), s);
		}
	}

}
