package beltevo.model;

import beltevo.sketch.Shifter;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.util.Vertex3d;

/**
 * Reads and writes the inventory file: one record a line, fields separated by TABs, '#' starts a
 * comment line.
 * <pre>
 * origin          x  y                          (the coordinates below minus x y are used, optional)
 * extractionDate  year                          (the date the parcels were drawn, optional)
 * parcel          id  name  mainCrop  POLYGON((x y,x y,...))
 * soil            id  name  POLYGON((x y,x y,...))
 * layoutScenario  parcelId  dresser;dresser;...  (as BeltevoParcelScenario.toEncodedString () writes it)
 * </pre>
 * Coordinates are kept in the file as given (e.g. Lambert metres) and shifted by the origin in
 * the scene. The dressers are decoded later, once the parcels and species exist.
 */
public class BeltevoInventoryLoader {

	/**
	 * One layoutScenario line: the parcel id and its dressers, still encoded.
	 */
	public static class LayoutScenerio implements Serializable {
		public int parcelId;
		public String encodedDressers;

		public LayoutScenerio (int parcelId, String encodedDressers) {
			this.parcelId = parcelId;
			this.encodedDressers = encodedDressers;
		}

		public String toString () {return "layoutScenario\t" + parcelId + "\t" + encodedDressers;}
	}

	private static final Pattern WKT_POLYGON = Pattern.compile ("POLYGON\\s*\\(\\((.*)\\)\\)", Pattern.CASE_INSENSITIVE);

	private String fileName;
	private BeltevoScene scene;
	private List<LayoutScenerio> layoutScenerios;

	public BeltevoInventoryLoader (String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Reads the file into a new scene (parcels, soils, shifters, extraction date) and the list of
	 * layoutScenario lines. A wrong line throws, giving its number.
	 */
	public void load () throws Exception {
		List<String> lines = Files.readAllLines (new File (fileName).toPath (), StandardCharsets.UTF_8);
		scene = new BeltevoScene ();
		layoutScenerios = new ArrayList<LayoutScenerio> ();

		// The origin first, wherever it is, since the polygons are shifted by it
		for (int i = 0; i < lines.size (); i++) {
			String[] f = fields (lines.get (i));
			if (f == null || !f[0].equals ("origin")) continue;
			try {
				check (f, 3);
				Vertex3d origin = new Vertex3d (Double.parseDouble (f[1]), Double.parseDouble (f[2]), 0);
				scene.setImportShifter (new Shifter (origin, false));
				scene.setExportShifter (new Shifter (origin, true));
			} catch (Exception e) {
				throw lineError (i, lines.get (i), e);
			}
		}

		for (int i = 0; i < lines.size (); i++) {
			String[] f = fields (lines.get (i));
			if (f == null) continue;
			try {
				String key = f[0];
				if (key.equals ("origin")) {
					continue;
				} else if (key.equals ("extractionDate")) {
					check (f, 2);
					scene.setParcelsExtractionDate (Integer.parseInt (f[1]));
				} else if (key.equals ("parcel")) {
					check (f, 5);
					int id = Integer.parseInt (f[1]);
					if (scene.getParcel (id) != null) throw new Exception ("parcel id " + id + " is already used");
					BeltevoParcel parcel = new BeltevoParcel (id, scene, parsePolygon (f[4], scene.getImportShifter ()));
					parcel.setParcelName (f[2]);
					parcel.setMainCrop (Integer.parseInt (f[3]));
					scene.addParcel (parcel);
				} else if (key.equals ("soil")) {
					check (f, 4);
					scene.addSoil (new BeltevoSoil (Integer.parseInt (f[1]), f[2], parsePolygon (f[3], scene.getImportShifter ())));
				} else if (key.equals ("layoutScenario")) {
					check (f, 3);
					if (f[2].length () == 0) throw new Exception ("missing dressers");
					layoutScenerios.add (new LayoutScenerio (Integer.parseInt (f[1]), f[2]));
				} else {
					throw new Exception ("unknown record: " + key
							+ ", expected origin, extractionDate, parcel, soil or layoutScenario");
				}
			} catch (Exception e) {
				throw lineError (i, lines.get (i), e);
			}
		}
	}

	public BeltevoScene getScene () {return scene;}
	public List<LayoutScenerio> getLayoutScenerios () {return layoutScenerios;}

	/**
	 * Writes the inventory of the scene: origin, extraction date, parcels and soils (coordinates
	 * shifted back by the origin), then one layoutScenario line per scenario with dressers (a
	 * parcel without any has none, as in an imported file). Loading the file gives back the same
	 * layout.
	 */
	public static void writeInventoryFile (String fileName, BeltevoScene scene, List<BeltevoParcelScenario> scenarios)
			throws Exception {
		Shifter shifter = scene.getExportShifter ();
		try (PrintWriter w = new PrintWriter (fileName, "UTF-8")) {
			w.println ("# Beltevo inventory: TAB-separated records");
			w.println ("# origin x y | extractionDate year | parcel id name mainCrop POLYGON((x y,...))"
					+ " | soil id name POLYGON((x y,...)) | layoutScenario parcelId dresser;dresser;...");
			if (shifter != null)
				w.println ("origin\t" + shifter.shiftX (0) + "\t" + shifter.shiftY (0));
			w.println ("extractionDate\t" + scene.getParcelsExtractionDate ());
			Map<Integer, BeltevoParcel> parcels = new TreeMap<Integer, BeltevoParcel> (scene.getParcelMap ());
			for (BeltevoParcel p : parcels.values ()) {
				w.println ("parcel\t" + p.getId () + "\t" + p.getParcelName () + "\t" + p.getMainCrop ()
						+ "\t" + p.getWKTShape (shifter));
			}
			for (BeltevoSoil s : scene.getSoils ()) {
				w.println ("soil\t" + s.getId () + "\t" + s.getName () + "\t" + toWKT (s.getPolygon (), shifter));
			}
			for (BeltevoParcelScenario sc : scenarios) {
				if (sc.getAllDressers ().isEmpty ()) continue;
				w.println (sc.toEncodedString ());
			}
			if (w.checkError ()) throw new Exception ("BeltevoInventoryLoader: could not write " + fileName);
		}
	}

	/**
	 * The TAB-separated, trimmed fields of the line, or null for a blank or comment line.
	 */
	static String[] fields (String line) {
		if (line.trim ().length () == 0 || line.trim ().startsWith ("#")) return null;
		String[] f = line.trim ().split ("\t");
		for (int k = 0; k < f.length; k++) f[k] = f[k].trim ();
		return f;
	}

	private static void check (String[] f, int n) throws Exception {
		if (f.length != n)
			throw new Exception (f[0] + ": " + n + " TAB-separated fields expected, found " + f.length);
	}

	private Exception lineError (int i, String line, Exception e) {
		return new Exception ("BeltevoInventoryLoader: " + fileName + ", line " + (i + 1) + ": "
				+ e.getMessage () + ", in: " + line, e);
	}

	/**
	 * The polygon of "POLYGON((x y,x y,...))", its points shifted if a shifter is given.
	 */
	static Polygon2 parsePolygon (String wkt, Shifter shifter) throws Exception {
		Matcher m = WKT_POLYGON.matcher (wkt.trim ());
		if (!m.matches () || m.group (1).contains ("("))
			throw new Exception ("a polygon is expected as POLYGON((x y,x y,...)), found: " + wkt);
		List<Point2> points = new ArrayList<Point2> ();
		for (String xy : m.group (1).split (",")) {
			String[] c = xy.trim ().split ("\\s+");
			if (c.length != 2) throw new Exception ("wrong point in polygon: " + xy);
			points.add (new Point2 (Double.parseDouble (c[0]), Double.parseDouble (c[1])));
		}
		if (shifter != null) points = shifter.shiftPoint2s (points);
		Polygon2 polygon = new Polygon2 (points);
		if (polygon.getPoints ().size () < 3) throw new Exception ("a polygon needs at least 3 points: " + wkt);
		return polygon;
	}

	/**
	 * The WKT of the polygon, as BeltevoParcel.getWKTShape writes it.
	 */
	static String toWKT (Polygon2 polygon, Shifter shifter) {
		List<Point2> points = polygon.getPoints ();
		if (shifter != null) points = shifter.shiftPoint2s (points);
		StringBuffer b = new StringBuffer ("POLYGON((");
		for (Point2 p : points) b.append (p.getX () + " " + p.getY () + ",");
		b.append (points.get (0).getX () + " " + points.get (0).getY () + "))");
		return "" + b;
	}

}
