// Stand-in for the GeoTools shapefile/dBase readers and writers (a small working replacement writing/reading real
// shapefiles): writes the .shp, .shx and .dbf files (plus a .cpg naming the dBase text encoding) and reads polygon
// ones back, following the published ESRI Shapefile Technical Description and the dBase III file layout.
package org.geotools.data.shapefile;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.opengis.feature.simple.SimpleFeature;

class ShapefileFormat {

	static final int NULL_SHAPE = 0, POINT = 1, POLYLINE = 3, POLYGON = 5;
	static final int INTEGER_WIDTH = 9, STRING_WIDTH = 254;

	/**	A type and its features, as read from a shapefile.
	 */
	static class Content {
		SimpleFeatureTypeImpl type;
		List<SimpleFeature> features;
	}

	/**	The file next to the .shp with the given extension (".dbf"...), in the case of the .shp extension.
	 */
	static File sibling (File shp, String ext) {
		String p = shp.getPath ();
		if (!p.toLowerCase ().endsWith (".shp")) return new File (p + ext);
		return new File (p.substring (0, p.length () - 4) + (p.endsWith (".SHP") ? ext.toUpperCase () : ext));
	}

	static String baseName (File shp) {
		String n = shp.getName ();
		return n.toLowerCase ().endsWith (".shp") ? n.substring (0, n.length () - 4) : n;
	}

	// ---------------------------------------------------------------- writing

	/**	Writes the .shp, .shx, .dbf and .cpg files of the given features (overwriting them).
	 */
	static void write (File shp, SimpleFeatureTypeImpl type, List<SimpleFeature> features) throws IOException {
		int g = type.getGeometryIndex ();
		if (g < 0) throw new IOException ("Shapefile: no geometry attribute in " + type);
		int shapeType = shapeTypeOf (type.getBinding (g));

		double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		List<byte[]> contents = new ArrayList<byte[]> ();
		for (SimpleFeature f : features) contents.add (shapeContent ((Geometry) f.getAttribute (g), shapeType, box));
		if (box[0] > box[2]) box = new double[4];	// no shape: empty box

		int shpLength = 100;
		for (byte[] c : contents) shpLength += 8 + c.length;
		ByteBuffer shpBuf = header (shpLength, shapeType, box);
		ByteBuffer shxBuf = header (100 + 8 * contents.size (), shapeType, box);
		int offset = 100;
		for (int i = 0; i < contents.size (); i++) {
			byte[] c = contents.get (i);
			shpBuf.order (ByteOrder.BIG_ENDIAN).putInt (i + 1).putInt (c.length / 2).put (c);
			shxBuf.order (ByteOrder.BIG_ENDIAN).putInt (offset / 2).putInt (c.length / 2);
			offset += 8 + c.length;
		}
		Files.write (shp.toPath (), shpBuf.array ());
		Files.write (sibling (shp, ".shx").toPath (), shxBuf.array ());
		writeDbf (sibling (shp, ".dbf"), type, features);
		Files.write (sibling (shp, ".cpg").toPath (), "UTF-8".getBytes (StandardCharsets.US_ASCII));
	}

	private static int shapeTypeOf (Class<?> binding) throws IOException {
		if (binding == Point.class) return POINT;
		if (binding == LineString.class || binding == LinearRing.class || binding == MultiLineString.class) return POLYLINE;
		if (binding == Polygon.class || binding == MultiPolygon.class) return POLYGON;
		// Only points, line strings and polygons (single or multi) are mapped to a shape type
		// here, so a MultiPoint binding throws in this stub, while GeoTools writes it as a
		// multipoint shapefile.
		throw new IOException ("Shapefile: unsupported geometry type " + binding.getName ());
	}

	/**	A buffer for the whole file, its 100 bytes header written (file length in 16-bit words).
	 */
	private static ByteBuffer header (int fileLength, int shapeType, double[] box) {
		ByteBuffer b = ByteBuffer.allocate (fileLength);
		b.order (ByteOrder.BIG_ENDIAN).putInt (9994).putInt (0).putInt (0).putInt (0).putInt (0).putInt (0)
				.putInt (fileLength / 2);
		b.order (ByteOrder.LITTLE_ENDIAN).putInt (1000).putInt (shapeType);
		for (double d : box) b.putDouble (d);
		for (int i = 0; i < 4; i++) b.putDouble (0);	// z and m ranges
		return b;
	}

	/**	The content of one record (little endian, shape type first); extends the file box.
	 */
	private static byte[] shapeContent (Geometry geom, int shapeType, double[] fileBox) throws IOException {
		if (geom == null || geom.isEmpty ()) {
			return ByteBuffer.allocate (4).order (ByteOrder.LITTLE_ENDIAN).putInt (NULL_SHAPE).array ();
		}
		if (shapeType == POINT) {
			if (!(geom instanceof Point)) throw new IOException ("Shapefile: a Point was expected, not " + geom.getGeometryType ());
			Coordinate c = geom.getCoordinate ();
			extend (fileBox, c);
			return ByteBuffer.allocate (20).order (ByteOrder.LITTLE_ENDIAN).putInt (POINT).putDouble (c.x).putDouble (c.y).array ();
		}
		List<Coordinate[]> parts = new ArrayList<Coordinate[]> ();
		for (int i = 0; i < geom.getNumGeometries (); i++) {
			Geometry part = geom.getGeometryN (i);
			if (shapeType == POLYLINE && part instanceof LineString) {
				parts.add (part.getCoordinates ());
			} else if (shapeType == POLYGON && part instanceof Polygon) {
				Polygon p = (Polygon) part;
				parts.add (ring (p.getExteriorRing ().getCoordinates (), true));
				for (int h = 0; h < p.getNumInteriorRing (); h++) parts.add (ring (p.getInteriorRingN (h).getCoordinates (), false));
			} else {
				throw new IOException ("Shapefile: unexpected " + part.getGeometryType () + " for shape type " + shapeType);
			}
		}
		int nPoints = 0;
		double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		for (Coordinate[] cs : parts) {
			nPoints += cs.length;
			for (Coordinate c : cs) extend (box, c);
		}
		extend (fileBox, new Coordinate (box[0], box[1]));
		extend (fileBox, new Coordinate (box[2], box[3]));
		ByteBuffer b = ByteBuffer.allocate (44 + 4 * parts.size () + 16 * nPoints).order (ByteOrder.LITTLE_ENDIAN);
		b.putInt (shapeType);
		for (double d : box) b.putDouble (d);
		b.putInt (parts.size ()).putInt (nPoints);
		int start = 0;
		for (Coordinate[] cs : parts) {
			b.putInt (start);
			start += cs.length;
		}
		for (Coordinate[] cs : parts) {
			for (Coordinate c : cs) b.putDouble (c.x).putDouble (c.y);
		}
		return b.array ();
	}

	private static void extend (double[] box, Coordinate c) {
		box[0] = Math.min (box[0], c.x);
		box[1] = Math.min (box[1], c.y);
		box[2] = Math.max (box[2], c.x);
		box[3] = Math.max (box[3], c.y);
	}

	/**	A closed copy of the ring, clockwise (outer ring) or counterclockwise (hole).
	 */
	private static Coordinate[] ring (Coordinate[] cs, boolean clockwise) {
		if (cs.length > 0 && !cs[0].equals2D (cs[cs.length - 1])) {
			cs = Arrays.copyOf (cs, cs.length + 1);
			cs[cs.length - 1] = cs[0];
		} else {
			cs = cs.clone ();
		}
		if ((signedArea (cs) < 0) != clockwise) {
			for (int i = 0, j = cs.length - 1; i < j; i++, j--) {
				Coordinate t = cs[i];
				cs[i] = cs[j];
				cs[j] = t;
			}
		}
		return cs;
	}

	/**	Shoelace area of a closed ring: positive when counterclockwise (y up).
	 */
	private static double signedArea (Coordinate[] cs) {
		double a = 0;
		for (int i = 0; i < cs.length - 1; i++) a += cs[i].x * cs[i + 1].y - cs[i + 1].x * cs[i].y;
		return a / 2;
	}

	/**	dBase III table: N fields for Integer attributes, C fields for String attributes (UTF-8 text).
	 */
	private static void writeDbf (File dbf, SimpleFeatureTypeImpl type, List<SimpleFeature> features) throws IOException {
		List<Integer> cols = new ArrayList<Integer> ();
		List<byte[]> names = new ArrayList<byte[]> ();
		Set<String> used = new HashSet<String> ();
		int[] widths = new int[type.getAttributeCount ()];
		char[] kinds = new char[type.getAttributeCount ()];
		int recordLength = 1;
		for (int i = 0; i < type.getAttributeCount (); i++) {
			if (i == type.getGeometryIndex ()) continue;
			Class<?> binding = type.getBinding (i);
			int length = type.getLength (i);
			if (binding == Integer.class) {
				kinds[i] = 'N';
				widths[i] = length > 0 ? length : INTEGER_WIDTH;
			} else if (binding == String.class) {
				kinds[i] = 'C';
				widths[i] = length > 0 ? Math.min (length, STRING_WIDTH) : STRING_WIDTH;
			} else {
				// Only Integer and String attributes get dBase fields here, and any other binding
				// throws; GeoTools also writes Double, Long, Boolean and Date attributes as N, L
				// and D fields.
				throw new IOException ("Shapefile: unsupported attribute type " + binding.getName () + " for " + type.getAttributeName (i));
			}
			cols.add (i);
			names.add (fieldName (type.getAttributeName (i), used));
			recordLength += widths[i];
		}
		int headerLength = 32 + 32 * cols.size () + 1;
		ByteBuffer b = ByteBuffer.allocate (headerLength + recordLength * features.size () + 1).order (ByteOrder.LITTLE_ENDIAN);
		LocalDate d = LocalDate.now ();
		b.put ((byte) 3).put ((byte) (d.getYear () - 1900)).put ((byte) d.getMonthValue ()).put ((byte) d.getDayOfMonth ());
		b.putInt (features.size ()).putShort ((short) headerLength).putShort ((short) recordLength);
		b.position (32);
		for (int k = 0; k < cols.size (); k++) {
			int i = cols.get (k);
			int p = b.position ();
			b.put (names.get (k));
			b.position (p + 11);
			b.put ((byte) kinds[i]).putInt (0).put ((byte) widths[i]).put ((byte) 0);
			b.position (p + 32);
		}
		b.put ((byte) 0x0D);
		for (SimpleFeature f : features) {
			b.put ((byte) ' ');
			for (int i : cols) b.put (fieldValue (f.getAttribute (i), kinds[i], widths[i], type.getAttributeName (i)));
		}
		b.put ((byte) 0x1A);
		Files.write (dbf.toPath (), b.array ());
	}

	/**	The name cut to 10 characters, made unique (case ignored) with a number at its end.
	 */
	private static byte[] fieldName (String name, Set<String> used) {
		String base = name.length () > 10 ? name.substring (0, 10) : name;
		String n = base;
		for (int k = 1; used.contains (n.toUpperCase ()); k++) {
			String s = String.valueOf (k);
			n = base.substring (0, Math.min (base.length (), 10 - s.length ())) + s;
		}
		used.add (n.toUpperCase ());
		return Arrays.copyOf (n.getBytes (StandardCharsets.ISO_8859_1), Math.min (10, n.length ()));
	}

	private static byte[] fieldValue (Object value, char kind, int width, String attributeName) throws IOException {
		byte[] r = new byte[width];
		Arrays.fill (r, (byte) ' ');
		if (value == null) return r;
		byte[] v;
		if (kind == 'N') {
			if (!(value instanceof Number)) throw new IOException ("Shapefile: " + attributeName + " is not a number: " + value);
			v = Long.toString (((Number) value).longValue ()).getBytes (StandardCharsets.US_ASCII);
			if (v.length > width) throw new IOException ("Shapefile: " + value + " is wider than the " + width + " digits of " + attributeName);
			System.arraycopy (v, 0, r, width - v.length, v.length);	// right aligned
		} else {
			v = value.toString ().getBytes (StandardCharsets.UTF_8);
			int n = Math.min (v.length, width);
			while (n < v.length && n > 0 && (v[n] & 0xC0) == 0x80) n--;	// do not cut a character
			System.arraycopy (v, 0, r, 0, n);
		}
		return r;
	}

	// ---------------------------------------------------------------- reading

	/**	Reads the polygons, as MultiPolygon, and their dBase records: N fields as Integer, the others as String (UTF-8).
	 */
	static Content read (File shp, GeometryFactory factory) throws IOException {
		ByteBuffer b = ByteBuffer.wrap (Files.readAllBytes (shp.toPath ()));
		if (b.limit () < 100 || b.order (ByteOrder.BIG_ENDIAN).getInt (0) != 9994) throw new IOException ("Not a shapefile: " + shp);
		int end = Math.min (b.limit (), b.getInt (24) * 2);
		int shapeType = b.order (ByteOrder.LITTLE_ENDIAN).getInt (32);
		// Only polygon files are read in this stub; GeoTools also reads point, multipoint and
		// polyline shapefiles.
		if (shapeType % 10 != POLYGON) throw new IOException ("Shapefile: only polygons are read, not shape type " + shapeType);
		List<Geometry> shapes = new ArrayList<Geometry> ();
		for (int p = 100; p + 8 <= end; ) {
			int length = b.order (ByteOrder.BIG_ENDIAN).getInt (p + 4) * 2;
			b.order (ByteOrder.LITTLE_ENDIAN);
			shapes.add (readShape (b, p + 8, factory));
			p += 8 + length;
		}

		Content content = new Content ();
		List<String> names = new ArrayList<String> ();
		List<Class<?>> bindings = new ArrayList<Class<?>> ();
		List<Integer> lengths = new ArrayList<Integer> ();
		names.add ("the_geom");
		bindings.add (MultiPolygon.class);
		lengths.add (-1);

		File dbf = sibling (shp, ".dbf");
		ByteBuffer d = dbf.exists () ? ByteBuffer.wrap (Files.readAllBytes (dbf.toPath ())).order (ByteOrder.LITTLE_ENDIAN) : null;
		int nRecords = 0, headerLength = 0, recordLength = 0;
		if (d != null) {
			nRecords = d.getInt (4);
			headerLength = d.getShort (8) & 0xFFFF;
			recordLength = d.getShort (10) & 0xFFFF;
			for (int p = 32; p + 32 < headerLength && d.get (p) != 0x0D; p += 32) {
				int n = 0;
				while (n < 11 && d.get (p + n) != 0) n++;
				byte[] nb = new byte[n];
				d.position (p);
				d.get (nb);
				names.add (new String (nb, StandardCharsets.ISO_8859_1).trim ());
				// Every N field is read as Integer and every other field type as String, so a
				// decimal such as 3.5 fails to parse and comes back null; GeoTools maps N fields
				// with decimals to Double and D fields to Date.
				bindings.add (d.get (p + 11) == 'N' ? Integer.class : String.class);
				lengths.add (d.get (p + 16) & 0xFF);
			}
		}
		String typeName = baseName (shp);
		content.type = new SimpleFeatureTypeImpl (typeName, names, bindings, lengths);
		content.features = new ArrayList<SimpleFeature> ();
		for (int i = 0; i < shapes.size (); i++) {
			Object[] values = new Object[names.size ()];
			values[0] = shapes.get (i);
			if (i < nRecords) {
				int p = headerLength + i * recordLength + 1;	// after the deletion flag
				for (int k = 1; k < names.size (); k++) {
					byte[] raw = new byte[lengths.get (k)];
					d.position (p);
					d.get (raw);
					values[k] = fieldValue (new String (raw, StandardCharsets.UTF_8).trim (), bindings.get (k));
					p += raw.length;
				}
			}
			content.features.add (new SimpleFeatureImpl (typeName + "." + (i + 1), content.type, values));
		}
		return content;
	}

	private static Geometry readShape (ByteBuffer b, int p, GeometryFactory factory) throws IOException {
		int type = b.getInt (p);
		if (type == NULL_SHAPE) return null;
		if (type % 10 != POLYGON) throw new IOException ("Shapefile: unsupported shape type " + type);
		int nParts = b.getInt (p + 36);
		int nPoints = b.getInt (p + 40);
		int points = p + 44 + 4 * nParts;
		List<Polygon> shells = new ArrayList<Polygon> ();
		List<Polygon> others = new ArrayList<Polygon> ();
		for (int k = 0; k < nParts; k++) {
			int from = b.getInt (p + 44 + 4 * k);
			int to = k + 1 < nParts ? b.getInt (p + 48 + 4 * k) : nPoints;
			Coordinate[] cs = new Coordinate[to - from];
			for (int i = from; i < to; i++) cs[i - from] = new Coordinate (b.getDouble (points + 16 * i), b.getDouble (points + 16 * i + 8));
			if (cs.length > 0 && !cs[0].equals2D (cs[cs.length - 1])) {
				cs = Arrays.copyOf (cs, cs.length + 1);
				cs[cs.length - 1] = cs[0];
			}
			if (cs.length < 4) continue;
			(signedArea (cs) <= 0 ? shells : others).add (factory.createPolygon (factory.createLinearRing (cs), null));
		}
		// Clockwise rings are outer rings, each a polygon; the holes (counterclockwise) are dropped, unless no ring is
		// clockwise (wrongly oriented file): then all rings are taken as outer rings.
		if (shells.isEmpty ()) shells = others;
		// GeoTools instead attaches each counterclockwise ring as a hole of the outer ring that
		// contains it, so a polygon read here can cover more area than the same file read by
		// GeoTools.
		return factory.createMultiPolygon (shells.toArray (new Polygon[shells.size ()]));
	}

	private static Object fieldValue (String s, Class<?> binding) {
		if (binding == String.class) return s;
		try {
			return Integer.valueOf (s);
		} catch (NumberFormatException e) {
			return null;	// blank, '*' filled or too big: no value
		}
	}

}
