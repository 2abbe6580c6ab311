/*
 * Round-trips the dresser and scenario encodings of the sample inventory through decoding and
 * encoding. It also checks that bad encodings, parser input and inventory lines fail with messages
 * that name the field or the line. Each round trip compares text only: decode a string, encode the
 * result, and expect the original string.
 */
package beltevo.model;

import static org.junit.jupiter.api.Assertions.*;

import beltevo.model.dresser.BeltevoDresser;
import beltevo.model.dresser.BeltevoDresserFactory;
import beltevo.model.util.BeltevoEncodingException;
import beltevo.model.util.BeltevoParser;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dressers and tree bunches of the sample scenarios decode and encode back to the same text;
 * wrong encodings and wrong inventory lines are refused, naming the field or the line.
 */
public class BeltevoEncodingTest {

	@Test
	void sampleScenariosEncodeBackTheSame () throws Exception {
		BeltevoModel m = BeltevoSceneBuildTest.newModel ("data/beltevo/inventory.txt");
		BeltevoInventoryLoader loader = new BeltevoInventoryLoader ("data/beltevo/inventory.txt");
		loader.load ();
		// The sample inventory holds three layout scenarios, so the loop below runs three times.
		assertEquals (3, loader.getLayoutScenerios ().size ());
		for (BeltevoInventoryLoader.LayoutScenerio ls : loader.getLayoutScenerios ()) {
			// Dressers are separated by semicolons, and each one is decoded and re-encoded on its
			// own.
			for (String token : ls.encodedDressers.split (";")) {
				// leading blanks are ignored
				assertEquals (token, BeltevoDresserFactory.getDresser (m, "  " + token).encode ());
			}
			// A whole scenario must encode back to the loader's own text for it.
			BeltevoParcelScenario sc = new BeltevoParcelScenario (m, loader.getScene (), ls);
			assertEquals (ls.toString (), sc.toEncodedString ());
		}
	}

	@Test
	void availableDressersHavePrototypesThatEncodeBackTheSame () throws Exception {
		BeltevoModel m = BeltevoSceneBuildTest.newModel ("data/beltevo/inventory.txt");
		// These cover the five dresser kinds: liners, positioners, planters, stripers and
		// borderers.
		for (List<BeltevoDresser> l : List.of (BeltevoDresserFactory.getAvailableLiners (), BeltevoDresserFactory.getAvailablePositioners (),
				BeltevoDresserFactory.getAvailablePlanters (), BeltevoDresserFactory.getAvailableStripers (),
				BeltevoDresserFactory.getAvailableBorderers ())) {
			for (BeltevoDresser d : l) {
				String s = d.getPrototype (m).encode ();
				// Decoding a prototype's encoding must give a dresser whose toString equals that
				// encoding.
				assertEquals (s, BeltevoDresserFactory.getDresser (m, s).toString ());
			}
		}
	}

	@Test
	void unknownOrMalformedDressersAreRefused () throws Exception {
		BeltevoModel m = BeltevoSceneBuildTest.newModel ("data/beltevo/inventory.txt");
		// An unknown dresser name fails with the specific BeltevoEncodingException.
		assertThrows (BeltevoEncodingException.class, () -> BeltevoDresserFactory.getDresser (m, "BeltevoHedger(1,2)"));
		Exception e = assertThrows (Exception.class, () -> BeltevoDresserFactory.getDresser (m,
				"BeltevoStandardPositioner(-,3,x,false,DoublePattern(10),false,0,SimpleLabelDispenser(P))"));
		// The message must name the field that failed to parse.
		assertTrue (e.getMessage ().contains ("error on endMargin"), e.getMessage ());
		e = assertThrows (Exception.class, () -> BeltevoDresserFactory.getDresser (m,
				"BeltevoSimpleBorderer([2],5,maybe,120,1,1,false,DoublePattern(4),0,BeltevoTreeBunch(1:-:-:-:1:BELTEVO_CATEGORY_TOP:0.8:1.2))"));
		assertTrue (e.getMessage ().contains ("error on hedgeMaxLength"), e.getMessage ());
	}

	@Test
	void parserErrorsNameTheField () {
		BeltevoParser p = new BeltevoParser ("label", "  ", "A B B");
		Exception e = assertThrows (Exception.class, () -> p.getEncodedString ());
		assertTrue (e.getMessage ().contains ("label") && e.getMessage ().contains ("A B B"));
		// A decimal comma is not accepted as a double.
		e = assertThrows (Exception.class, () -> p.parseDouble ("startMargin", "2,5"));
		assertTrue (e.getMessage ().contains ("startMargin"));
		// Only proper boolean text is accepted, so "yes" fails.
		e = assertThrows (Exception.class, () -> p.parseBoolean ("inverseDirection", "yes"));
		assertTrue (e.getMessage ().contains ("inverseDirection"));
	}

	@Test
	void badInventoryLineIsReportedWithItsNumber (@TempDir File dir) throws Exception {
		File f = new File (dir, "inventory.txt");
		Files.writeString (f.toPath (), "# test\norigin\t10\t20\nparcel\t1\tP\t1\tPOLYGON((0 0,10 0))\n");
		Exception e = assertThrows (Exception.class, () -> new BeltevoInventoryLoader (f.getPath ()).load ());
		assertTrue (e.getMessage ().contains ("line 3"), e.getMessage ());
		Files.writeString (f.toPath (), "extractionDate\t2019\nhedge\t1\n");
		e = assertThrows (Exception.class, () -> new BeltevoInventoryLoader (f.getPath ()).load ());
		// "hedge" is not a known record type, and it sits on the second line.
		assertTrue (e.getMessage ().contains ("line 2") && e.getMessage ().contains ("unknown record"), e.getMessage ());
	}

}
