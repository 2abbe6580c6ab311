package beltevo.gui;

import beltevo.model.BeltevoInitialParameters;
import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoScene;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The editor card of the initial dialog, on the scene loaded by its first card: a view of the
 * parcels' layout beside the plan editor. It knows whether the user changed the layout.
 */
public class Beltevo3DSceneEditor extends JPanel {

	private BeltevoPlanEditor planEditor;
	private boolean layoutChangedByUser;


	public Beltevo3DSceneEditor (BeltevoInitialDialog parent, BeltevoModel model, BeltevoInitialParameters ip,
			BeltevoScene scene) throws Exception {
		this.planEditor = new BeltevoPlanEditor (this, model, ip, scene);

		JSplitPane split = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, planEditor.getSceneEditor (), planEditor);
		split.setResizeWeight (0.5);
		split.setOneTouchExpandable (true);

		setLayout (new BorderLayout ());
		add (split, BorderLayout.CENTER);
	}

	public BeltevoPlanEditor getPlanEditor () {return planEditor;}

	public boolean isLayoutChangedByUser () {return layoutChangedByUser;}

	public void setLayoutChangedByUser (boolean b) {layoutChangedByUser = b;}

}
