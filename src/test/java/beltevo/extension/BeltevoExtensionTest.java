/*
 * Checks drawing, the shapefile and plantation exporters, the data extractors and
 * BeltevoStrip.main on one project. The project is built once from the sample inventory and
 * evolved for two more steps. All tests read the static model and its last step. Each exporter is
 * prepared through exporterFor, which sets the parcel key by reflection because no dialog can run
 * headless. The extractor test switches its species filter off at the end because the model it
 * filters is shared by every test.
 */
package beltevo.extension;

import static org.junit.jupiter.api.Assertions.*;

import alvivia.extension.dataextractor.Categories;
import alvivia.kernel.Project;
import alvivia.kernel.Step;
import alvivia.kernel.extensiontype.OFormat;

import beltevo.extension.dataextractor.BeltevoDbhClassN;
import beltevo.extension.dataextractor.BeltevoTimeDbh;
import beltevo.extension.ioformat.BeltevoPlantationExporter;
import beltevo.extension.ioformat.BeltevoShpExporter;
import beltevo.gui.BeltevoShapeFileImportDialog;
import beltevo.model.BeltevoInventoryLoader;
import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoSceneBuildTest;
import beltevo.model.BeltevoScene;
import beltevo.model.filter.BeltevoFilter;
import beltevo.model.filter.SpeciesFilter;
import beltevo.model.line.BeltevoLine;
import beltevo.model.strip.BeltevoStrip;
import beltevo.model.strip.BeltevoStripSection;
import beltevo.model.tree.BeltevoTree;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeeb.lib.util.XYSeries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drawing, the two exporters and the data extractors on a project of three
 * steps built from the sample files.
 */
public class BeltevoExtensionTest {

	static BeltevoModel model;
	static Step last;

	/**
	 * JUnit gives each test a new empty directory for its output files.
	 */
	@TempDir
	File dir;

	@BeforeAll
	static void project () throws Exception {
		model = BeltevoSceneBuildTest.newModel ("data/beltevo/inventory.txt");
		Project project = new Project (model);
		Step root = project.addStep (null, model.initializeModel (model.getSettings ()));
		// Two evolution steps after the root give three steps, which the extractor test sees as
		// the years 2020 to 2022.
		last = model.processEvolution (root, 2);
	}

	static BeltevoScene scene () {return (BeltevoScene) last.getScene ();}

	/** The parcel key is set as the export dialog would, which a headless run can't show. */
	static OFormat exporterFor (OFormat exporter, BeltevoParcel parcel) throws Exception {
		// initExport runs before the key is set, so the value written by reflection is the one
		// save will use.
		exporter.initExport (model, last);
		// getDeclaredField finds only fields declared on the exporter's own class.
		Field f = exporter.getClass ().getDeclaredField ("parcelKey");
		f.setAccessible (true);
		f.set (exporter, beltevo.model.filter.ParcelFilter.getKey (parcel));
		return exporter;
	}

	@Test
	void eachPartIsDrawnWithItsLinesStripsAndTrees () {
		BeltevoParcel p1 = scene ().getParcel (1);
		// A crown radius over 0.2 m covers more than 4 pixels at this scale, so the centre pixel
		// lies inside the crown.
		BeltevoTree t = p1.getTrees ().stream ().filter (x -> x.getCrownRadius () > 0.2).findFirst ().get ();
		// 20 pixels a metre, the tree in the middle of the image
		BufferedImage img = new BufferedImage (200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = img.createGraphics ();
		g2.scale (20, 20);
		g2.setStroke (new java.awt.BasicStroke (0.05f));
		// This translation is in metres because it follows the scale. The tree lands at (5, 5) m,
		// which is pixel (100, 100).
		g2.translate (5 - t.getX (), 5 - t.getY ());
		// Filled by draw with each drawn shape mapped to the object it represents.
		Map<Shape, Object> drawn = new HashMap<Shape, Object> ();
		// A view large beside the parcel, so no line id is written over the tree
		scene ().draw (g2, new Rectangle2D.Double (0, 0, 1000, 1000), p1, drawn);
		assertTrue (drawn.containsValue (t));
		assertTrue (drawn.values ().stream ().anyMatch (o -> o instanceof BeltevoLine));
		assertTrue (drawn.values ().stream ().anyMatch (o -> o instanceof BeltevoStripSection));
		// Its crown is filled in its colour
		assertEquals (t.getCrownColor ().getRGB (), img.getRGB (100, 100));
	}

	@Test
	void shapefileOfTheParcelImportsBack () throws Exception {
		BeltevoParcel p1 = scene ().getParcel (1);
		// The exporter writes its parcel layer to out_Parcel.shp, which is the file imported back
		// below.
		exporterFor (new BeltevoShpExporter (), p1).save (new File (dir, "out.shp").getPath ());
		String inventory = new File (dir, "inventory.txt").getPath ();
		assertEquals (1, BeltevoShapeFileImportDialog.importShapeFile (new File (dir, "out_Parcel.shp").getPath (), inventory));
		BeltevoInventoryLoader loader = new BeltevoInventoryLoader (inventory);
		loader.load ();
		BeltevoParcel back = loader.getScene ().getParcel (1);
		// Both shapes pass through their own scene's export shifter, so they are compared in file
		// coordinates.
		assertEquals (p1.getWKTShape (scene ().getExportShifter ()), back.getWKTShape (loader.getScene ().getExportShifter ()));
		// The name field is 15 characters wide
		assertEquals (p1.getName ().substring (0, 15), back.getParcelName ());
	}

	@Test
	void plantationTextFileOfTheParcel () throws Exception {
		BeltevoParcel p2 = scene ().getParcel (2);
		File f = new File (dir, "plantation.txt");
		exporterFor (new BeltevoPlantationExporter (), p2).save (f.getPath ());
		List<String> lines = Files.readAllLines (f.toPath ());
		// There is one header line and one row per tree.
		assertEquals (p2.getTrees ().size () + 1, lines.size ());
		assertTrue (lines.get (0).startsWith ("lineId\tpositionLabel"));
		BeltevoLine line = p2.getAllLines ().get (0);
		BeltevoTree t = line.getTrees ().get (0);
		// The expected row adds the fixed offsets 720000 and 6280000 to the tree's scene x and y.
		assertEquals (Arrays.asList ("" + line.getId (), t.getUserPosition ().getLabel (), "" + t.getIdInParcel (),
				t.getSpecies ().getLatinName (), t.getSpecies ().getVariety (),
				"" + (t.getX () + 720000), "" + (t.getY () + 6280000)), Arrays.asList (lines.get (1).split ("\t")));
	}

	@Test
	void extractorsFollowTheFilter () throws Exception {
		BeltevoTimeDbh time = new BeltevoTimeDbh ();
		time.init (model, last);
		// The classes extractor below counts only the cherries, which shows that it sees this same
		// filter.
		BeltevoFilter filter = (BeltevoFilter) time.getSpecificProperty ("Shared.beltevoFilter", time);
		filter.setSpeciesFilter (new SpeciesFilter (scene (), Arrays.asList ("Wild cherry (Bigarreau)")));
		time.doExtraction ();
		BeltevoDbhClassN classes = new BeltevoDbhClassN ();
		classes.init (model, last);
		classes.doExtraction ();

		// update binds the filter to this scene before it selects from it.
		filter.update (scene ());
		List<BeltevoTree> cherries = filter.getSelectedTrees (scene ());
		assertFalse (cherries.isEmpty ());
		assertTrue (cherries.stream ().allMatch (t -> t.getSpecies ().getName ().equals ("Wild cherry")));
		// One series a tree, one point a step, dbh growing
		assertTrue (time.getListOfXYSeries ().size () >= cherries.size ());
		XYSeries s = time.getListOfXYSeries ().get (0);
		assertEquals (Arrays.asList (2020.0, 2021.0, 2022.0), s.getXs ());
		assertTrue (s.getYs ().get (2) > s.getYs ().get (0));
		// The classes count the selected trees of the last step
		List<Categories> cats = classes.getListOfCategories ();
		assertEquals (1, cats.size ());
		assertEquals (cherries.size (), cats.get (0).getValues ().stream ().mapToInt (Integer::intValue).sum ());
		// The filter is switched off so that later tests on the shared model are not limited to
		// cherries.
		filter.setSpeciesFilterActivated (false);
	}

	@Test
	void stripMainPrintsTheSectionsOfItsTwoLines () throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream ();
		System.setOut (new PrintStream (b));
		try {
			BeltevoStrip.main (new String[0]);
		} finally {
			// stdout is restored in finally, so a failure in main does not leave it redirected.
			System.setOut (out);
		}
		// One section a strip, from the start to the end of its two-point line
		assertEquals (Arrays.asList ("BeltevoStrip test...",
				"BeltevoStrip strip1: StripSections for strip1: section (0,0)-(1,1)",
				"BeltevoStrip strip2: StripSections for strip2: section (3,1)-(3,0)"),
				Arrays.asList (b.toString ().split ("\\R")));
	}
}
