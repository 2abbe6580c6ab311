// Stand-in for the host platform's step: a node of the project's simulation tree holding one
// scene (a small working replacement, called members only).
package alvivia.kernel;

public class Step {

	private Project project;
	private Step father;
	private GScene scene;

	public Step (Project project, Step father, GScene scene) {
		this.project = project;
		this.father = father;
		this.scene = scene;
	}

	public GScene getScene () {return scene;}
	public Project getProject () {return project;}
	/** Null for the root step. */
	public Step getFather () {return father;}

	public String toString () {
		return "Step_" + scene.getCaption ();
	}

}
