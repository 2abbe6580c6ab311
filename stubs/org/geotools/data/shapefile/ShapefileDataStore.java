// Stand-in for GeoTools ShapefileDataStore (a small working replacement writing/reading real shapefiles):
// one feature type stored in a .shp/.shx/.dbf file set given by the URL of the .shp.
package org.geotools.data.shapefile;

import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.Transaction;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class ShapefileDataStore {

	private File shpFile;
	private SimpleFeatureTypeImpl schema;	// set by createSchema or read from the file when first needed
	private List<SimpleFeature> written;	// features in the file, kept when this store writes

	public ShapefileDataStore (URL url) {
		try {
			this.shpFile = new File (url.toURI ());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException ("ShapefileDataStore: not a file URL: " + url, e);
		}
	}

	/**	Creates the (empty) .shp, .shx and .dbf files of the type, replacing any existing ones.
	 */
	public void createSchema (SimpleFeatureType type) throws IOException {
		if (type == null) throw new IOException ("ShapefileDataStore.createSchema: no feature type (empty collection?)");
		schema = (SimpleFeatureTypeImpl) type;
		written = new ArrayList<SimpleFeature> ();
		ShapefileFormat.write (shpFile, schema, written);
	}

	/**	Drops what this store keeps of the file; each write opens and closes the files itself.
	 */
	public void dispose () {
		schema = null;
		written = null;
	}

	public SimpleFeatureSource getFeatureSource () {
		return new Store ();
	}

	/**	The source of the type: typeName is the file type name or the name of the schema created.
	 */
	public SimpleFeatureSource getFeatureSource (String typeName) throws IOException {
		if (!typeName.equals (ShapefileFormat.baseName (shpFile)) && (schema == null || !typeName.equals (schema.getTypeName ())))
			throw new IOException ("ShapefileDataStore: no type " + typeName + " in " + shpFile);
		return new Store ();
	}

	private ShapefileFormat.Content read () throws IOException {
		return ShapefileFormat.read (shpFile, JTSFactoryFinder.getGeometryFactory (null));
	}

	/**	Writes the features after those already in the file.
	 */
	private void append (List<SimpleFeature> features) throws IOException {
		if (written == null) {
			ShapefileFormat.Content c = read ();
			schema = c.type;
			written = c.features;
		}
		List<SimpleFeature> all = new ArrayList<SimpleFeature> (written);
		all.addAll (features);
		ShapefileFormat.write (shpFile, schema, all);
		written = all;
	}

	/**	Feature source and store of the file.
	 */
	private class Store implements SimpleFeatureStore {

		private Transaction transaction;

		public SimpleFeatureCollection getFeatures () throws IOException {
			ShapefileFormat.Content c = read ();
			return new ListFeatureCollection (c.type, c.features);
		}

		public void setTransaction (Transaction transaction) {
			this.transaction = transaction;
		}

		public void addFeatures (SimpleFeatureCollection collection) throws IOException {
			final List<SimpleFeature> list = new ArrayList<SimpleFeature> ();
			SimpleFeatureIterator i = collection.features ();
			try {
				while (i.hasNext ()) list.add (i.next ());
			} finally {
				i.close ();
			}
			if (transaction == null) {
				append (list);
				return;
			}
			Pending state = (Pending) transaction.getState (ShapefileDataStore.this);
			if (state == null) {
				state = new Pending ();
				transaction.putState (ShapefileDataStore.this, state);
			}
			state.features.addAll (list);
		}

	}

	/**	Features added within a transaction, written on commit.
	 */
	private class Pending implements Transaction.State {

		private List<SimpleFeature> features = new ArrayList<SimpleFeature> ();

		public void commit () throws IOException {
			append (features);
			features.clear ();
		}

		public void rollback () {
			features.clear ();
		}

	}

}
