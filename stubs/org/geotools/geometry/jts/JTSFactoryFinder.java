// Stand-in for GeoTools JTSFactoryFinder (a small working replacement writing/reading real shapefiles):
// hands out a default JTS GeometryFactory.
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.GeometryFactory;

public class JTSFactoryFinder {

	private static final GeometryFactory FACTORY = new GeometryFactory ();

	/**	The hints (real type: org.geotools.factory.Hints) are ignored; callers pass null.
	 */
	public static GeometryFactory getGeometryFactory (Object hints) {
		return FACTORY;
	}

}
