// Stand-in for the jeeb utility library (a short working replacement): the global mode switch of the sketch selection tool, a no-op here.
package jeeb.lib.sketch.scene.toolbar;

/**
 * Selection tool of the sketch views. The 3-D renderer itself is not part of this replacement, so
 * the global fast-mode switch has nothing to change.
 */
public class SceneSelect {

	public static void setSelectInFastMode (boolean b) {
	}

}
