package beltevo.gui;

import beltevo.model.BeltevoInitialParameters;
import beltevo.model.BeltevoInventoryLoader;
import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoParcelScenario;
import beltevo.model.BeltevoPlan;
import beltevo.model.BeltevoScene;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Question;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;

/**
 * Edits the layout plan of the scene: one scenario per parcel (a BeltevoPlan), made from the
 * inventory's layout lines, an empty one for a parcel without. A combo picks the parcel whose
 * scenario is edited; the plan can be saved in an inventory file.
 */
public class BeltevoPlanEditor extends JPanel implements ActionListener {

	private Beltevo3DSceneEditor editor3D;
	private BeltevoModel model;
	private BeltevoInitialParameters ip;
	private BeltevoScene scene;
	private BeltevoPlan plan;
	private List<BeltevoParcel> parcels;  // by id

	private BeltevoSceneEditor sceneEditor;
	private BeltevoParcelScenarioEditor scenarioEditor;

	private JComboBox parcelChooser;
	private JButton saveInventory;
	private JPanel scenarioPanel;


	public BeltevoPlanEditor (Beltevo3DSceneEditor editor3D, BeltevoModel model, BeltevoInitialParameters ip,
			BeltevoScene scene) throws Exception {
		this.editor3D = editor3D;
		this.model = model;
		this.ip = ip;
		this.scene = scene;

		parcels = new ArrayList<BeltevoParcel> (scene.getParcels ());
		Collections.sort (parcels, new Comparator<BeltevoParcel> () {
			@Override
			public int compare (BeltevoParcel p1, BeltevoParcel p2) {
				return Integer.compare (p1.getId (), p2.getId ());
			}
		});

		plan = buildPlan ();
		sceneEditor = new BeltevoSceneEditor (this, scene);
		createUI ();
	}

	/**
	 * The scenarios kept from the inventory, plus an empty one for each parcel without.
	 */
	private BeltevoPlan buildPlan () throws Exception {
		BeltevoPlan plan = new BeltevoPlan ();
		for (BeltevoParcelScenario sc : ip.getScenarios ()) {
			plan.addScenario (sc);
		}
		for (BeltevoParcel p : parcels) {
			if (!plan.containsScenario (p)) {
				plan.addScenario (new BeltevoParcelScenario (model, scene, p.getId ()));
			}
		}
		return plan;
	}

	public List<BeltevoParcel> getParcels () {return parcels;}

	public BeltevoSceneEditor getSceneEditor () {return sceneEditor;}

	public BeltevoParcel getSelectedParcel () {
		if (parcelChooser == null) return null;  // UI not built yet
		return (BeltevoParcel) parcelChooser.getSelectedItem ();
	}

	/**
	 * Shows the scenario of the given parcel.
	 */
	public void selectParcel (BeltevoParcel parcel) {
		if (parcel == getSelectedParcel ()) return;
		parcelChooser.setSelectedItem (parcel);  // fires actionPerformed
	}

	public void setLayoutChangedByUser () {
		editor3D.setLayoutChangedByUser (true);
	}

	/**
	 * Asks for a file name, then writes the inventory of the scene with the layout lines of
	 * the plan.
	 */
	public void saveInventoryAction () {
		JFileChooser chooser = new JFileChooser (ip.inventoryFileName);
		if (ip.inventoryFileName != null) chooser.setSelectedFile (new File (ip.inventoryFileName));
		chooser.setDialogTitle (Translator.swap ("BeltevoPlanEditor.saveInventory"));
		if (chooser.showSaveDialog (this) != JFileChooser.APPROVE_OPTION) return;

		String fileName = chooser.getSelectedFile ().getAbsolutePath ();
		if (new File (fileName).exists ()) {
			boolean yep = Question.ask (this, Translator.swap ("Shared.confirm"),
					Translator.swap ("BeltevoPlanEditor.fileExistsOverwrite") + " : " + fileName);
			if (!yep) return;
		}
		try {
			BeltevoInventoryLoader.writeInventoryFile (fileName, scene, plan.getScenarios ());
			// The scene is now the one of this file
			ip.inventoryFileName = fileName;
			Settings.setProperty ("beltevo.inventoryFileName", fileName);
			editor3D.setLayoutChangedByUser (false);
			MessageDialog.print (this, Translator.swap ("BeltevoPlanEditor.inventorySaved") + " : " + fileName);
		} catch (Exception e) {
			Log.println (Log.ERROR, "BeltevoPlanEditor.saveInventoryAction ()",
					"Could not write the inventory file: " + fileName, e);
			MessageDialog.print (this, Translator.swap ("BeltevoPlanEditor.couldNotSaveTheInventory") + " : "
					+ fileName, e);
		}
	}

	@Override
	public void actionPerformed (ActionEvent e) {
		if (e.getSource ().equals (parcelChooser)) {
			showScenario ();
			sceneEditor.refresh ();
		} else if (e.getSource ().equals (saveInventory)) {
			saveInventoryAction ();
		}
	}

	/**
	 * A new scenario editor for the parcel in the combo.
	 */
	private void showScenario () {
		scenarioPanel.removeAll ();
		BeltevoParcel parcel = getSelectedParcel ();
		if (parcel != null) {
			BeltevoParcelScenario scenario = plan.getScenarioMap ().get (parcel.getId ());
			scenarioEditor = new BeltevoParcelScenarioEditor (this, scenario);
			scenarioPanel.add (scenarioEditor, BorderLayout.CENTER);
		}
		scenarioPanel.revalidate ();
		scenarioPanel.repaint ();
	}

	private void createUI () {
		LinePanel l0 = new LinePanel ();
		l0.add (new JLabel (Translator.swap ("BeltevoPlanEditor.parcel") + " : "));
		parcelChooser = new JComboBox (parcels.toArray ());
		l0.add (parcelChooser);
		saveInventory = new JButton (Translator.swap ("BeltevoPlanEditor.saveInventory"));
		saveInventory.addActionListener (this);
		l0.add (saveInventory);
		l0.addStrut0 ();

		scenarioPanel = new JPanel (new BorderLayout ());
		showScenario ();
		parcelChooser.addActionListener (this);

		setLayout (new BorderLayout ());
		add (l0, BorderLayout.NORTH);
		add (scenarioPanel, BorderLayout.CENTER);
	}

}
