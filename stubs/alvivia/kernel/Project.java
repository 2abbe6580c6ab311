// Stand-in for the host platform's project: the tree of steps of one simulation of a model
// (a small working replacement, called members only).
package alvivia.kernel;

import java.util.Vector;

public class Project {

	private GModel model;
	private Step root;

	public Project (GModel model) {
		this.model = model;
	}

	public GModel getModel () {return model;}
	public Step getRoot () {return root;}

	/**
	 * Adds a step holding scene under father. A null father makes the new step the root.
	 */
	public Step addStep (Step father, GScene scene) {
		Step step = new Step (this, father, scene);
		if (father == null) root = step;
		return step;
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
