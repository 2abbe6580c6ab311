// Stand-in for the host platform's scene supertype: a dated state of the simulation, held by one
// step (a small working replacement, called members only).
package alvivia.kernel;

import java.io.Serializable;

public class GScene implements Cloneable, Serializable {

	private int date;
	private transient Step step;	// Set when the scene is added to a project

	public int getDate () {return date;}
	public void setDate (int date) {this.date = date;}

	public String getCaption () {return "" + date;}

	public Step getStep () {return step;}
	public void setStep (Step step) {this.step = step;}

	/**
	 * A shallow copy: every field value is shared with this scene.
	 */
	protected GScene cloneScene () {
		try {
			return (GScene) super.clone ();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException (e);	// Cannot happen: GScene is Cloneable
		}
	}

}
