package beltevo.gui;

import alvivia.commongui.InitialDialog;
import alvivia.commongui.util.Helper;
import alvivia.kernel.GModel;

import beltevo.model.BeltevoInitialParameters;
import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoScene;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import jeeb.lib.sketch.scene.toolbar.SceneSelect;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MemoPanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Question;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.lib.util.fileloader.CheckingFileChooser;
import jeeb.lib.util.gui.NorthPanel;

/**
 * Beltevo Initial Dialog. Contains two panels :
 * A first one asks for the simulation starting date and the three stands files (trees, vegetation, inventory)
 * A second one enables to edit the loaded initial tree layer (a layer conforms to an inventory file)
 *
 */
public class BeltevoInitialDialog extends InitialDialog implements ActionListener {
	/**
	 * The text of prevNext doubles as the dialog state. NEXT means the files card is showing and
	 * PREV means the editor card is showing. prevNextAction, okAction and escapePressed all test
	 * it, so these two translations must differ.
	 */
	public static final String PREV = Translator.swap ("BeltevoInitialDialog.prev");
	public static final String NEXT = Translator.swap ("BeltevoInitialDialog.next");

	private BeltevoModel model;
	private BeltevoInitialParameters ip;
	private BeltevoScene initScene;
	private JPanel main;
	private CardLayout cards;
	private JButton prevNext;
	private Beltevo3DSceneEditor editor;

	// Panel 1 : input files
	private JPanel init;
	private JTextField simulationStartingDate;
	private JTextField treeSpeciesFileName;
	private JButton treeSpBrowse;
	private JTextField vegetationSpeciesFileName;
	private JButton vegetationSpBrowse;
	private JTextField inventoryFileName;
	private JButton inventoryBrowse;
	private JButton openShapeFileImportDialog;
	
	// Panel 2: the editor
	private JScrollPane editorScroll;
	
	// Commands
	private JButton ok;
	private JButton cancel;
	private JButton help;

	/**
	 * Constructor of the initial dialog
	 * model: An Beltevo model
	 */
	public BeltevoInitialDialog (GModel model) {
		// The cast requires an BeltevoModel; any other GModel throws ClassCastException here.
		this.model = (BeltevoModel) model;
		
		// ip is the model's own settings object. loadInitScene writes the chosen files into it,
		// and okAction hands it back as the initial parameters.
		this.ip = this.model.getSettings();

		this.setPreferredSize (new Dimension (1100, 650));
		this.activateSizeMemorization (getClass ().getName ());
		this.activateLocationMemorization (getClass ().getName ());

		this.createUI ();
		this.setTitle (Translator.swap ("BeltevoInitialDialog.title"));

		// Everything must be built before setVisible. The dialog is modal, so setVisible blocks
		// this constructor until the dialog closes.
		SceneSelect.setSelectInFastMode (true);
		this.pack ();
		this.setModal (true);
		this.setVisible (true);

	}

	private void treeSpBrowseAction () {
		// Here we check the file before validating it
		JFileChooser chooser = new CheckingFileChooser (treeSpeciesFileName.getText ().trim ()) {
			// A throw from check rejects the chosen file in the chooser. The trial runs on a
			// throwaway BeltevoModel, so the real model's settings are not touched.
			public void check (File f) throws Exception {
				String fileName = f.getAbsolutePath ();

				// We call back a model instance and ask it to load this file as a trial
				BeltevoModel modelFake = new BeltevoModel ();
				BeltevoInitialParameters ipFake = modelFake.getSettings ();
				ipFake.treeSpeciesFileName = fileName;
				ipFake.loadTreeSpecies ();
			}
		};

		int returnVal = chooser.showOpenDialog (this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String f = chooser.getSelectedFile ().toString ();
			treeSpeciesFileName.setText (f);
		}
	}

	private void vegetationSpBrowseAction () {
		// Here we check the file before validating it
		JFileChooser chooser = new CheckingFileChooser (vegetationSpeciesFileName.getText ().trim ()) {
			public void check (File f) throws Exception {
				String fileName = f.getAbsolutePath ();

				// We call back a model instance and ask it to load this file as a trial
				BeltevoModel modelFake = new BeltevoModel ();
				BeltevoInitialParameters ipFake = modelFake.getSettings ();
				ipFake.vegetationSpeciesFileName = fileName;
				ipFake.loadVegetationSpecies ();
			}
		};

		int returnVal = chooser.showOpenDialog (this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String f = chooser.getSelectedFile ().toString ();
			vegetationSpeciesFileName.setText (f);
		}
	}

	private void inventoryBrowseAction () {
		// Here we check the file before validating it
		JFileChooser chooser = new CheckingFileChooser (inventoryFileName.getText ().trim ()) {
			public void check (File f) throws Exception {
				String fileName = f.getAbsolutePath ();

				// We call back a model instance and ask it to load this file as a trial
				BeltevoModel modelFake = new BeltevoModel ();

				BeltevoInitialParameters ipFake = modelFake.getSettings ();
				// The inventory trial first loads the tree species named in the field above. A bad
				// tree species path therefore makes every inventory file fail this check.
				ipFake.treeSpeciesFileName = treeSpeciesFileName.getText ().trim ();
				ipFake.loadTreeSpecies ();

				ipFake.inventoryFileName = fileName;
				ipFake.loadInventoryFile (modelFake);
			}
		};

		int returnVal = chooser.showOpenDialog (this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String f = chooser.getSelectedFile ().toString ();
			inventoryFileName.setText (f);
		}
	}
	
	private void openShapeFileImportDialogAction() {
		BeltevoShapeFileImportDialog dlg = new BeltevoShapeFileImportDialog (this);
		
		// A cancelled import, or one that gives no inventory file name, leaves the inventory field
		// as it was.
		if (!dlg.isValidDialog() || dlg.getInventoryFileName() == null) {
			return;
		}
		
		// Now we update the main dialog.
		this.inventoryFileName.setText(dlg.getInventoryFileName());
		// Focus only moves the caret to the new name. A failure here is ignored so the name
		// already set is kept.
		try {
			this.inventoryFileName.requestFocusInWindow ();
		} catch (Exception ignored) { }
		
	}

	/**
	 * Try to build a scene (BeltevoScene) from the input files.
	 * Memorize the parameters (input files) if the loading is ok.
	 * Returns null if any problem (parameters not kept).
	 */
	private BeltevoScene loadInitScene () {

		// Parameters checking (files existence)
		if (!Check.isInt (simulationStartingDate.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap ("BeltevoInitialDialog.wrong_simulationStartingDate"), new Icon[] {});
			return null;
		}

		if (!Check.isFile (treeSpeciesFileName.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap ("BeltevoInitialDialog.wrongTreeSpeciesFileName") + " : "
					+ treeSpeciesFileName.getText ().trim (), new Icon[] {});
			return null;
		}
		String treeSpFileName = treeSpeciesFileName.getText ().trim ();

		if (!Check.isFile (vegetationSpeciesFileName.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap ("BeltevoInitialDialog.wrongVegetationSpeciesFileName") + " : "
					+ vegetationSpeciesFileName.getText ().trim (), new Icon[] {});
			return null;
		}
		String vegetationSpFileName = vegetationSpeciesFileName.getText ().trim ();
		
		if (!Check.isFile (inventoryFileName.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap ("BeltevoInitialDialog.wrongInventoryFileName") + " : "
					+ inventoryFileName.getText ().trim (), new Icon[] {});
			return null;
		}
		String iFileName = inventoryFileName.getText ().trim ();

		// checking ok
		Settings.setProperty ("beltevo.simulationStartingDate", simulationStartingDate.getText ().trim ());
		Settings.setProperty ("beltevo.treeSpeciesFileName", treeSpFileName);
		Settings.setProperty ("beltevo.vegetationSpeciesFileName", vegetationSpFileName);
		Settings.setProperty ("beltevo.inventoryFileName", iFileName);

		// Catch Beltevo exceptions and print then in some info dialog.
		try {
			// The Settings entries above are already stored, so a failed build below still
			// prefills these fields next time.
			ip.simulationStartingDate = Check.intValue (simulationStartingDate.getText ().trim ());
			ip.treeSpeciesFileName = treeSpFileName;
			ip.vegetationSpeciesFileName = vegetationSpFileName;
			ip.inventoryFileName = iFileName;
			
			// The scene is rebuilt from the fields just assigned, then read back from ip.
			ip.buildInitScene (model); // generate a new scene with the new parameters
			
			return (BeltevoScene) ip.getInitScene();
			
		} catch (Exception e) {
			Log.println (Log.ERROR, "BeltevoInitialDialog.loadInitScene()",
					"Error in beltevo module initialisation at files load tims (loadInitScene())", e);
			MessageDialog.print (this, Translator.swap ("BeltevoInitialDialog.initialisationErrorSeeLog"), e, new Icon[] {});
		}

		return null;

	}

	private void prevNextAction () {
		// Next : close panel with files selection, open the editor panel
		if (prevNext.getText ().equals (NEXT)) {
			// Try to load the stand (files check), cancel action if content not valid
			BeltevoScene initScene = loadInitScene ();
			// A null scene means a message has already been shown, so the files card stays
			// visible.
			if (initScene == null) return;

			// Open the editor panel (visible!)
			try {
				// A new editor is built on every Next. Going back and then forward again discards
				// the edits made in the previous one.
				editor = new Beltevo3DSceneEditor (this, model, ip, initScene);
				editorScroll.setViewportView (editor);
				
				// There are only two cards, so next and previous toggle between files and editor.
				cards.next (main);
				// The label changes only after the editor is in place. If building it throws, the
				// state stays NEXT on the files card.
				prevNext.setText (PREV);

			} catch (Exception e) {
				MessageDialog.print (
						this, 
						Translator.swap ("BeltevoInitialDialog.couldNotOpenEditor") + " : " + e.getMessage (), 
						e,
						new Icon[] {});

				return;
			}



			// Back : close the editor panel, open the panel with files selection
		} else {
			boolean yep = Question
					.ask (
							this, 
							Translator.swap ("Shared.confirm"),
							Translator.swap ("BeltevoInitialDialog.abortEditionAndReloadTheFiles"));
			if (!yep) return;
			
			cards.previous (main);
			prevNext.setText (NEXT);
		}
	}

	private void okAction () {
		// If first panel (the files selection)
		if (prevNext.getText ().equals (NEXT)) {
			// Try to load the stand (files check), cancel action if content not valid
			BeltevoScene initScene = loadInitScene ();
			if (initScene == null) return;

			setInitialParameters (ip);
			this.setValidDialog (true);

		// If second panel (the editor), ask a confirmation
		} else {
			// In this branch both answers go on to validate; they differ only in whether the
			// inventory is saved first. Only the unchanged-layout branch below lets the user back
			// out.
			if (editor != null && editor.isLayoutChangedByUser()) {
				boolean yep =
						Question.ask (this,
								Translator.swap ("BeltevoInitialDialog.confirmation"),
								Translator.swap ("BeltevoInitialDialog.layoutWasChangedWouldYouLikeToSaveTheBeltevoLayoutFileNow"),
								Translator.swap ("BeltevoInitialDialog.saveNow"),
								Translator.swap ("BeltevoInitialDialog.saveLater"));
				
				// If save now
				if (yep) { 
					editor.getPlanEditor().saveInventoryAction();
				}
				// Not now, continue...
				
			} else {
				boolean yep = Question.ask (this,
						Translator.swap ("Shared.confirm"),
						Translator.swap ("BeltevoInitialDialog.doYouConfirmTheEndOfThisInitialisationStage"));
				if (!yep) return;
			}
			
			// On the editor card, ip already holds the scene built at Next, so no reload is done.
			setInitialParameters (ip);
			this.setValidDialog (true);
		}
	}
	
	@Override
	public void actionPerformed (ActionEvent evt) {
		if (evt.getSource ().equals (treeSpBrowse)) {
			treeSpBrowseAction ();
		} else if (evt.getSource ().equals (vegetationSpBrowse)) {
			vegetationSpBrowseAction ();	
		} else if (evt.getSource ().equals (inventoryBrowse)) {
			inventoryBrowseAction ();
			
		} else if (evt.getSource().equals (openShapeFileImportDialog)) {
			openShapeFileImportDialogAction();
			
		} else if (evt.getSource ().equals (prevNext)) {
			prevNextAction ();
		} else if (evt.getSource ().equals (ok)) {
			okAction ();
		} else if (evt.getSource ().equals (cancel)) {
			this.escapePressed();
		} else if (evt.getSource ().equals (help)) {
			Helper.helpFor (this);
		}

	}
	
	
	/**
	 * Ask for a confirmation if the editor is visible, then cancel the dialog.
	 */
	@Override
	protected void escapePressed() {

		// a confirmation is asked only if the 3D editor is visible
		if (prevNext.getText().equals(PREV)) {
			boolean yep = Question
					.ask (this, Translator.swap ("Shared.confirm"), Translator
							.swap ("BeltevoInitialDialog.doYouConfirmTheCancelationOfThisSimulation"), Translator
							.swap ("BeltevoInitialDialog.cancelTheSimulation"));

			if (!yep) return;			
		}
		
		super.escapePressed();
	}


	/**
	 * Builds the user interface of the dialog.
	 */
	private void createUI () {
		cards = new CardLayout ();
		main = new JPanel (cards);

		// Panel 1 creation
		init = new ColumnPanel ();

		LinePanel l2 = new LinePanel ();
		l2.add (new JWidthLabel (Translator.swap ("BeltevoInitialDialog.simulationStartingDate") + " : ", 250));
		simulationStartingDate = new JTextField ();
		// Each field reopens with the last values that passed loadInitScene.
		simulationStartingDate.setText (Settings.getProperty ("beltevo.simulationStartingDate", ""));
		l2.add (simulationStartingDate);
		l2.addStrut0 ();
		init.add (l2);
		
		LinePanel l0 = new LinePanel ();
		l0.add (new JWidthLabel (Translator.swap ("BeltevoInitialDialog.treeSpeciesFileName") + " : ", 250));
		treeSpeciesFileName = new JTextField ();
		// Without a stored value, the path defaults to the beltevo folder under the data directory,
		// and the browse chooser starts from the field's text.
		treeSpeciesFileName.setText (Settings.getProperty (
				"beltevo.treeSpeciesFileName", 
				PathManager.getDir ("data") + File.separator + "beltevo"));
		l0.add (treeSpeciesFileName);
		treeSpBrowse = new JButton (Translator.swap ("Shared.browse"));
		treeSpBrowse.addActionListener (this);
		l0.add (treeSpBrowse);
		l0.addStrut0 ();
		init.add (l0);
		
		LinePanel l1 = new LinePanel ();
		l1.add (new JWidthLabel (Translator.swap ("BeltevoInitialDialog.vegetationSpeciesFileName") + " : ", 250));
		vegetationSpeciesFileName = new JTextField ();
		vegetationSpeciesFileName.setText (Settings.getProperty (
				"beltevo.vegetationSpeciesFileName", 
				PathManager.getDir ("data") + File.separator + "beltevo"));
		l1.add (vegetationSpeciesFileName);
		vegetationSpBrowse = new JButton (Translator.swap ("Shared.browse"));
		vegetationSpBrowse.addActionListener (this);
		l1.add (vegetationSpBrowse);
		l1.addStrut0 ();
		init.add (l1);

		LinePanel l3 = new LinePanel ();
		l3.add (new JWidthLabel (Translator.swap ("BeltevoInitialDialog.inventoryFileName") + " : ", 250));
		inventoryFileName = new JTextField ();
		inventoryFileName.setText (Settings.getProperty (
				"beltevo.inventoryFileName", 
				PathManager.getDir ("data") + File.separator + "beltevo"));
		l3.add (inventoryFileName);
		inventoryBrowse = new JButton (Translator.swap ("Shared.browse"));
		inventoryBrowse.addActionListener (this);
		l3.add (inventoryBrowse);
		l3.addStrut0 ();
		init.add (l3);
		
		// Shape file import section
		ColumnPanel c9 = new ColumnPanel(50, 2);
		init.add(c9);
		
		ColumnPanel c8 = new ColumnPanel();
		MemoPanel memo = new MemoPanel (
				Translator.swap ("BeltevoInitialDialog.shapeFileImportExplanation"));
		memo.setRows (4);
		c8.add (new JScrollPane (memo));
		c9.add (c8);
		
		LinePanel l9 = new LinePanel();
		openShapeFileImportDialog = new JButton(Translator.swap("BeltevoInitialDialog.openShapeFileImportDialog"));
		openShapeFileImportDialog.addActionListener(this);
		l9.add(openShapeFileImportDialog);
		l9.addGlue();
		c9.add(l9);

		// Use a NorthPanel to keep things together
		main.add (new NorthPanel(init), Translator.swap ("BeltevoInitialDialog.initialisation"));

		// Panel 2 creation
		editorScroll = new JScrollPane();
		// This is the second and last card. cards.next and cards.previous rely on there being
		// exactly two.
		main.add (editorScroll, Translator.swap ("BeltevoInitialDialog.editor"));

		// Dialog bottom part: commands
		JPanel controlPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT));

		// This starts as NEXT to match the first card shown.
		prevNext = new JButton (NEXT);
		prevNext.addActionListener (this);
		prevNext.setEnabled (true);

		ok = new JButton (Translator.swap ("BeltevoInitialDialog.ok"));
		ok.addActionListener (this);
		ImageIcon icon = IconLoader.getIcon ("ok_16.png");
		ok.setIcon (icon);

		cancel = new JButton (Translator.swap ("Shared.cancel"));
		cancel.addActionListener (this);
		icon = IconLoader.getIcon ("cancel_16.png");
		cancel.setIcon (icon);

		help = new JButton (Translator.swap ("Shared.help"));
		help.addActionListener (this);
		icon = IconLoader.getIcon ("help_16.png");
		help.setIcon (icon);

		controlPanel.add (prevNext);
		controlPanel.add (ok);
		controlPanel.add (cancel);
		controlPanel.add (help);

		this.getContentPane ().setLayout (new BorderLayout ());
		this.getContentPane ().add (main, BorderLayout.CENTER);
		this.getContentPane ().add (controlPanel, BorderLayout.SOUTH);

	}

}
