// Stand-in for OpenGIS/GeoTools SimpleFeature (a small working replacement writing/reading real shapefiles):
// a geometry with its attribute values; its one implementation is org.geotools.feature.simple.SimpleFeatureImpl.
package org.opengis.feature.simple;

public interface SimpleFeature {

	public SimpleFeatureType getFeatureType ();

	/**	The value of the attribute at the given index of the type (geometry included).
	 */
	public Object getAttribute (int index);

	/**	The value of the named attribute, null if the type has no such attribute.
	 */
	public Object getAttribute (String name);

	/**	The value of the first geometry attribute (a JTS Geometry), null if none.
	 */
	public Object getDefaultGeometry ();

}
