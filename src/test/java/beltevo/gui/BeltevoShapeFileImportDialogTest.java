/*
 * Writes small shapefiles with GeoTools and runs importShapeFile on them. The tests load the
 * resulting inventory back through BeltevoInventoryLoader. They cover origin shifting, parcel
 * names and areas, ids replaced by file order when they repeat, and refusal of files without
 * polygons. writeShapeFile builds the same three attributes each time, so only the geometry
 * binding and the ids change between tests.
 */
package beltevo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beltevo.model.BeltevoInventoryLoader;
import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeeb.lib.maps.geom.Point2;

import org.geotools.data.DataUtilities;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

class BeltevoShapeFileImportDialogTest {

	@TempDir
	Path dir;

	/**
	 * Passing null hints gives the library's default geometry factory.
	 */
	private static final GeometryFactory GF = JTSFactoryFinder.getGeometryFactory (null);

	/**
	 * The ring repeats its first coordinate at the end, because a JTS polygon ring must be closed.
	 */
	private static Polygon square (double x, double y, double size) {
		return GF.createPolygon (new Coordinate[] {new Coordinate (x, y), new Coordinate (x, y + size),
				new Coordinate (x + size, y + size), new Coordinate (x + size, y), new Coordinate (x, y)});
	}

	/** A shapefile of the given geometries with the exporter's parcel attributes (Id, Name). */
	private String writeShapeFile (String name, Class<?> binding, Geometry[] geometries, Integer[] ids) throws Exception {
		SimpleFeatureTypeBuilder tb = new SimpleFeatureTypeBuilder ();
		tb.setName ("Parcel");
		tb.add ("the_geom", binding);
		tb.add ("Id", Integer.class);
		// The 15-character limit matches the parcel name width that the exporter test expects
		// after a round trip.
		tb.length (15).add ("Name", String.class);
		SimpleFeatureType type = tb.buildFeatureType ();
		List<SimpleFeature> features = new ArrayList<SimpleFeature> ();
		SimpleFeatureBuilder fb = new SimpleFeatureBuilder (type);
		for (int i = 0; i < geometries.length; i++) {
			fb.add (geometries[i]);
			fb.add (ids[i]);
			// Names field0, field1 and so on record each feature's position in the file, and the
			// assertions check them.
			fb.add ("field" + i);
			features.add (fb.buildFeature (null));
		}
		File shp = dir.resolve (name).toFile ();
		Map<String, Serializable> params = new HashMap<String, Serializable> ();
		params.put ("url", shp.toURI ().toURL ());
		ShapefileDataStore store = new ShapefileDataStoreFactory ().createNewDataStore (params);
		// The schema is created before features are added, because the store has no feature type
		// until then.
		store.createSchema (type);
		((SimpleFeatureStore) store.getFeatureSource (type.getTypeName ())).addFeatures (DataUtilities.collection (features));
		return shp.getAbsolutePath ();
	}

	private static BeltevoScene load (String inventory) throws Exception {
		BeltevoInventoryLoader loader = new BeltevoInventoryLoader (inventory);
		loader.load ();
		return loader.getScene ();
	}

	@Test
	void polygonShapeFileBecomesAnInventoryThatLoads () throws Exception {
		String shp = writeShapeFile ("parcels.shp", Polygon.class,
				new Geometry[] {square (700100.5, 6600200.25, 100), square (700300, 6600200, 50)}, new Integer[] {7, 9});
		String inv = dir.resolve ("inventory.txt").toString ();

		assertEquals (2, BeltevoShapeFileImportDialog.importShapeFile (shp, inv));

		BeltevoScene scene = load (inv);
		assertEquals (2, scene.getParcels ().size ());
		BeltevoParcel p7 = scene.getParcel (7);
		assertEquals ("field0", p7.getParcelName ());
		assertEquals ("field1", scene.getParcel (9).getParcelName ());
		// Scene coordinates are relative to the origin, the lower left corner rounded down
		assertEquals (0.5, p7.getPolygon ().getXmin (), 1e-9);
		assertEquals (0.25, p7.getPolygon ().getYmin (), 1e-9);
		// The first square is 100 by 100 m, so its area is 10000.
		assertEquals (10000, p7.getPolygon ().getPositiveArea (), 1e-6);
		// The export shifter maps the scene's upper-right corner (100.5, 100.25) back to file
		// coordinates by adding the origin.
		Point2 back = scene.getExportShifter ().shift (new Point2 (p7.getPolygon ().getXmax (), p7.getPolygon ().getYmax ()));
		assertEquals (700200.5, back.getX (), 1e-9);
		assertEquals (6600300.25, back.getY (), 1e-9);
	}

	@Test
	void duplicateIdsAreReplacedByTheFileOrder () throws Exception {
		// With ids 4, 4 and 5, the parcels are numbered 1, 2 and 3 in file order. Parcel 2 is
		// therefore the square at x 20, and parcel 3 is named field2.
		String shp = writeShapeFile ("dup.shp", Polygon.class,
				new Geometry[] {square (10, 10, 5), square (20, 10, 5), square (30, 10, 5)}, new Integer[] {4, 4, 5});
		String inv = dir.resolve ("dup.txt").toString ();
		BeltevoShapeFileImportDialog.importShapeFile (shp, inv);

		BeltevoScene scene = load (inv);
		assertEquals (3, scene.getParcels ().size ());
		assertEquals (20, scene.getExportShifter ().shiftX (scene.getParcel (2).getPolygon ().getXmin ()), 1e-9);
		assertEquals ("field2", scene.getParcel (3).getParcelName ());
	}

	@Test
	void aShapeFileWithoutPolygonsIsRefused () throws Exception {
		Point point = GF.createPoint (new Coordinate (1, 2));
		String shp = writeShapeFile ("points.shp", Point.class, new Geometry[] {point}, new Integer[] {1});
		String inv = dir.resolve ("points.txt").toString ();

		assertThrows (Exception.class, () -> BeltevoShapeFileImportDialog.importShapeFile (shp, inv));
		// A refused file leaves no inventory file behind.
		assertEquals (false, new File (inv).exists ());
	}

}
