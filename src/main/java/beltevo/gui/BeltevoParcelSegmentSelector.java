/*
 * Shows every segment of a parcel's polygon as a check box labelled with its id and length,
 * ticking those whose ids are in preselectedIds, inside a modal dialog. The segment map is copied
 * into a TreeMap, so the boxes are listed in ascending id order and the ids are returned in that
 * order too. OK or cancel only sets the dialog's validity. getSelectedSegmentIds reads the boxes
 * as they are, whichever way the dialog was closed.
 */
package beltevo.gui;

import beltevo.model.BeltevoParcel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.DefaultNumberFormat;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;
import jeeb.lib.util.geometry.Polygon2d;
import jeeb.lib.util.geometry.Segment2d;

/**
 * A modal dialog to tick segments of the parcel polygon. The ids are those the borderers use:
 * the keys of the Polygon2d segment map of the parcel polygon.
 */
public class BeltevoParcelSegmentSelector extends AmapDialog implements ActionListener {

	private BeltevoParcel parcel;
	/**
	 * May be null, in which case no box starts ticked.
	 */
	private List<Integer> preselectedIds;

	/** Segment id -> its check box, in increasing id order */
	private Map<Integer, JCheckBox> checkBoxes;

	private JButton ok;
	private JButton cancel;


	/**
	 * Modal and made visible last: returns when the dialog is closed, then the caller reads
	 * isValidDialog () and getSelectedSegmentIds ().
	 */
	public BeltevoParcelSegmentSelector (Component parent, BeltevoParcel parcel,
			List<Integer> preselectedIds) throws Exception {
		// The dialog is owned by the window that contains parent.
		super (AmapTools.getWindow (parent));
		this.parcel = parcel;
		this.preselectedIds = preselectedIds;
		setTitle (Translator.swap ("BeltevoParcelSegmentSelector.title") + " : " + parcel.getName ());
		createUI ();
		setSize (new Dimension (350, 400));
		setLocationRelativeTo (parent);
		setModal (true);
		// The constructor blocks here until the modal dialog closes, and createUI has already
		// filled checkBoxes by then.
		setVisible (true);
	}


	/**
	 * The ticked segment ids, in increasing order (may be empty).
	 */
	public Collection<Integer> getSelectedSegmentIds () {
		// A new list is built on each call from the boxes' current states. For example, with boxes
		// 1, 2 and 3 and only 3 and 1 ticked, it returns [1, 3].
		List<Integer> ids = new ArrayList<Integer> ();
		for (Map.Entry<Integer, JCheckBox> e : checkBoxes.entrySet ()) {
			if (e.getValue ().isSelected ()) {
				ids.add (e.getKey ());
			}
		}
		return ids;
	}


	@Override
	public void actionPerformed (ActionEvent e) {
		if (e.getSource ().equals (ok)) {
			setValidDialog (true);
		} else if (e.getSource ().equals (cancel)) {
			setValidDialog (false);
		}
	}


	private void createUI () throws Exception {
		NumberFormat nf = DefaultNumberFormat.getInstance (1);
		// Segment ids come from a Polygon2d built on the parcel polygon, the same map the
		// borderers key on. The TreeMap copy orders them by id whatever order the source map has.
		Map<Integer, Segment2d> segments = new TreeMap<Integer, Segment2d> (
				new Polygon2d (parcel.getPolygon ()).getSegment2dMap ());

		ColumnPanel list = new ColumnPanel ();
		// Being a TreeMap keyed by id, it lets getSelectedSegmentIds walk the ids in ascending
		// order.
		checkBoxes = new TreeMap<Integer, JCheckBox> ();
		for (Map.Entry<Integer, Segment2d> e : segments.entrySet ()) {
			int id = e.getKey ();
			JCheckBox cb = new JCheckBox (Translator.swap ("BeltevoParcelSegmentSelector.segment")
					+ " " + id + " (" + nf.format (e.getValue ().length ()) + " m)");
			// The int id is autoboxed for contains, so it matches the Integer ids in the list.
			cb.setSelected (preselectedIds != null && preselectedIds.contains (id));
			checkBoxes.put (id, cb);
			LinePanel l = new LinePanel ();
			l.add (cb);
			l.addGlue ();
			list.add (l);
		}
		// The glue keeps the boxes packed at the top of a tall scroll area.
		list.addGlue ();

		ColumnPanel main = new ColumnPanel ();
		LinePanel l0 = new LinePanel ();
		l0.add (new JLabel (Translator.swap ("BeltevoParcelSegmentSelector.pleaseTickTheBorderSegments")));
		l0.addGlue ();
		main.add (l0);

		JPanel pControl = new JPanel (new FlowLayout (FlowLayout.RIGHT));
		ok = new JButton (Translator.swap ("Shared.ok"));
		cancel = new JButton (Translator.swap ("Shared.cancel"));
		pControl.add (ok);
		pControl.add (cancel);
		ok.addActionListener (this);
		cancel.addActionListener (this);
		getRootPane ().setDefaultButton (ok);

		// The instruction stays above the scroll pane, so it remains visible while a long segment
		// list scrolls.
		getContentPane ().add (main, BorderLayout.NORTH);
		getContentPane ().add (new JScrollPane (list), BorderLayout.CENTER);
		getContentPane ().add (pControl, BorderLayout.SOUTH);
	}

}
