// Stand-in for GeoTools SimpleFeatureImpl (a small working replacement writing/reading real shapefiles):
// a feature id, its type and one value per attribute.
package org.geotools.feature.simple;

import java.util.Arrays;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class SimpleFeatureImpl implements SimpleFeature {

	private String id;
	private SimpleFeatureTypeImpl type;
	private Object[] values;

	public SimpleFeatureImpl (String id, SimpleFeatureTypeImpl type, Object[] values) {
		this.id = id;
		this.type = type;
		this.values = values;
	}

	public SimpleFeatureType getFeatureType () {return type;}
	public Object getAttribute (int index) {return values[index];}

	public Object getAttribute (String name) {
		int i = type.indexOf (name);
		return i < 0 ? null : values[i];
	}

	public Object getDefaultGeometry () {
		int i = type.getGeometryIndex ();
		return i < 0 ? null : values[i];
	}

	public String toString () {
		return "SimpleFeature " + id + " " + Arrays.toString (values);
	}

}
