// Stand-in for the jeeb utility library (a short working replacement): the global mode of the sketch selection tool.
package jeeb.lib.sketch.scene.toolbar;

/**
 * Selection tool of the sketch views. The 3-D renderer itself is not part of this replacement, so
 * only the global fast-mode switch is kept.
 */
public class SceneSelect {

	public static void setSelectInFastMode (boolean b) {
	}

}
