// Stand-in for the host platform's scene supertype: a dated state of the simulation, held by one
// step (a small working replacement, called members only).
package alvivia.kernel;

import java.io.Serializable;

public class GScene implements Cloneable, Serializable {

	private int date;

	public int getDate () {return date;}
	public void setDate (int date) {this.date = date;}

	public String getCaption () {return "" + date;}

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
