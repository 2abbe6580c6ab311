// Stand-in for GeoTools SimpleFeatureBuilder (a small working replacement writing/reading real shapefiles):
// add(value) fills the attributes in type order, buildFeature(id) builds the feature and resets the builder.
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class SimpleFeatureBuilder {

	private static int nextId = 1;

	private SimpleFeatureTypeImpl type;
	private List<Object> values = new ArrayList<Object> ();

	public SimpleFeatureBuilder (SimpleFeatureType type) {
		this.type = (SimpleFeatureTypeImpl) type;
	}

	public void add (Object value) {
		if (values.size () >= type.getAttributeCount ())
			throw new IllegalArgumentException ("SimpleFeatureBuilder: more values than attributes in " + type);
		values.add (value);
	}

	/**	Builds the feature (missing values are null); a null id gives a generated one.
	 */
	public SimpleFeature buildFeature (String id) {
		Object[] v = new Object[type.getAttributeCount ()];
		for (int i = 0; i < values.size (); i++) v[i] = values.get (i);
		values.clear ();
		if (id == null) {
			id = type.getTypeName () + "." + nextId++;
		}
		return new SimpleFeatureImpl (id, type, v);
	}

}
