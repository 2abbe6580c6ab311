/*
 * Holds one strip recipe: a line label, left and right widths, a mean height and a vegetation mix,
 * which check() validates whenever the striper is built, decoded or run. The recipe converts to
 * and from a one-line text form, and checkPrototype round-trips it to show that the text is
 * stable. execute adds a new BeltevoStrip, sharing this striper's vegetation list, to each line
 * whose label matches. The nested ConfigPanel edits the same fields: getDresserUI fills Swing
 * widgets from the striper, updateAllFields writes their text back, and actionPerformed adds or
 * removes vegetation selectors.
 */
package beltevo.model.strip;

import beltevo.gui.BeltevoHelpDialog;
import beltevo.gui.BeltevoParcelScenarioEditor;
import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.dresser.BeltevoDresser;
import beltevo.model.dresser.BeltevoDresserConfigPanel;
import beltevo.model.line.BeltevoLine;
import beltevo.model.strip.vegetation.BeltevoVegetation;
import beltevo.model.strip.vegetation.BeltevoVegetationSelector;
import beltevo.model.strip.vegetation.BeltevoVegetationSpecies;
import beltevo.model.util.DoubleChecker;
import beltevo.model.util.TextFieldChecker;
import beltevo.model.util.Tools;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

/**
 * Adds one BeltevoStrip to each matching line. The strip takes its left and right widths, mean
 * height and vegetation mix from this striper. The striper round-trips through the one-line text
 * form "BeltevoSimpleStriper(lineLabel,left,right,meanHeight,vegetations)".
 */
public class BeltevoSimpleStriper extends BeltevoStriper {

	/**
	 * Supplies the species map to decode and the model to the ConfigPanel selectors; it stays null
	 * after the no-arg constructor.
	 */
	private BeltevoModel model;
	private String lineLabel;
	private double left;
	private double right;
	private double meanHeight;
	/**
	 * Passed by reference to every strip that execute builds, so all of them share this list with
	 * the striper.
	 */
	private List<BeltevoVegetation> vegetations;

	/**
	 * Read by getDresserUI: when false, no line label field is built and updateAllFields leaves
	 * lineLabel unchanged.
	 */
	private boolean lineLabelEnabled;
	private boolean shiftFromLineEnabled;

	/**
	 * Leaves model null and both flags false; checkPrototype uses it only to call getPrototype,
	 * which takes the model as an argument.
	 */
	public BeltevoSimpleStriper() {}

	public BeltevoSimpleStriper(BeltevoModel model,
			String lineLabel, double left, double right,
			double meanHeight, List<BeltevoVegetation> vegetations) throws Exception {

		this.model = model;
		lineLabelEnabled = true;
		shiftFromLineEnabled = true;
		this.lineLabel = lineLabel;
		this.left = left;
		this.right = right;
		this.meanHeight = meanHeight;
		this.vegetations = vegetations;
		// Runs once every field is assigned, so invalid arguments make the constructor throw.
		check();
	}

	public BeltevoSimpleStriper(BeltevoModel model, String encodedString) throws Exception {

		this.model = model;
		// The model must be set first, because decode looks up vegetation species through it.
		decode(encodedString);
	}

    @Override
	public String getFormat() {

		// The vegetation part of the format is taken from a fresh BeltevoVegetation, so it follows
		// that class's own format.
		String vegetationFormat = new BeltevoVegetation().getFormat();
		return
			"BeltevoSimpleStriper"                                                  +
			"("                                                                   +
			"lineLabel"                                                       + "," +
			"left_m"                                                          + "," +
			"right_m"                                                         + "," +
			"meanHeight_m"                                                    + "," +
			vegetationFormat                                                        +
			")";
	}

    @Override
	public BeltevoSimpleStriper getPrototype(BeltevoModel model) throws Exception {

		String	lineLabel	= "-";
		double	left		= 1.5;
		double	right		= 1.5;
		double	meanHeight	= 0.2;

		Map<Integer, BeltevoVegetationSpecies> vegetationSpeciesMap = model.getSettings().getVegetationSpeciesMap();
		// Takes whichever species the map's values iterator yields first; an empty map makes
		// next() throw NoSuchElementException.
		BeltevoVegetationSpecies species = vegetationSpeciesMap.values().iterator().next();
		double percentage = 100.0;
		BeltevoVegetation vg = new BeltevoVegetation (species, percentage);
		// A single vegetation at 100 percent passes checkVegetations; wrapping Arrays.asList in an
		// ArrayList gives a resizable list, which updateAllFields needs for clear and add.
		List<BeltevoVegetation> vegetations = new ArrayList<BeltevoVegetation>(Arrays.asList (vg));

		return new BeltevoSimpleStriper (
			model,
			lineLabel,
			left,
			right,
			meanHeight,
			vegetations
		);
	}

    @Override
	public String encode() {

		// The numbers go through nf1, so decode reads back the formatted value, not necessarily
		// the exact double.
		return
			"BeltevoSimpleStriper"                                                  +
			"("                                                                   +
			lineLabel                                                         + "," +
			nf1.format (left)                                                 + "," +
			nf1.format (right)                                                + "," +
			nf1.format (meanHeight)                                           + "," +
			BeltevoVegetation.encode (vegetations)                                    +
			")";
	}

    @Override
	public BeltevoSimpleStriper decode(String encodedString) throws Exception {

		lineLabelEnabled     = true;
		shiftFromLineEnabled = true;

		String fieldName = "";
		try {
			// Any other prefix fails here with fieldName still empty, so the error message names
			// no field.
			if (!encodedString.startsWith ("BeltevoSimpleStriper("))
				throw new Exception ();

			String s = encodedString.replace ("BeltevoSimpleStriper(", "");
			// Keeps the text up to the last ")": "BeltevoSimpleStriper(-,1.5,1.5,0.2,X)" becomes
			// "-,1.5,1.5,0.2,X".
			s = s.substring (0, s.lastIndexOf (")"));
			s = s.trim ();

			// Splits on every comma, so a label cannot contain one, and only the fifth token, up
			// to the next comma, reaches BeltevoVegetation.decode.
			StringTokenizer st = new StringTokenizer (s, ",");
			fieldName = "lineLabel"; lineLabel = st.nextToken ().trim ();
			fieldName = "left"; left = Double.parseDouble (st.nextToken ().trim ());
			fieldName = "right"; right = Double.parseDouble (st.nextToken ().trim ());
			fieldName = "meanHeight"; meanHeight = Double.parseDouble (st.nextToken ().trim ());
			fieldName = "vegetations"; vegetations = BeltevoVegetation.decode (st.nextToken (), model.getSettings ().getVegetationSpeciesMap ());

			// A rule violation is reported here as a parse error, with fieldName still
			// "vegetations".
			check ();

			return this;

		} catch (Exception e) {
			// fieldName records the field that was being parsed, so the wrapped message shows
			// where parsing stopped, along with the expected format.
			Log.println (Log.ERROR, "BeltevoSimpleStriper.decode()", "Error in decode ()", e);
			throw new Exception ("BeltevoSimpleStriper: could not parse this encodedLine: "
				+ encodedString + ", error on " + fieldName + ", expectedFormat: " + getFormat (), e);
		}
	}

	public void checkPrototype(BeltevoModel model) throws Exception {

		try {
			// Encodes the prototype, decodes that text, then re-encodes twice; the three printed
			// strings should be identical if encode and decode are inverses.
			BeltevoSimpleStriper prototype = new BeltevoSimpleStriper ().getPrototype (model);
			String s1 = prototype.encode ();

			BeltevoSimpleStriper b2 = new BeltevoSimpleStriper (model, s1);
			String s2 = b2.encode ();

			BeltevoSimpleStriper b3 = new BeltevoSimpleStriper (model, s2);
			String s3 = b3.encode ();

			System.out.println ("[BeltevoSimpleStriper] "
				+ "Checking prototype, encoding and decoding...");
			System.out.println ("[BeltevoSimpleStriper] "
				+ "prototype: " + s1);
			System.out.println ("[BeltevoSimpleStriper] "
				+ "       s2: " + s2);
			System.out.println ("[BeltevoSimpleStriper] "
				+ "       s3: " + s3);

		} catch (Exception e) {
			// Errors are only logged, never rethrown, so callers continue after a failed check.
			Log.println (Log.ERROR, "BeltevoSimpleStriper.checkPrototype()", "Error in prototype", e);
		}
	}

	public List<BeltevoVegetation> getVegetations() {

		// Created lazily so callers such as updateAllFields can clear and fill the list without a
		// null test.
		if (vegetations == null)
			vegetations = new ArrayList<BeltevoVegetation> ();

		return vegetations;
	}

	public void setLineLabelEnabled(boolean b) {
		lineLabelEnabled = b;
	}

	public boolean isLineLabelEnabled() {
		return lineLabelEnabled;
	}

	public BeltevoModel getModel() {
		return model;
	}

	// ------------------------------------------------------------------------

	protected void check() throws Exception {

		// Negative sides are rejected, but one side may be zero, giving a strip on only one side
		// of the line.
		if (left < 0) {
			throw new Exception (
				Tools.message (this,
					Translator.swap ("beltevo.wrongValue") +
					": left: " + left + "must be positive (m)"));
		}

		if (right < 0) {
			throw new Exception (
				Tools.message (this,
					Translator.swap ("beltevo.wrongValue") +
					": right: " + right + "must be positive (m)"));
		}

		// With 0 on both sides the strip would have no width.
		if (left == 0 && right == 0) {
			throw new Exception (
				Tools.message (this,
					Translator.swap ("beltevo.wrongValue") +
					": right and left cannot be zero at the same time"));
		}

		// Height must be strictly positive, unlike the widths.
		if (meanHeight <= 0) {
			throw new Exception (
				Tools.message (this,
					Translator.swap ("beltevo.wrongValue") +
					": meanHeight: " + meanHeight + "must be positive (m)"));
		}

		// Geometry is checked before vegetations, so the first broken rule is the one reported.
		checkVegetations ();
	}

	protected void checkVegetations() throws Exception {

		// A null list or an empty list both fail here, before the sum is taken.
		if (vegetations == null || vegetations.isEmpty ())
			throw new Exception (
				Tools.message (this,
					Translator.swap ("beltevo.wrongValue") +
					": vegetations: " + vegetations + "cannot be empty" +
					", must contains some vegetations"));

		double sum = 0;
		for (BeltevoVegetation v: vegetations)
			sum += v.getPercentage ();

		// The tolerance absorbs floating-point rounding, so 33.333333 + 33.333333 + 33.333334
		// passes, while 33.3 three times (99.9) fails.
		final double EPSILON = 1e-6;
		if (Math.abs (sum - 100.0) > EPSILON)
			throw new Exception (
				Tools.message (this,
					Translator.swap ("beltevo.error") +
					": vegetations: " +
					Translator.swap ("BeltevoSimpleStriper.theSumOfAllVegetationPercentagesInTheBandMustBe100")));
	}

	// ------------------------------------------------------------------------

    @Override
	public String getName() {
		return Translator.swap ("BeltevoSimpleStriper");
	}

    @Override
	public String getDescription() {
		return Translator.swap ("BeltevoSimpleStriper.description");
	}

	// ------------------------------------------------------------------------

	public void execute(BeltevoScene scene, BeltevoParcel parcel, BeltevoLine line) throws Exception {
		// Wraps the single line in a list so that both execute variants share one path.
		List<BeltevoLine> lines = new ArrayList<BeltevoLine>();
		lines.add(line);
		execute (scene, parcel, lines);
	}

    @Override
	public void execute(BeltevoScene scene, BeltevoParcel parcel, List<BeltevoLine> lines) throws Exception {

		// parcel is ignored

		// early verification needed: we must be sure to have a correct set of parameters
		check ();

		// dressing
		for (BeltevoLine line: lines) {

			// A meaningful label must match exactly, using case-sensitive equals; lines with any
			// other label are skipped.
			if (!isLabelMeaningful (lineLabel))
				// empty or "-" is allowed and means "all lines"
			  ;

			else if (!line.getLabel ().equals (lineLabel))
				continue;

			// Every strip built here receives the same left, right and height values and the same
			// vegetations list object.
			BeltevoStrip strip = new BeltevoStrip (line, left, right, meanHeight, vegetations);
			line.addStrip (strip);
		}
	}

	// ------------------------------------------------------------------------

    @Override
	public BeltevoDresserConfigPanel getConfigPanel(BeltevoParcelScenarioEditor scenarioEditor,
			BeltevoConfigPanelListener l) { return new ConfigPanel (scenarioEditor, l, this); }

	/**
	 * Widget fields are created by getDresserUI and then read by updateAllFields and
	 * actionPerformed, so getDresserUI must run first.
	 */
	private static class ConfigPanel extends BeltevoDresserConfigPanel {

		private JTextField lineLabel;
		private JTextField width;
		private JTextField meanHeight;

		/**
		 * Holds one selector per vegetation in display order; updateAllFields rebuilds the
		 * striper's vegetation list from it.
		 */
		private List<BeltevoVegetationSelector> vegetationSelectors;
		private JButton addVegetation;
		private JButton help;

		public ConfigPanel (
			BeltevoParcelScenarioEditor scenarioEditor,
			BeltevoConfigPanelListener configPanelListener,
			BeltevoDresser dresser) {

			super (scenarioEditor, configPanelListener, dresser);
		}

		@Override
        public void updateAllFields() throws Exception {

			BeltevoSimpleStriper dr = (BeltevoSimpleStriper) dresser;
			try {
				// LineLabel, when its field was built (see getDresserUI ())
				if (lineLabel != null) {
					// Values are written into the striper field by field, so a failure further
					// down leaves the earlier fields already changed.
					dr.lineLabel = lineLabel.getText ().trim ();
					// Exactly one label is expected: empty text or text containing a space is
					// rejected.
					if (dr.lineLabel.length () == 0 || dr.lineLabel.contains (" ")) {
						TextFieldChecker.dirtyWidget (lineLabel);
						String endOfMsg = (dr.lineLabel.length () == 0? "": " : " + dr.lineLabel);

						MessageDialog.print (this,
							Translator.swap ("BeltevoSimpleStriper.lineLabel") + ", " +
							Translator.swap ("beltevo.aSingleLabelIsExpectedHere") + endOfMsg);
						throw new Exception ();
					}
					TextFieldChecker.cleanWidget (lineLabel);
				}

				// Width or Left+Right
				String value = width.getText ().trim ();
				// Accepts either a total width or "left + right": "1 + 2" gives left 1 and right
				// 2.
				if (value.contains ("+")) {
					int sepIndex = value.indexOf ("+");
					String l = value.substring (0, sepIndex).trim ();
					String r = value.substring (sepIndex + 1).trim ();

					double left = Double.parseDouble (l);
					double right = Double.parseDouble (r);
					// Applies the same rule as check(): no negative side, and not both sides zero.
					if (left < 0 || right < 0 || left + right == 0) {
						TextFieldChecker.dirtyWidget (width);
						MessageDialog.print (this,
							Translator.swap ("BeltevoSimpleStriper.left+rightExpectedValueMessage"));
						throw new Exception ();
					}
					TextFieldChecker.cleanWidget (width);

					dr.left = left;
					dr.right = right;

				} else {

					double w = DoubleChecker.getStrictlyPositiveValue (width,
						Translator.swap ("BeltevoSimpleStriper.widthExpectedValueMessage"));

					// A single width is split evenly: "3" gives left 1.5 and right 1.5.
					dr.left = w/2;
					dr.right = dr.left;
				}

				// MeanHeight
				dr.meanHeight = DoubleChecker.getStrictlyPositiveValue (meanHeight,
					Translator.swap ("BeltevoSimpleStriper.meanHeightExpectedValueMessage"));

				// Clears the striper's own list in place rather than replacing it, so every strip
				// that holds this list sees the new content.
				List<BeltevoVegetation> vegetations = dr.getVegetations ();
				vegetations.clear ();

				double percentageSum = 0;

				// Percentages are not checked against 100 here; check() enforces that when the
				// striper is next executed or decoded.
				for (BeltevoVegetationSelector sel: vegetationSelectors) {
					BeltevoVegetation vege = sel.getVegetation ();
					vegetations.add (vege);
					percentageSum += vege.getPercentage ();
				}

			} catch (Exception e) {
				Log.println (Log.ERROR, "BeltevoSimpleStriper.ConfigPanel.updateAllFields ()",
					"Error while updating the BeltevoSimpleStriper fields, e");
				throw e;
			}
		}

		@Override
        public void actionPerformed(ActionEvent e) {

			BeltevoSimpleStriper dr = (BeltevoSimpleStriper) dresser;

			// Help returns early, so super.actionPerformed is not called for it.
			if (e.getSource ().equals (help)) {
				BeltevoHelpDialog.print (this, Translator.swap ("BeltevoSimpleStriper.help"));
				return;
			}

			if (e.getSource ().equals (addVegetation)) {

				try {
					// Each added vegetation starts from a prototype and gets a remove button,
					// whose clicks come back to this method.
					BeltevoVegetation v = new BeltevoVegetation ().getPrototype (dr.getModel ());
					boolean removeButtonRequested = true;
					BeltevoVegetationSelector sel = new BeltevoVegetationSelector (
						dr.getModel (),
						configPanelListener,
						v,
						removeButtonRequested);

					sel.getRemoveButton ().addActionListener (this);
					vegetationSelectors.add (sel);

				} catch (Exception ex) {
					Log.println (Log.ERROR, "BeltevoSimpleStriper.ConfigPanel.actionPerformed()",
						"Error on addVegetation button", ex);
					MessageDialog.print (this,
						Translator.swap ("BeltevoSimpleStriper.anErrorOccurredSeeLog"), ex);
					// On failure the method returns before super.actionPerformed, so the failed
					// add is not passed on.
					return;
				}

			} else if (e.getSource () instanceof BeltevoVegetationSelector.RemoveButton) {

				BeltevoVegetationSelector.RemoveButton rb = (BeltevoVegetationSelector.RemoveButton) e.getSource ();
				BeltevoVegetationSelector sel = rb.getSelector ();
				// Each remove button knows its selector, so the right entry is dropped from the
				// list.
				vegetationSelectors.remove (sel);
			}

			super.actionPerformed (e);
		}

		// Shows a single width when left and right are equal, "left + right" otherwise
		private String getLeftPlusRight(BeltevoSimpleStriper dr) {

			// Shows the inverse of the parsing in updateAllFields: left 1.5 and right 1.5 appear
			// as "3", and 1 and 2 as "1 + 2".
			if (dr.left == dr.right)
				return BeltevoDresser.nf1.format(dr.left + dr.right);

			return BeltevoDresser.nf1.format(dr.left) + " + " + BeltevoDresser.nf1.format(dr.right);
		}



		@Override
        protected JPanel getDresserUI() {

			BeltevoSimpleStriper dr = (BeltevoSimpleStriper) dresser;

			ColumnPanel content = new ColumnPanel (0, 0);

			LinePanel l1 = new LinePanel ();

			// When disabled, the lineLabel field stays unset, and updateAllFields skips the label.
			if (dr.isLineLabelEnabled ()) {

				lineLabel = new JTextField ();
				lineLabel.addActionListener (this);
				lineLabel.setText (dr.lineLabel);

				l1.add (new JLabel (Translator.swap ("BeltevoSimpleStriper.lineLabel") + " : "));
				l1.add (lineLabel);
			}

			width = new JTextField ();
			width.addActionListener (this);
			width.setText (getLeftPlusRight(dr));

			l1.add (new JLabel (Translator.swap ("BeltevoSimpleStriper.width") + " : "));
			l1.add (width);

			meanHeight = new JTextField ();
			meanHeight.addActionListener (this);
			meanHeight.setText (nf1.format (dr.meanHeight));

			l1.add (new JLabel (Translator.swap ("BeltevoSimpleStriper.meanHeight") + " : "));
			l1.add (meanHeight);

			l1.addStrut0 ();
			content.add (l1);

			LinePanel l2 = new LinePanel ();

			// Recreated on each call, so the selectors always match the striper's current
			// vegetations.
			vegetationSelectors = new ArrayList<BeltevoVegetationSelector> ();
			int k = 0;

			// The first selector is built without a remove button; the flag is then set, so every
			// later one has one.
			boolean removeButtonRequested = false;
			// With 1 per line, k % 1 is always 0, so each selector gets its own row.
			int numberOfVegetationSelectorsPerLine = 1;

			for (BeltevoVegetation vege: dr.vegetations) {
				k++;
				BeltevoVegetationSelector sel;
				try {
					sel = new BeltevoVegetationSelector (
						dr.getModel (),
						configPanelListener,
						vege,
						removeButtonRequested);

					if (removeButtonRequested)
						sel.getRemoveButton ().addActionListener (this);

					removeButtonRequested = true;

					vegetationSelectors.add (sel);
					l2.add (sel);

					if (k % numberOfVegetationSelectorsPerLine == 0) {
						l2.addStrut0 ();
						content.add (l2);
						l2 = new LinePanel ();
					}

				} catch (Exception e) {
					Log.println (Log.ERROR, "BeltevoSimpleStriper.ConfigPanel.getDresserUI ()",
						"Could not build an BeltevoVegetationSelector for this vegetation: " + vege.encode (), e);
					String msg = Translator.swap ("BeltevoSimpleStriper.couldNotBuildAnEditorForThisVegetation") + " : " + vege.encode ();
					// The error label stays in l2 and appears on the row of the next selector, or
					// on the final row.
					l2.add (new JLabel (msg));
				}
			}

			// Adds the last row, which is empty unless an error label was placed in it.
			l2.addStrut0 ();
			content.add (l2);

			LinePanel l3 = new LinePanel ();

			addVegetation = new JButton (Translator.swap ("BeltevoSimpleStriper.addVegetation"));
			addVegetation.addActionListener (this);

			l3.addGlue ();
			l3.add (addVegetation);
			l3.addStrut0 ();
			content.add (l3);

			LinePanel aux = new LinePanel ();
			aux.add (content);

			ColumnPanel actions = new ColumnPanel ();

			ImageIcon helpIcon16 = IconLoader.getIcon ("information-16.png");
			help = new JButton (helpIcon16);
			help.setToolTipText (Translator.swap ("Shared.help"));
			help.setBorder (null);
			help.addActionListener (this);

			actions.add (help);
			actions.addGlue ();

			aux.add (actions);

			return aux;
		}

	}
}
