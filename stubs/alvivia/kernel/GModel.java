// Stand-in for the host platform's model type: the module's model, which the host calls to build
// the root scene and to evolve a step (a small working replacement, called members only).
package alvivia.kernel;

public abstract class GModel {

	public GModel () {}

	/**
	 * Returns the root scene built from the initial parameters, its date set.
	 */
	public abstract GScene initializeModel (InitialParameters ip) throws Exception;

	/**
	 * Evolves step by the given number of one-year steps. Each new scene is added through
	 * step.getProject ().addStep (father, scene); the last step is returned.
	 */
	public abstract Step processEvolution (Step step, int years) throws Exception;

}
