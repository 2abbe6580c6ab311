package beltevo.gui;

import beltevo.model.BeltevoParcelScenario;
import beltevo.model.dresser.BeltevoConfigPanel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.dresser.BeltevoDresser;
import beltevo.model.dresser.BeltevoDresserConfigPanel;
import beltevo.model.dresser.BeltevoDresserFactory;
import beltevo.model.dresser.BeltevoRemovedConfigPanel;
import beltevo.model.util.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.gui.NorthPanel;

/**
 * Edits the layout scenario of one parcel: one section per dresser category (liners,
 * positioners, planters, stripers) with the config panel of each dresser and a button to add
 * one, and a BeltevoParcelBorderEditor for the borderers. Each change runs the scenario again
 * on the parcel and repaints the view.
 */
public class BeltevoParcelScenarioEditor extends JPanel
		implements Listener, BeltevoConfigPanelListener, ActionListener {

	public static final String REPAINT_REQUEST = "PANEL3D_REPAINT_REQUEST";

	private BeltevoPlanEditor planEditor;
	private BeltevoParcelScenario scenario;

	private List<BeltevoConfigPanel> configPanels;

	private JScrollPane scroll;
	private BeltevoParcelBorderEditor borderEditor;
	private JButton addLiners;
	private JButton addPositioners;
	private JButton addPlanters;
	private JButton addStripers;


	public BeltevoParcelScenarioEditor (BeltevoPlanEditor planEditor, BeltevoParcelScenario scenario) {
		this.planEditor = planEditor;
		this.scenario = scenario;
		this.configPanels = new ArrayList<BeltevoConfigPanel> ();
		createUI ();
	}

	public BeltevoParcelScenario getScenario () {return scenario;}

	public BeltevoPlanEditor getPlanEditor () {return planEditor;}

	/**
	 * Runs the scenario again on its parcel (the layout changed), then repaints the view if
	 * repaint. A failure is shown to the user and the parcel keeps what the run made of it.
	 */
	public void runTheScenario (boolean repaint) {
		planEditor.setLayoutChangedByUser ();
		try {
			scenario.run ();
		} catch (Exception e) {
			Log.println (Log.ERROR, "BeltevoParcelScenarioEditor.runTheScenario ()",
					"Could not run the scenario of parcel " + scenario.getParcelId (), e);
			MessageDialog.print (this, Translator.swap ("BeltevoParcelScenarioEditor.couldNotRunTheScenario")
					+ " : " + e.getMessage (), e);
		}
		if (repaint) planEditor.getSceneEditor ().refresh ();
	}


	/**
	 * The config panels of this editor's sections (the border editor keeps its own).
	 */
	@Override
	public void addConfigPanel (BeltevoConfigPanel configPanel) {
		configPanels.add (configPanel);
	}

	/**
	 * All panels write their fields into their dressers; if one is wrong (the user was told),
	 * nothing is run. Else the sections are rebuilt (e.g. a vegetation row added or removed)
	 * and the scenario runs, as in the border editor.
	 */
	@Override
	public void userChangedField (BeltevoConfigPanel configPanel) {
		try {
			for (BeltevoConfigPanel cp : new ArrayList<BeltevoConfigPanel> (configPanels)) {
				cp.updateAllFields ();
			}
		} catch (Exception e) {
			return;
		}
		updatePanelList ();
		runTheScenario (true);
	}

	/**
	 * A removed dresser panel (its dresser is already out of the scenario) rebuilds the
	 * sections; a repaint request from the border editor runs the scenario.
	 */
	@Override
	public void somethingHappened (ListenedTo l, Object param) {
		if (param instanceof BeltevoRemovedConfigPanel) {
			BeltevoDresserConfigPanel panel = ((BeltevoRemovedConfigPanel) param).getPanel ();
			if (!configPanels.contains (panel)) return;  // not a panel of these sections
			updatePanelList ();
			runTheScenario (true);

		} else if (REPAINT_REQUEST.equals (param)) {
			runTheScenario (true);
		}
	}

	@Override
	public void actionPerformed (ActionEvent e) {
		List<BeltevoDresser> available = null;
		String title = null;
		if (e.getSource ().equals (addLiners)) {
			available = BeltevoDresserFactory.getAvailableLiners ();
			title = Translator.swap ("BeltevoParcelScenarioEditor.addLiners");
		} else if (e.getSource ().equals (addPositioners)) {
			available = BeltevoDresserFactory.getAvailablePositioners ();
			title = Translator.swap ("BeltevoParcelScenarioEditor.addPositioners");
		} else if (e.getSource ().equals (addPlanters)) {
			available = BeltevoDresserFactory.getAvailablePlanters ();
			title = Translator.swap ("BeltevoParcelScenarioEditor.addPlanters");
		} else if (e.getSource ().equals (addStripers)) {
			available = BeltevoDresserFactory.getAvailableStripers ();
			title = Translator.swap ("BeltevoParcelScenarioEditor.addStrips");
		}
		if (available == null) return;

		if (available.isEmpty ()) {
			MessageDialog.print (this, Translator.swap ("BeltevoParcelScenarioEditor.noDresserAvailable"));
			return;
		}
		BeltevoDresserCreator dc = new BeltevoDresserCreator (this, scenario.getModel (), title, available);
		if (dc.isValidDialog () && dc.getSelectedDresser () != null) {
			scenario.addDresser (dc.getSelectedDresser ());
			updatePanelList ();
			runTheScenario (true);
		}
	}


	/**
	 * Rebuilds the sections from the scenario's dressers.
	 */
	protected void updatePanelList () {
		configPanels.clear ();  // the panels register again when they are built
		ColumnPanel panelList = new ColumnPanel ();

		panelList.add (getSection (Translator.swap ("BeltevoParcelScenarioEditor.liners"),
				new ArrayList<BeltevoDresser> (scenario.getLiners ()), addLiners));
		panelList.add (getSection (Translator.swap ("BeltevoParcelScenarioEditor.positioners"),
				new ArrayList<BeltevoDresser> (scenario.getPositioners ()), addPositioners));
		panelList.add (getSection (Translator.swap ("BeltevoParcelScenarioEditor.planters"),
				new ArrayList<BeltevoDresser> (scenario.getPlanters ()), addPlanters));
		panelList.add (getSection (Translator.swap ("BeltevoParcelScenarioEditor.stripers"),
				new ArrayList<BeltevoDresser> (scenario.getStripers ()), addStripers));

		panelList.addGlue ();
		// Keep the scroll position over the rebuild
		int scrollBarValue = scroll.getVerticalScrollBar ().getValue ();
		scroll.setViewportView (new NorthPanel (LinePanel.addWithStrut0 (panelList)));
		scroll.getVerticalScrollBar ().setValue (scrollBarValue);
		scroll.revalidate ();
	}

	/**
	 * A title, the config panel of each dresser on alternating backgrounds, the add button.
	 */
	private ColumnPanel getSection (String title, List<BeltevoDresser> dressers, JButton add) {
		Color blueBackground = new Color (197, 242, 252);
		Color background = Color.WHITE;

		ColumnPanel c1 = new ColumnPanel (0, 0);
		c1.add (LinePanel.getTitle1 (title));
		for (BeltevoDresser dresser : dressers) {
			c1.addStrut (5);
			BeltevoDresserConfigPanel cp = dresser.getConfigPanel (this, this);
			ColumnPanel c = new ColumnPanel ();
			LinePanel l = new LinePanel ();
			l.add (cp);
			l.addStrut0 ();
			c.add (l);
			c.addStrut0 ();
			Tools.setBackground (c, background);
			background = background.equals (Color.WHITE) ? blueBackground : Color.WHITE;
			c1.add (c);
		}
		c1.addStrut (5);
		c1.add (LinePanel.addWithGlue (add));
		c1.addStrut (15);
		return c1;
	}

	private void createUI () {
		addLiners = new JButton (Translator.swap ("BeltevoParcelScenarioEditor.addLiners"));
		addLiners.addActionListener (this);
		addPositioners = new JButton (Translator.swap ("BeltevoParcelScenarioEditor.addPositioners"));
		addPositioners.addActionListener (this);
		addPlanters = new JButton (Translator.swap ("BeltevoParcelScenarioEditor.addPlanters"));
		addPlanters.addActionListener (this);
		addStripers = new JButton (Translator.swap ("BeltevoParcelScenarioEditor.addStrips"));
		addStripers.addActionListener (this);

		scroll = new JScrollPane ();
		scroll.getVerticalScrollBar ().setUnitIncrement (20);
		scroll.setPreferredSize (new Dimension (300, 250));
		updatePanelList ();

		// Builds its panels with itself as listener, tells this editor to repaint
		borderEditor = new BeltevoParcelBorderEditor (this);

		JSplitPane split = new JSplitPane (JSplitPane.VERTICAL_SPLIT, scroll, borderEditor);
		split.setResizeWeight (0.4);
		split.setOneTouchExpandable (true);

		setLayout (new BorderLayout ());
		add (split, BorderLayout.CENTER);
	}

}
