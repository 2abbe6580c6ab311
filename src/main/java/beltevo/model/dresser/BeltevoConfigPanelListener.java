package beltevo.model.dresser;

/**
 * An editor holding config panels: the panels register with it and tell it about user edits.
 */
public interface BeltevoConfigPanelListener {

	/**
	 * Called by a panel when it is built.
	 */
	public void addConfigPanel (BeltevoConfigPanel configPanel);

	/**
	 * Called by a panel when the user changed one of its fields.
	 */
	public void userChangedField (BeltevoConfigPanel configPanel);

}
