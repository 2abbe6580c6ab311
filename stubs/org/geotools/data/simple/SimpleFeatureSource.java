// Stand-in for GeoTools SimpleFeatureSource (a small working replacement writing/reading real shapefiles):
// read access to the features of a store.
package org.geotools.data.simple;

import java.io.IOException;

public interface SimpleFeatureSource {

	/**	All the features currently in the store.
	 */
	public SimpleFeatureCollection getFeatures () throws IOException;

}
