package beltevo.model.dresser;

/**
 * Event sent through tellSomethingHappened () when the user removed a dresser: the listeners
 * drop the given panel.
 */
public class BeltevoRemovedConfigPanel {

	private BeltevoDresserConfigPanel panel;

	public BeltevoRemovedConfigPanel (BeltevoDresserConfigPanel panel) {
		this.panel = panel;
	}

	public BeltevoDresserConfigPanel getPanel () {
		return panel;
	}

}
