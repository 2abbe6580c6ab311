// Stand-in for GeoTools ListFeatureCollection (a small working replacement writing/reading real shapefiles):
// a feature type with a list of features held in memory.
package org.geotools.data.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class ListFeatureCollection implements SimpleFeatureCollection {

	private SimpleFeatureType schema;
	private List<SimpleFeature> list;

	public ListFeatureCollection (SimpleFeatureType schema, List<SimpleFeature> list) {
		this.schema = schema;
		this.list = new ArrayList<SimpleFeature> (list);
	}

	public SimpleFeatureType getSchema () {return schema;}

	public SimpleFeatureIterator features () {
		final Iterator<SimpleFeature> i = list.iterator ();
		return new SimpleFeatureIterator () {
			public boolean hasNext () {return i.hasNext ();}
			public SimpleFeature next () {return i.next ();}
			public void close () {}
		};
	}

}
