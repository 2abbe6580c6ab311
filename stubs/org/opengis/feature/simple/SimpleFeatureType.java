// Stand-in for OpenGIS/GeoTools SimpleFeatureType (a small working replacement writing/reading real shapefiles):
// the type of a feature; its one implementation is org.geotools.feature.simple.SimpleFeatureTypeImpl.
package org.opengis.feature.simple;

public interface SimpleFeatureType {

	/**	The name given to the type builder, or the file base name for a type read from a shapefile.
	 */
	public String getTypeName ();

}
