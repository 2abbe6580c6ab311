// Stand-in for GeoTools SimpleFeatureTypeImpl (a small working replacement writing/reading real shapefiles):
// attribute names, bindings and field lengths, in order.
package org.geotools.feature.simple;

import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.simple.SimpleFeatureType;

public class SimpleFeatureTypeImpl implements SimpleFeatureType {

	private String typeName;
	private List<String> names;
	private List<Class<?>> bindings;
	private List<Integer> lengths;	// -1: no length given

	public SimpleFeatureTypeImpl (String typeName, List<String> names, List<Class<?>> bindings, List<Integer> lengths) {
		this.typeName = typeName;
		this.names = new ArrayList<String> (names);
		this.bindings = new ArrayList<Class<?>> (bindings);
		this.lengths = new ArrayList<Integer> (lengths);
	}

	public String getTypeName () {return typeName;}
	public int getAttributeCount () {return names.size ();}
	public String getAttributeName (int i) {return names.get (i);}
	public Class<?> getBinding (int i) {return bindings.get (i);}
	public int getLength (int i) {return lengths.get (i);}
	public int indexOf (String name) {return names.indexOf (name);}

	/**	Index of the first attribute bound to a JTS geometry class, -1 if none.
	 */
	public int getGeometryIndex () {
		for (int i = 0; i < bindings.size (); i++) {
			if (Geometry.class.isAssignableFrom (bindings.get (i))) return i;
		}
		return -1;
	}

	public String toString () {
		StringBuilder b = new StringBuilder (typeName).append ('(');
		for (int i = 0; i < names.size (); i++) {
			if (i > 0) b.append (", ");
			b.append (names.get (i)).append (':').append (bindings.get (i).getSimpleName ());
		}
		return b.append (')').toString ();
	}

}
