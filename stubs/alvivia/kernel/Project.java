// Stand-in for the host platform's project: the tree of steps of one simulation of a model
// (a small working replacement, called members only).
package alvivia.kernel;

import java.util.Vector;

public class Project {

	public Project (GModel model) {
	}

	/**
	 * Adds a step holding scene under father. A null father makes the new step the root.
	 */
	public Step addStep (Step father, GScene scene) {
		return new Step (this, father, scene);
	}

	/**
	 * The steps from the root to s, both included, in that order.
	 */
	public Vector<Step> getStepsFromRoot (Step s) {
		Vector<Step> steps = new Vector<Step> ();
		for (Step st = s; st != null; st = st.getFather ()) {
			steps.add (0, st);
		}
		return steps;
	}

}
