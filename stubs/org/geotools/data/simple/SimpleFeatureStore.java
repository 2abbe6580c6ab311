// Stand-in for GeoTools SimpleFeatureStore (a small working replacement writing/reading real shapefiles):
// write access; without a transaction features are written at once, else on commit.
package org.geotools.data.simple;

import java.io.IOException;

import org.geotools.data.Transaction;

public interface SimpleFeatureStore extends SimpleFeatureSource {

	public void setTransaction (Transaction transaction);

	public void addFeatures (SimpleFeatureCollection features) throws IOException;

}
