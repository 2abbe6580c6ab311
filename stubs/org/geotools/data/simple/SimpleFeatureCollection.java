// Stand-in for GeoTools SimpleFeatureCollection (a small working replacement writing/reading real shapefiles):
// features of one type, walked with features().
package org.geotools.data.simple;

import org.opengis.feature.simple.SimpleFeatureType;

public interface SimpleFeatureCollection {

	public SimpleFeatureType getSchema ();

	/**	A new iterator over the features; close it when done.
	 */
	public SimpleFeatureIterator features ();

}
