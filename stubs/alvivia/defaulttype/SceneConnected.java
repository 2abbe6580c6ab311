// Stand-in for the host platform's scene-connected type: an object that knows its scene
// (a small working replacement, called members only).
package alvivia.defaulttype;

import alvivia.kernel.GScene;

public interface SceneConnected {

	GScene getScene ();

}
