package beltevo.model.dresser;

/**
 * A configuration panel that writes its widget values into the object it edits.
 */
public interface BeltevoConfigPanel {

	/**
	 * Copies the widget values into the edited object. On a wrong value, the user is told and an
	 * exception is thrown.
	 */
	public void updateAllFields () throws Exception;

}
