package beltevo.model.dresser;

import beltevo.gui.BeltevoHelpDialog;
import beltevo.gui.BeltevoParcelScenarioEditor;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jeeb.lib.util.IconLoader;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Translator;

/**
 * Superclass of the dressers' config panels: a header with the dresser's name, a help button
 * (description and format of the dresser) and a remove button, above the subclass's
 * getDresserUI (). The subclass writes its widgets into the dresser in updateAllFields ().
 */
public abstract class BeltevoDresserConfigPanel extends JPanel
		implements ActionListener, BeltevoConfigPanel, ListenedTo {

	protected BeltevoParcelScenarioEditor scenarioEditor;
	protected BeltevoConfigPanelListener configPanelListener;
	protected BeltevoDresser dresser;

	private JButton dresserHelp;
	private JButton removeDresser;

	private List<Listener> listeners;


	/**
	 * Registers with the config panel listener, then builds the UI: getDresserUI () is called
	 * from here, so the subclass's fields are not initialised yet when it runs. A listener that
	 * is also a jeeb Listener hears the removal of this panel.
	 */
	public BeltevoDresserConfigPanel (BeltevoParcelScenarioEditor scenarioEditor,
			BeltevoConfigPanelListener configPanelListener, BeltevoDresser dresser) {
		this.scenarioEditor = scenarioEditor;
		this.configPanelListener = configPanelListener;
		this.dresser = dresser;

		configPanelListener.addConfigPanel (this);
		if (configPanelListener instanceof Listener) {
			addListener ((Listener) configPanelListener);
		}

		createUI ();
	}


	/**
	 * Writes the widget values into the dresser, throws if one is wrong (the user is told).
	 */
	@Override
	public abstract void updateAllFields () throws Exception;


	/**
	 * The dresser specific part of the panel.
	 */
	protected abstract JPanel getDresserUI ();


	public BeltevoDresser getDresser () {
		return dresser;
	}


	/**
	 * Remove and help are handled here, any other action tells the listener that the user
	 * changed a field. Subclasses call super.actionPerformed (e) for their other actions.
	 */
	@Override
	public void actionPerformed (ActionEvent e) {
		if (e.getSource ().equals (removeDresser)) {
			// A dresser not held by the scenario (e.g. a striper in a borderer) is removed by the
			// listener holding it.
			scenarioEditor.getScenario ().removeDresser (dresser);
			tellSomethingHappened (new BeltevoRemovedConfigPanel (this));

		} else if (e.getSource ().equals (dresserHelp)) {
			BeltevoHelpDialog.print (this, dresser.getName () + "\n\n" + dresser.getDescription ()
					+ "\n\n" + Translator.swap ("BeltevoDresserConfigPanel.format") + " :\n"
					+ dresser.getFormat ());

		} else {
			configPanelListener.userChangedField (this);
		}
	}


	private void createUI () {
		// First, the subclass may call removeAll () while building its part
		JPanel dresserUI = getDresserUI ();

		LinePanel header = new LinePanel ();
		JLabel name = new JLabel (dresser.getName ());
		name.setFont (name.getFont ().deriveFont (Font.BOLD));
		header.add (name);
		header.addGlue ();

		ImageIcon helpIcon16 = IconLoader.getIcon ("help_16.png");
		dresserHelp = new JButton (helpIcon16);
		if (helpIcon16 == null) dresserHelp.setText ("?");
		dresserHelp.setToolTipText (Translator.swap ("BeltevoDresserConfigPanel.dresserHelp"));
		dresserHelp.setBorder (null);
		dresserHelp.addActionListener (this);
		header.add (dresserHelp);

		removeDresser = new JButton (Translator.swap ("BeltevoDresserConfigPanel.remove"));
		removeDresser.setIcon (IconLoader.getIcon ("cancel_16.png"));
		removeDresser.setToolTipText (Translator.swap ("BeltevoDresserConfigPanel.removeThisDresser"));
		removeDresser.addActionListener (this);
		header.add (removeDresser);

		setLayout (new BorderLayout ());
		add (header, BorderLayout.NORTH);
		add (dresserUI, BorderLayout.CENTER);
	}


	/**
	 * A listener is registered once.
	 */
	@Override
	public void addListener (Listener l) {
		if (listeners == null) {
			listeners = new ArrayList<Listener> ();
		}
		if (!listeners.contains (l)) {
			listeners.add (l);
		}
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
		// A copy, since a listener may remove itself or rebuild the panels
		for (Listener l : new ArrayList<Listener> (listeners)) {
			l.somethingHappened (this, param);
		}
	}

}
