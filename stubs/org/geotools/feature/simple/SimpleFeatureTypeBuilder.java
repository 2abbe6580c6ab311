// Stand-in for GeoTools SimpleFeatureTypeBuilder (a small working replacement writing/reading real shapefiles):
// collects a type name and its attributes in order; length(n) applies to the next attribute only.
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.simple.SimpleFeatureType;

public class SimpleFeatureTypeBuilder {

	private String name;
	private List<String> names = new ArrayList<String> ();
	private List<Class<?>> bindings = new ArrayList<Class<?>> ();
	private List<Integer> lengths = new ArrayList<Integer> ();
	private int nextLength = -1;

	public void setName (String name) {this.name = name;}

	/**	Sets the field length of the next attribute added.
	 */
	public SimpleFeatureTypeBuilder length (int length) {
		nextLength = length;
		return this;
	}

	public void add (String attributeName, Class<?> binding) {
		names.add (attributeName);
		bindings.add (binding);
		lengths.add (nextLength);
		nextLength = -1;
	}

	public SimpleFeatureType buildFeatureType () {
		return new SimpleFeatureTypeImpl (name, names, bindings, lengths);
	}

}
