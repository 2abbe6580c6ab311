/*
 * Adds trees to a parcel's lines at their user positions. The planter is built directly, from a
 * model prototype, or by decoding a text string, and encode and decode round-trip the position
 * label and the nested tree bunch. Execution walks each line's user positions and skips those
 * already holding a tree or, when the label is meaningful, those with another label. It adds one
 * tree per remaining position, with a ticket from the shared dispenser, the bunch's species and
 * age, and the tree's smallest distance to the parcel border. A nested Swing panel edits the
 * label, embeds the bunch's own panel and writes the label back into the planter.
 */
package beltevo.model.tree;

import beltevo.gui.BeltevoHelpDialog;
import beltevo.gui.BeltevoParcelScenarioEditor;
import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.dresser.BeltevoDresser;
import beltevo.model.dresser.BeltevoDresserConfigPanel;
import beltevo.model.line.BeltevoLine;
import beltevo.model.position.BeltevoPosition;
import beltevo.model.util.BeltevoParser;
import beltevo.model.util.Point2Geometry;
import beltevo.model.util.TextFieldChecker;
import beltevo.model.util.Tools;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;

/**
 * Plants one tree, with the tree bunch's species and age, on each free user position of each line.
 * Positions can be filtered by label. Encoded as
 * "BeltevoMonospecificRegularPlanter(positionLabel,treeBunch)".
 */
public class BeltevoMonospecificRegularPlanter extends BeltevoPlanter {

	static {
		// Registered at class load so Translator.swap finds the keys used by names, error messages
		// and the panel.
		Translator.addBundle("beltevo.model.tree.Labels");
	}

	/**
	 * Set only by the decoding constructor; decode needs it for the bunch prototype, the dispenser
	 * and the random source.
	 */
	private BeltevoModel model;
	/**
	 * Used as a filter by execute only when isLabelMeaningful accepts it; the prototype sets it to
	 * "-".
	 */
	private String positionLabel;
	private BeltevoTreeBunchInterface treeBunch;
	/**
	 * Taken from the model, so planters built from the same model share it; each planted tree
	 * takes the next ticket as its id.
	 */
	private TicketDispenser treeIdDispenser;
	private Random random;

	/**
	 * Only setStagerredMode changes it, and encode does not write it, so a decoded planter always
	 * starts false.
	 */
	private boolean stagerredMode;

	/**
	 * Used by checkPrototype: only the bunch is set, check is not run, and positionLabel stays
	 * null, so encode writes "null" as the label.
	 */
	public BeltevoMonospecificRegularPlanter(
			BeltevoTreeBunchInterface treeBunch) {
		this.treeBunch = treeBunch;
	}

	/**
	 * Ends with check, so a null bunch, dispenser or random makes construction fail; the model
	 * argument is not stored.
	 */
	public BeltevoMonospecificRegularPlanter(BeltevoModel model,
			String positionLabel, BeltevoTreeBunchInterface treeBunch,
			TicketDispenser treeIdDispenser, Random random) throws Exception {
		this.positionLabel = positionLabel;
		this.treeBunch = treeBunch;
		this.treeIdDispenser = treeIdDispenser;
		this.random = random;

		check();
	}


	/**
	 * The model must be stored before decode runs, because decode reads it.
	 */
	public BeltevoMonospecificRegularPlanter(BeltevoModel model,
			String encodedString) throws Exception {
		this.model = model;

		decode(encodedString);
	}

	/**
	 * Expected-format text quoted in decode errors; a fresh BeltevoTreeBunch supplies the nested
	 * part.
	 */
	@Override
	public String getFormat() {
		BeltevoTreeBunch treeBunch = new BeltevoTreeBunch();
		return "BeltevoMonospecificRegularPlanter(" + "positionLabel,"
				+ treeBunch.getFormat() + ")";
	}

	@Override
	public BeltevoMonospecificRegularPlanter getPrototype(BeltevoModel model)
			throws Exception {
		String positionLabel = "-"; // any

		BeltevoTreeBunchInterface tb = null;
		// Taking the prototype of the current bunch keeps that bunch's type; with no bunch a
		// default BeltevoTreeBunch is used.
		if (treeBunch != null) {
			tb = treeBunch.getPrototype(model);
		} else {
			tb = (new BeltevoTreeBunch())
					.getPrototype(model); // create prototype
		}

		TicketDispenser treeIdDispenser = model.getTreeIdDispenser();
		Random random = model.getRandom();
		return new BeltevoMonospecificRegularPlanter(model, positionLabel, tb,
				treeIdDispenser, random);
	}

	@Override
	public String encode() {
		return "BeltevoMonospecificRegularPlanter(" + positionLabel + ","
				+ treeBunch.encode() + ")";
	}

	@Override
	public BeltevoMonospecificRegularPlanter decode(String encodedString) throws Exception {
		BeltevoParser parser = new BeltevoParser();
		String fieldName = "";

		try {
			// Every space is removed, so a label written with spaces comes back joined up.
			encodedString = encodedString.replace(" ", ""); // in case
			// The empty exception goes to the catch below, which reports the expected format;
			// fieldName is still "" at that point.
			if (!encodedString.startsWith("BeltevoMonospecificRegularPlanter("))
				throw new Exception();

			// E.g. "BeltevoMonospecificRegularPlanter(A,B(1))" becomes "A,B(1)". Cutting at the last
			// ")" keeps the bunch's own parentheses.
			String s = encodedString.replace("BeltevoMonospecificRegularPlanter(", "");
			// If the string has no ")", lastIndexOf gives -1 and substring throws, which also ends
			// in the catch.
			s = s.substring(0, s.lastIndexOf(")"));
			s = s.trim();

			// Only the first two comma-separated tokens are read: the label, then the bunch
			// encoding.
			StringTokenizer st = new StringTokenizer(s, ",");

			// positionLabel
			fieldName = "positionLabel";
			// nextToken throws when the string holds too few tokens; fieldName already names the
			// missing field for the error text.
			parser = new BeltevoParser("positionLabel", st.nextToken(),
					"- or any String");
			positionLabel = parser.getEncodedString();

			// treeBunch
			fieldName = "treeBunch";
			// The prototype's encoding is used only as the expected-format hint given to the
			// parser.
			BeltevoTreeBunch sel = new BeltevoTreeBunch();
			sel = sel.getPrototype(model);
			parser = new BeltevoParser("treeBunch", st.nextToken(), sel.encode());
			try {
				treeBunch = BeltevoTreeBunchFactory.getInstance(model, parser.getEncodedString());
			} catch (Exception e) {
				throw e;
			}

			// The dispenser and random source come from the model, not from the string.
			treeIdDispenser = model.getTreeIdDispenser();
			random = model.getRandom();

			check();
			return this;
		} catch (Exception e) {
			// Logged, then wrapped with the failing field and the getFormat text, e.g. "error on
			// treeBunch".
			Log.println(Log.ERROR,
					"BeltevoMonospecificRegularPlanter.decode()",
					"Error in decode ()", e);
			throw new Exception(
					"BeltevoMonospecificRegularPlanter: could not parse this encodedLine: "
							+ encodedString + ", error on " + fieldName
							+ ", expectedFormat: " + getFormat(), e);
		}

	}

	/**
	 * Encodes a prototype, decodes it, encodes again, decodes again and prints the three strings
	 * so they can be compared; any failure is logged, not thrown.
	 */
	public void checkPrototype(BeltevoModel model) throws Exception {
		try {
			BeltevoMonospecificRegularPlanter prototype = new BeltevoMonospecificRegularPlanter(
					treeBunch.getPrototype(model));
			String s1 = prototype.encode();
			BeltevoMonospecificRegularPlanter b2 = new BeltevoMonospecificRegularPlanter(
					model, s1);
			String s2 = b2.encode();
			BeltevoMonospecificRegularPlanter b3 = new BeltevoMonospecificRegularPlanter(
					model, s2);
			String s3 = b3.encode();
			System.out
					.println("[BeltevoMonospecificRegularPlanter] Checking prototype, encoding and decoding...");
			System.out
					.println("[BeltevoMonospecificRegularPlanter] prototype: " + s1);
			System.out
					.println("[BeltevoMonospecificRegularPlanter]        s2: " + s2);
			System.out
					.println("[BeltevoMonospecificRegularPlanter]        s3: " + s3);
		} catch (Exception e) {
			Log.println(Log.ERROR,
					"BeltevoMonospecificRegularPlanter.checkPrototype()",
					"Error in prototype", e);
		}
	}

	/**
	 * Checks the three values execute relies on; positionLabel is not checked.
	 */
	private void check() throws Exception {
		if (treeBunch == null) {
			throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongParameter") + " treeBunch: " + treeBunch));
		}
		if (treeIdDispenser == null) {
			throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongParameter") + ": treeIdDispenser" + treeIdDispenser));
		}
		if (random == null) {
			throw new Exception(Tools.message(this, Translator.swap("beltevo.wrongParameter") + ": random" + random));
		}
	}

	@Override
	public String getName() {
		String s = Translator.swap("BeltevoMonospecificRegularPlanter");
		if (treeBunch != null) {
			s += " (" + treeBunch.getName() + ")";
		}
		return s;
	}

	@Override
	public String getDescription() {
		String s = Translator.swap("BeltevoMonospecificRegularPlanter.description");
		if (treeBunch != null) {
			s += " (" + treeBunch.getDescription() + ")";
		}
		return s;
	}

	/**
	 * Lines are handled in list order, so tree ids are handed out in that order.
	 */
	@Override
	public void execute(BeltevoScene scene, BeltevoParcel parcel, List<BeltevoLine> lines) throws Exception {
		for (BeltevoLine line : lines) {
			execute(scene, parcel, line);
		}
	}

	/**
	 * Positions already holding a user tree are skipped. So are positions whose label differs from
	 * a meaningful positionLabel. The taken check looks at the original position and at its
	 * staggered variant, which a staggered tree records.
	 */
	public void execute(BeltevoScene scene, BeltevoParcel parcel, BeltevoLine line) throws Exception {
		// Filled once from the trees the line holds before planting; trees added by this loop are
		// not put into it.
		Set<BeltevoPosition> takenPositions = new HashSet<BeltevoPosition>();
		for (BeltevoTree t : line.getTrees()) {
			// Ensure we don't create a tree at a position where the user already defined one
			takenPositions.add(t.getUserPosition());
		}
		for (BeltevoPosition userPosition : line.getUserPositions()) {
			if (isLabelMeaningful(positionLabel)
					&& !userPosition.getLabel().equals(positionLabel))
				continue;

			if (takenPositions.contains(userPosition)
					|| takenPositions.contains(userPosition.getStaggeredPosition()))
				continue;

			// The ticket is taken only after both skip tests, so skipped positions use no ids.
			int id = treeIdDispenser.next();
			BeltevoTreeSpecies species = treeBunch.getSpecies();
			int age = treeBunch.getAge();
			double height_m = -1;
			double dbh = -1;
			// The swap comes after the taken test, so the new tree records the staggered position;
			// that is why the test also looks for the staggered variant.
			if (stagerredMode)
				userPosition = userPosition.getStaggeredPosition();
			double x = userPosition.x;
			double y = userPosition.y;
			double z = userPosition.z;
			BeltevoTree tree = new BeltevoTree(id, scene, species, treeBunch, age,
					height_m, dbh, x, y, z, random, userPosition);

			// Only x and y count; getMinDistance ignores z.
			double minDistance = getMinDistance(parcel, new Vertex3d(x, y, z));
			tree.setMinDistanceToParcelBorder(minDistance);

			line.addTree(tree);
		}
	}

	/**
	 * Walks the polygon's points in order, measures the distance to each segment between
	 * consecutive points, then to the closing segment from the last point back to the first.
	 * Example: square (0,0),(10,0),(10,10),(0,10) and candidate (2,5) give 5, 8 and 5, then 2 on
	 * the closing segment, so the result is 2.
	 */
	private double getMinDistance(BeltevoParcel parcel, Vertex3d candidateLocation) {
		double minDistance = Double.MAX_VALUE;
		Polygon2 poly = parcel.getPolygon();
		Point2 candidate = new Point2(candidateLocation.x, candidateLocation.y);

		Point2 pFirst = null;
		Point2 pPrev = null;
		for (Point2 p : poly.getPoints()) {
			if (pFirst == null) {
				pFirst = p;
			}
			if (pPrev != null) {
				double d = Point2Geometry.distance(pPrev, p, candidate); // minimal distance to the segment only
				minDistance = Math.min(minDistance, d);
			}
			pPrev = p;
		}

		// last link of the polyLoop
		double d = Point2Geometry.distance(pPrev, pFirst, candidate);
		minDistance = Math.min(minDistance, d);

		return minDistance;
	}

	public void setStagerredMode(boolean stagerredMode) {
		this.stagerredMode = stagerredMode;
	}

	@Override
	public BeltevoDresserConfigPanel getConfigPanel(
			BeltevoParcelScenarioEditor scenarioEditor,
			BeltevoConfigPanelListener listener) {
		return new ConfigPanel(scenarioEditor, listener, this);
	}

	/**
	 * Edits the position label; the bunch's own config panel handles the bunch fields.
	 */
	private static class ConfigPanel extends BeltevoDresserConfigPanel {

		private JTextField positionLabel;
		private JPanel treeBunchConfigPanel;
		private JButton help;

		public ConfigPanel(BeltevoParcelScenarioEditor scenarioEditor,
				BeltevoConfigPanelListener listener, BeltevoDresser dresser) {
			super(scenarioEditor, listener, dresser);
		}

		@Override
		public void updateAllFields() throws Exception {
			BeltevoMonospecificRegularPlanter dr = (BeltevoMonospecificRegularPlanter) dresser;

			// The trimmed text goes into the planter before it is checked, so a rejected label is
			// still stored when the exception is thrown.
			dr.positionLabel = positionLabel.getText().trim();
			if (dr.positionLabel.length() == 0 || dr.positionLabel.contains(" ")) {
				TextFieldChecker.dirtyWidget(positionLabel);
				// The offending label is added to the message only when something was typed.
				String endOfMsg = dr.positionLabel.length() == 0 ? "" : " : " + dr.positionLabel;
				MessageDialog.print(
						this,
						Translator.swap("BeltevoMonospecificRegularPlanter.positionLabel") + ", "
								+ Translator.swap("beltevo.aSingleLabelIsExpectedHere")
								+ endOfMsg);
				throw new Exception();
			}
			else
				TextFieldChecker.cleanWidget(positionLabel);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			BeltevoMonospecificRegularPlanter dr = (BeltevoMonospecificRegularPlanter) dresser;

			// The help button opens the localized help text; any other source, including Enter in
			// the label field, goes to the superclass.
			if (e.getSource().equals(help)) {
				BeltevoHelpDialog.print(this,
						Translator.swap("BeltevoMonospecificRegularPlanter.help"));
			}
			else
				super.actionPerformed(e);
		}

		@Override
		protected JPanel getDresserUI() {

			BeltevoMonospecificRegularPlanter dr = (BeltevoMonospecificRegularPlanter) dresser;

			ColumnPanel content = new ColumnPanel(0, 0);

			LinePanel l1 = new LinePanel();
			positionLabel = new JTextField();
			positionLabel.addActionListener(this);
			positionLabel.setText(dr.positionLabel);
			l1.add(new JLabel(
					Translator.swap("BeltevoMonospecificRegularPlanter.positionLabel") + " : "));
			l1.add(positionLabel);
			l1.addStrut0();
			content.add(l1);

			// The bunch builds its own panel, wired to the same listener.
			treeBunchConfigPanel = dr.treeBunch.getConfigPanel(configPanelListener);
			content.add(treeBunchConfigPanel);

			LinePanel aux = new LinePanel();
			aux.add(content);

			// Column beside the fields; the glue added below keeps the help icon at the top.
			ColumnPanel actions = new ColumnPanel();

			ImageIcon helpIcon16 = IconLoader.getIcon("information-16.png");
			help = new JButton(helpIcon16);
			help.setToolTipText(Translator.swap("Shared.help"));
			help.setBorder(null);
			help.addActionListener(this);
			actions.add(help);

			actions.addGlue();
			aux.add(actions);

			return aux;
		}
	}
}
