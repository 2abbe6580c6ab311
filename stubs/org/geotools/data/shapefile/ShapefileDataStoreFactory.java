// Stand-in for GeoTools ShapefileDataStoreFactory (a small working replacement writing/reading real shapefiles):
// makes a ShapefileDataStore for the "url" parameter (the .shp); "create spatial index" is accepted, no index written.
package org.geotools.data.shapefile;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Map;

public class ShapefileDataStoreFactory {

	/**	Returns the store (real return type: DataStore); its files are made by createSchema.
	 */
	public ShapefileDataStore createNewDataStore (Map<String, Serializable> params) throws IOException {
		return new ShapefileDataStore ((URL) params.get ("url"));
	}

}
