// Stand-in for GeoTools DataUtilities (a small working replacement writing/reading real shapefiles):
// wraps a list of features into an in-memory collection.
package org.geotools.data;

import java.util.List;

import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.opengis.feature.simple.SimpleFeature;

public class DataUtilities {

	/**	The schema is the type of the first feature (null for an empty list).
	 */
	public static SimpleFeatureCollection collection (List<SimpleFeature> list) {
		return new ListFeatureCollection (list.isEmpty () ? null : list.get (0).getFeatureType (), list);
	}

}
