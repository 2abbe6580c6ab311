// Stand-in for GeoTools SimpleFeatureIterator (a small working replacement writing/reading real shapefiles):
// walks the features of a collection; close it when done.
package org.geotools.data.simple;

import java.io.Closeable;

import org.opengis.feature.simple.SimpleFeature;

public interface SimpleFeatureIterator extends Closeable {

	public boolean hasNext ();

	/**	@throws java.util.NoSuchElementException past the last feature
	 */
	public SimpleFeature next ();

	public void close ();

}
