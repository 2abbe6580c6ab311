// Stand-in for the host platform's initial parameters type: what a module's initial dialog
// produces and the model builds its root scene from (a small working replacement, called members only).
package alvivia.kernel;

public interface InitialParameters {

	GScene getInitScene ();

}
