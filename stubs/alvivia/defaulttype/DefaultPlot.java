// Stand-in for the host platform's default plot: the plot of a scene, typed by its part type and
// linked back to the scene (a small working replacement, called members only).
package alvivia.defaulttype;

import alvivia.kernel.GScene;

import java.io.Serializable;

public class DefaultPlot<T> implements Serializable {

	private GScene scene;

	public DefaultPlot () {}

	public void setScene (GScene scene) {this.scene = scene;}

}
