// Stand-in for the host platform's scene part: one named part of a multipart scene, outlined by
// polygons (a small working replacement, called members only).
package alvivia.defaulttype;

import java.util.List;

import jeeb.lib.maps.geom.Polygon2;

public interface ScenePart {

	List<Polygon2> getPolygons ();

}
