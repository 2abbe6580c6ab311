package beltevo.gui;

import beltevo.model.BeltevoParcelScenario;
import beltevo.model.border.BeltevoBorderer;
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

import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Translator;
import jeeb.lib.util.gui.NorthPanel;

/**
 * Panel for editing the border hedges
 *
 */
public class BeltevoParcelBorderEditor extends JPanel
		implements BeltevoConfigPanelListener, ActionListener, Listener, ListenedTo {
	
	private BeltevoParcelScenarioEditor scenarioEditor;    // The container
	private BeltevoParcelScenario scenario;   				// The edited scenario
	
	private JScrollPane scroll;
	private JButton addBorderers;
	
	private List<BeltevoConfigPanel> configPanels;
	private List<Listener> listeners;
	
	
	/**
	 * Constructor.
	 */
	public BeltevoParcelBorderEditor (BeltevoParcelScenarioEditor scenarioEditor) {
		this.scenarioEditor = scenarioEditor;
		this.scenario = scenarioEditor.getScenario ();
		configPanels = new ArrayList<BeltevoConfigPanel>();
		
		// Add scenarioEditor as the main Listener
		addListener(scenarioEditor);
		
		createUI ();
	}
	
	
	/**
	 * Getter for configPanels
	 */
	public List<BeltevoConfigPanel> getConfigPanels () {
		return configPanels;
	}
	
	
	/**
	 * configPanels holds BeltevoConfigPanel
	 */
	@Override
	public void addConfigPanel (BeltevoConfigPanel configPanel) {
		configPanels.add (configPanel);
	}

	
	/**
	 * Refresh all fields and list after a change from user
	 */
	@Override
	public void userChangedField (BeltevoConfigPanel configPanel) {
		// If any panel fails to refresh, the method stops without rebuilding the list or asking
		// for a repaint.
		try {
			for (BeltevoConfigPanel cp : configPanels) {
				cp.updateAllFields ();
			}
		} catch (Exception e) {
			return;
		}

		updatePanelList ();
		
		// Repaint the scene
		tellSomethingHappened ("PANEL3D_REPAINT_REQUEST");
	}
	
	
	/**
	 * Rebuild the list of config panels.
	 */
	protected void updatePanelList () {
		// Cleared before the borderers create their config panels below, so the list holds only
		// the panels of this rebuild.
		configPanels.clear();  // otherwise it grows up, panels accumulate at the top
		ColumnPanel panelList = new ColumnPanel ();
		int filler1 = 5;   // margin between panels (px)
		int filler2 = 25;  // margin at the bottom of the last panel (px)

		// Two background colours to distinguish different lines:
		Color blueBackground = new Color (197, 242, 252); // blue level 1
		Color background = Color.WHITE;   // alternating background

		// Displayed panels for borderers
		ColumnPanel c1 = new ColumnPanel(0,0);
		c1.add (LinePanel.getTitle1 (Translator.swap ("beltevo.borderHedges")));

		for(BeltevoBorderer borderer : scenario.getBorderers()) {
			c1.addStrut (filler1);
			
			BeltevoDresserConfigPanel cp = borderer.getConfigPanel(scenarioEditor,this);
			 
			// Embed the cp within 1 empty lines (left and right) to keep it away from the edges of the frame
			// and line up the uses vertically
			ColumnPanel c = new ColumnPanel();
			LinePanel l = new LinePanel();
			l.add(cp);
			l.addStrut0 ();  // put components at the left to avoid useless horizontal scroll bar
			c.add(l);
			
			c.addStrut0 ();  // empty line at the bottom

			// change background color  alternating between blueBackground and white
			Tools.setBackground (c, background);
			// Backgrounds alternate starting from white: the first borderer is white, the second
			// blue, the third white, and so on.
			background = background.equals(Color.WHITE) ? blueBackground : Color.WHITE;

			c1.add(c);
		}
		
		c1.addStrut (5);  // put the button for adding a border indent
		c1.add (LinePanel.addWithGlue (addBorderers));
		
		c1.addStrut (filler2);  // bottom margin
		
		panelList.add (c1);

		panelList.addGlue ();  // in case of a too large window (better look...)
		// Replacing the viewport would reset the scroll position. It is saved here and restored
		// after the swap, so the view does not jump to the top.
		int scrollBarValue = scroll.getVerticalScrollBar ().getValue ();
		scroll.setViewportView (new NorthPanel (LinePanel.addWithStrut0 (panelList)));
		scroll.getVerticalScrollBar ().setValue (scrollBarValue);
	}
	
	
	/**
	 * Open a dialog to add a borderer to the scenario
	 */

	@Override
	public void actionPerformed (ActionEvent e) {
		if (e.getSource().equals(addBorderers)) {
			BeltevoDresserCreator dc = new BeltevoDresserCreator(
					scenarioEditor,
					scenario.getModel(),
					Translator.swap("BeltevoParcelBorderEditor.addBorderers"),
					BeltevoDresserFactory.getAvailableBorderers()
					);
			
			if (dc.isValidDialog()) {
				BeltevoDresser dresser = dc.getSelectedDresser();
				// The scenario is run again before the list is rebuilt, so the new borderer's
				// panel appears together with the others.
				scenario.addDresser(dresser);
				scenarioEditor.runTheScenario(true);
				updatePanelList();
			}
		}
	}
	

	/**
	 * Forward removal notifications to the config panels, then rebuild the list
	 */
	@Override
	public void somethingHappened (ListenedTo l, Object param) {
		
		if (param != null && param instanceof BeltevoRemovedConfigPanel) {
			// The loop walks a copy, because a panel handling the removal may change configPanels
			// while the loop is running.
			for (BeltevoConfigPanel p : new ArrayList<BeltevoConfigPanel>(configPanels)) {
				if (p instanceof Listener) {
					Listener panel = (Listener) p;
					panel.somethingHappened (l, param);
				}
			}
		}
		
		// The list is rebuilt after every notification, not only after removals.
		updatePanelList();
		
		// Repaint the scene
		tellSomethingHappened ("PANEL3D_REPAINT_REQUEST");
	}
	
	
	/**
	 * UI
	 */
	private void createUI () {
		scroll = new JScrollPane ();
		scroll.getVerticalScrollBar ().setUnitIncrement (20);
		scroll.setPreferredSize (new Dimension (300, 300));
		
		addBorderers = new JButton (Translator.swap ("BeltevoParcelBorderEditor.addBorderers"));
		addBorderers.addActionListener (this);
		
		// scroll and addBorderers must exist before this call, since updatePanelList uses both.
		updatePanelList ();
		
		this.setLayout (new BorderLayout ());
		this.add (scroll, BorderLayout.CENTER);
	}


	@Override
	public void addListener (Listener l) {
		// The listener list is created on first add. removeListener and tellSomethingHappened do
		// nothing while it is still null.
		if (listeners == null) {
			listeners = new ArrayList<Listener> ();
		}
		listeners.add (l);
	}


	@Override
	public void removeListener (Listener l) {
		if (listeners == null) {
			return;
		}
		listeners.remove (l);
	}


	@Override
	public void tellSomethingHappened (Object param) {
		if (listeners == null) {
			return;
		}
		for (Listener l : listeners) {
			l.somethingHappened (this, param);
		}
	}

}
