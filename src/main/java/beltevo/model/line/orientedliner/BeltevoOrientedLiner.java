package beltevo.model.line.orientedliner;

import beltevo.gui.BeltevoHelpDialog;
import beltevo.gui.BeltevoParcelScenarioEditor;
import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoParcel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.dresser.BeltevoDresser;
import beltevo.model.dresser.BeltevoDresserConfigPanel;
import beltevo.model.label.DoublePattern;
import beltevo.model.label.LabelDispenser;
import beltevo.model.label.SimpleLabelDispenser;
import beltevo.model.line.BeltevoLine;
import beltevo.model.line.BeltevoLiner;
import beltevo.model.util.BeltevoParser;
import beltevo.model.util.DoubleChecker;
import beltevo.model.util.TextFieldChecker;
import beltevo.model.util.Tools;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;

/**
 * Lays straight, parallel inner lines (rows) across the parcel. The rows run in the orientation
 * direction, in degrees counter-clockwise from the x axis (0: towards east, 90: towards north).
 * The first row is firstLineOffset metres from the parcel's extreme point on the right of that
 * direction (south for 0, east for 90); the next rows follow leftwards, lineSpacing metres apart
 * (a DoublePattern, e.g. "12 4" alternates 12 m and 4 m for double rows). Each row keeps only its
 * parts inside the polygon and at headland metres or more from every polygon edge; each part is
 * an inner line. All the parts of a row get the same label, the next one of the label dispenser.
 */
public class BeltevoOrientedLiner extends BeltevoLiner {

	/**
	 * Parts shorter than this (m) are dropped, e.g. a row only touching a vertex.
	 */
	private static final double EPSILON = 1e-6;

	private double orientation;	// degrees
	private double firstLineOffset;	// m
	private DoublePattern lineSpacing;	// m
	private double headland;	// m
	private LabelDispenser labelDispenser;

	/**
	 * A blank instance, for the available liners list: call getPrototype (model).
	 */
	public BeltevoOrientedLiner () {
	}

	public BeltevoOrientedLiner (double orientation, double firstLineOffset, DoublePattern lineSpacing,
			double headland, LabelDispenser labelDispenser) throws Exception {
		this.orientation = orientation;
		this.firstLineOffset = firstLineOffset;
		this.lineSpacing = lineSpacing;
		this.headland = headland;
		this.labelDispenser = labelDispenser;
		check ();
	}

	public BeltevoOrientedLiner (BeltevoModel model, String encodedString) throws Exception {
		decode (encodedString);
	}

	/**
	 * Example: "BeltevoOrientedLiner(0,6,DoublePattern(12),4,SimpleLabelDispenser(L))" lays rows
	 * towards east, the first one 6 m north of the southernmost point of the parcel, then every
	 * 12 m, each row stopping 4 m before the parcel border, all labelled "L";
	 * "BeltevoOrientedLiner(90,8,DoublePattern(12 4),3,PatternLabelDispenser(A B))" lays double
	 * rows towards north (12 m then 4 m apart) labelled A, B, A, B...
	 */
	@Override
	public String getFormat () {
		return "BeltevoOrientedLiner(orientation_deg,firstLineOffset_m,lineSpacing_m,headland_m,label)";
	}

	@Override
	public BeltevoOrientedLiner getPrototype (BeltevoModel model) throws Exception {
		return new BeltevoOrientedLiner (0, 6, new DoublePattern ("12"), 4,
				new SimpleLabelDispenser ("L"));
	}

	@Override
	public String encode () {
		return "BeltevoOrientedLiner("
				+ nf1.format (orientation) + ","
				+ nf1.format (firstLineOffset) + ","
				+ lineSpacing.encode () + ","
				+ nf1.format (headland) + ","
				+ labelDispenser.encode () + ")";
	}

	@Override
	public BeltevoOrientedLiner decode (String encodedString) throws Exception {
		BeltevoParser parser = new BeltevoParser ();
		// Name of the field being read, for the error message
		String fieldName = "";
		try {
			if (!encodedString.startsWith ("BeltevoOrientedLiner("))
				throw new Exception ();

			String s = encodedString.replace ("BeltevoOrientedLiner(", "");
			// remove last ")" and everything after it
			s = s.substring (0, s.lastIndexOf (")"));
			s = s.trim ();

			StringTokenizer st = new StringTokenizer (s, ",");

			fieldName = "orientation";
			orientation = parser.parseDouble ("orientation", st.nextToken ().trim ());
			fieldName = "firstLineOffset";
			firstLineOffset = parser.parseDouble ("firstLineOffset", st.nextToken ().trim ());
			fieldName = "lineSpacing";
			lineSpacing = DoublePattern.decodeDoublePattern (st.nextToken ());
			fieldName = "headland";
			headland = parser.parseDouble ("headland", st.nextToken ().trim ());
			fieldName = "label";
			parser = new BeltevoParser ("label", st.nextToken (), LabelDispenser.getAvailableFormats ());
			labelDispenser = LabelDispenser.decodeLabelDispenser (parser.getEncodedString ());

			if (st.hasMoreTokens ())
				throw new Exception ("too many fields");

			check ();

			return this;

		} catch (Exception e) {
			Log.println (Log.ERROR, "BeltevoOrientedLiner.decode()", "Error in decode ()", e);
			throw new Exception ("BeltevoOrientedLiner: could not parse this encodedLine: " + encodedString
					+ ", error on " + fieldName + ", expectedFormat: " + getFormat (), e);
		}
	}

	/**
	 * Encodes the prototype and decodes it twice; a stable round trip prints three equal strings.
	 * Failures are only logged.
	 */
	public void checkPrototype (BeltevoModel model) throws Exception {
		try {
			BeltevoOrientedLiner prototype = new BeltevoOrientedLiner ().getPrototype (model);
			String s1 = prototype.encode ();
			String s2 = new BeltevoOrientedLiner (model, s1).encode ();
			String s3 = new BeltevoOrientedLiner (model, s2).encode ();

			System.out.println ("[BeltevoOrientedLiner] Checking prototype, encoding and decoding...");
			System.out.println ("[BeltevoOrientedLiner] prototype: " + s1);
			System.out.println ("[BeltevoOrientedLiner]        s2: " + s2);
			System.out.println ("[BeltevoOrientedLiner]        s3: " + s3);
		} catch (Exception e) {
			Log.println (Log.ERROR, "BeltevoOrientedLiner.checkPrototype()", "Error in prototype", e);
		}
	}

	/**
	 * The offset and headland must be zero or more, every spacing strictly positive.
	 */
	private void check () throws Exception {
		if (firstLineOffset < 0) {
			throw new Exception (Tools.message (this, Translator.swap ("beltevo.wrongValue")
					+ ": firstLineOffset: " + firstLineOffset + " must be zero or positive (m)"));
		}
		if (headland < 0) {
			throw new Exception (Tools.message (this, Translator.swap ("beltevo.wrongValue")
					+ ": headland: " + headland + " must be zero or positive (m)"));
		}
		if (lineSpacing == null) {
			throw new Exception (Tools.message (this, Translator.swap ("beltevo.missingParameter")
					+ ": lineSpacing"));
		}
		StringTokenizer st = new StringTokenizer (lineSpacing.getPattern (), " ");
		while (st.hasMoreTokens ()) {
			double v = Double.parseDouble (st.nextToken ());
			if (v <= 0) {
				throw new Exception (Tools.message (this, Translator.swap ("beltevo.wrongValue")
						+ ": lineSpacing: " + lineSpacing.getPattern () + " values must be strictly positive (m)"));
			}
		}
		if (labelDispenser == null) {
			throw new Exception (Tools.message (this, Translator.swap ("beltevo.missingParameter")
					+ ": label"));
		}
	}

	@Override
	public String getName () {
		return Translator.swap ("BeltevoOrientedLiner");
	}

	@Override
	public String getDescription () {
		return Translator.swap ("BeltevoOrientedLiner.description");
	}

	/**
	 * Adds the inner lines to the parcel, rows in order from the first one, each part in the row
	 * direction. Each line knows the headland, and its start and end margins: the distances along
	 * the row from the parcel border to its ends (headland or more, more on oblique borders).
	 */
	@Override
	public void execute (BeltevoParcel parcel) throws Exception {
		check ();
		lineSpacing.reset ();
		labelDispenser.reset ();

		List<Point2> points = parcel.getPolygon ().getPoints ();
		double a = Math.toRadians (orientation);
		double ux = Math.cos (a);
		double uy = Math.sin (a);
		// Left normal of the row direction: c = p.n tells how far left a point is
		double nx = -uy;
		double ny = ux;

		double cMin = Double.MAX_VALUE;
		double cMax = -Double.MAX_VALUE;
		for (Point2 p : points) {
			double c = p.getX () * nx + p.getY () * ny;
			cMin = Math.min (cMin, c);
			cMax = Math.max (cMax, c);
		}

		for (double c = cMin + firstLineOffset; c < cMax; c += lineSpacing.nextDouble ()) {
			List<double[]> parts = getRowParts (points, ux, uy, c, headland);
			if (parts.isEmpty ())
				continue;

			String label = labelDispenser.nextLabel ();
			for (double[] part : parts) {
				List<Vertex3d> vertices = new ArrayList<Vertex3d> ();
				vertices.add (new Vertex3d (c * nx + part[0] * ux, c * ny + part[0] * uy, 0));
				vertices.add (new Vertex3d (c * nx + part[1] * ux, c * ny + part[1] * uy, 0));
				BeltevoLine line = new BeltevoLine (parcel, vertices, label);
				line.setHeadland (headland);
				line.setStartMargin (part[0] - part[2]);
				line.setEndMargin (part[3] - part[1]);
				parcel.addLine (line);
			}
		}
	}

	/**
	 * The parts of the row {c n + t u} (n the left normal of the unit direction u) inside the
	 * polygon and at headland or more from each edge, in increasing t. Each part is {tStart, tEnd,
	 * t of the border before tStart, t of the border after tEnd}.
	 */
	static List<double[]> getRowParts (List<Point2> points, double ux, double uy, double c, double headland) {
		double nx = -uy;
		double ny = ux;
		int n = points.size ();

		// Where the row crosses the polygon edges: inside between two successive crossings
		List<Double> crossings = new ArrayList<Double> ();
		// Where the row is closer than headland to an edge
		List<double[]> forbidden = new ArrayList<double[]> ();

		for (int i = 0; i < n; i++) {
			Point2 p = points.get (i);
			Point2 q = points.get ((i + 1) % n);
			double ca = p.getX () * nx + p.getY () * ny - c;
			double cb = q.getX () * nx + q.getY () * ny - c;
			double ta = p.getX () * ux + p.getY () * uy;
			double tb = q.getX () * ux + q.getY () * uy;
			// Half-open test, so a row through a vertex counts one crossing for the two edges
			if ((ca > 0) != (cb > 0))
				crossings.add (ta + (tb - ta) * ca / (ca - cb));

			if (headland > 0) {
				double[] f = getCapsuleInterval (p, q, ux, uy, c, headland);
				if (f != null)
					forbidden.add (f);
			}
		}
		Collections.sort (crossings);
		Collections.sort (forbidden, new Comparator<double[]> () {
			@Override
			public int compare (double[] f1, double[] f2) {
				return Double.compare (f1[0], f2[0]);
			}
		});

		List<double[]> parts = new ArrayList<double[]> ();
		for (int k = 0; k + 1 < crossings.size (); k += 2) {
			double s = crossings.get (k);
			double e = crossings.get (k + 1);
			double cur = s;
			for (double[] f : forbidden) {
				if (f[1] <= cur)
					continue;
				if (f[0] >= e)
					break;
				if (f[0] - cur > EPSILON)
					parts.add (new double[] {cur, f[0], s, e});
				cur = f[1];
			}
			if (e - cur > EPSILON)
				parts.add (new double[] {cur, e, s, e});
		}
		return parts;
	}

	/**
	 * The open interval of t where the row {c n + t u} is closer than h to the segment [p, q], or
	 * null. The points within h of a segment form a convex capsule (two disks and a rectangle), so
	 * the row meets it on one interval, the hull of the row's intervals in the three pieces.
	 */
	private static double[] getCapsuleInterval (Point2 p, Point2 q, double ux, double uy, double c, double h) {
		double nx = -uy;
		double ny = ux;
		double lo = Double.MAX_VALUE;
		double hi = -Double.MAX_VALUE;

		// The two disks
		for (Point2 v : new Point2[] {p, q}) {
			double d = v.getX () * nx + v.getY () * ny - c;
			if (Math.abs (d) < h) {
				double t = v.getX () * ux + v.getY () * uy;
				double half = Math.sqrt (h * h - d * d);
				lo = Math.min (lo, t - half);
				hi = Math.max (hi, t + half);
			}
		}

		// The rectangle: 0 <= s <= length along the segment, -h <= d <= h across it
		double ex = q.getX () - p.getX ();
		double ey = q.getY () - p.getY ();
		double length = Math.sqrt (ex * ex + ey * ey);
		if (length > 0) {
			ex /= length;
			ey /= length;
			// Row origin c n, relative to p
			double ox = c * nx - p.getX ();
			double oy = c * ny - p.getY ();
			double[] rs = getLinearInterval (ox * ex + oy * ey, ux * ex + uy * ey, 0, length);
			double[] rd = getLinearInterval (-ox * ey + oy * ex, -ux * ey + uy * ex, -h, h);
			if (rs != null && rd != null) {
				double rlo = Math.max (rs[0], rd[0]);
				double rhi = Math.min (rs[1], rd[1]);
				if (rlo < rhi) {
					lo = Math.min (lo, rlo);
					hi = Math.max (hi, rhi);
				}
			}
		}

		return lo < hi ? new double[] {lo, hi} : null;
	}

	/**
	 * The t where min <= f0 + t f1 <= max, or null; infinite bounds when f1 is 0 and f0 fits.
	 */
	private static double[] getLinearInterval (double f0, double f1, double min, double max) {
		if (Math.abs (f1) < 1e-12) {
			return (f0 >= min && f0 <= max) ? new double[] {-Double.MAX_VALUE, Double.MAX_VALUE} : null;
		}
		double t1 = (min - f0) / f1;
		double t2 = (max - f0) / f1;
		return new double[] {Math.min (t1, t2), Math.max (t1, t2)};
	}

	// ============================ Config =========================================
	@Override
	public BeltevoDresserConfigPanel getConfigPanel (BeltevoParcelScenarioEditor scenarioEditor,
			BeltevoConfigPanelListener listener) {
		return new ConfigPanel (scenarioEditor, listener, this);
	}

	/**
	 * The liner's fields in the parcel scenario editor.
	 */
	private static class ConfigPanel extends BeltevoDresserConfigPanel {

		private JTextField orientation;
		private JTextField firstLineOffset;
		private JTextField lineSpacing;
		private JTextField headland;
		private JTextField label;
		private JButton helpLabel;
		private JButton help;

		public ConfigPanel (BeltevoParcelScenarioEditor scenarioEditor, BeltevoConfigPanelListener listener,
				BeltevoDresser dresser) {
			super (scenarioEditor, listener, dresser);
		}

		/**
		 * Fields are copied one at a time; the first wrong one throws after telling the user.
		 */
		@Override
		public void updateAllFields () throws Exception {
			BeltevoOrientedLiner dr = (BeltevoOrientedLiner) dresser;

			// orientation: any number of degrees
			try {
				dr.orientation = Double.parseDouble (orientation.getText ().trim ());
				TextFieldChecker.cleanWidget (orientation);
			} catch (Exception e) {
				TextFieldChecker.dirtyWidget (orientation);
				MessageDialog.print (this, Translator.swap ("BeltevoOrientedLiner.orientationExpectedValueMessage"));
				throw e;
			}

			dr.firstLineOffset = DoubleChecker.getPositiveValue (firstLineOffset,
					Translator.swap ("BeltevoOrientedLiner.firstLineOffsetExpectedValueMessage"));

			// lineSpacing: one or several strictly positive numbers
			try {
				DoublePattern p = new DoublePattern (lineSpacing.getText ().trim ());
				StringTokenizer st = new StringTokenizer (p.getPattern (), " ");
				while (st.hasMoreTokens ()) {
					if (Double.parseDouble (st.nextToken ()) <= 0)
						throw new Exception ("lineSpacing values must be strictly positive");
				}
				dr.lineSpacing = p;
				TextFieldChecker.cleanWidget (lineSpacing);
			} catch (Exception e) {
				TextFieldChecker.dirtyWidget (lineSpacing);
				MessageDialog.print (this, Translator.swap ("BeltevoOrientedLiner.positionSpacingExpectedValueMessage"), e);
				throw e;
			}

			dr.headland = DoubleChecker.getPositiveValue (headland,
					Translator.swap ("BeltevoOrientedLiner.headlandExpectedValueMessage"));

			// label
			try {
				dr.labelDispenser = LabelDispenser.decodeLabel (label.getText ().trim ());
				TextFieldChecker.cleanWidget (label);
			} catch (Exception e) {
				TextFieldChecker.dirtyWidget (label);
				MessageDialog.print (this, Translator.swap ("Shared.labelError"), e);
				throw e;
			}
		}

		@Override
		public void actionPerformed (ActionEvent e) {
			if (e.getSource ().equals (help)) {
				BeltevoHelpDialog.print (this, Translator.swap ("BeltevoOrientedLiner.help"));
			} else if (e.getSource ().equals (helpLabel)) {
				BeltevoHelpDialog.print (this, Translator.swap ("Shared.helpLabel"));
			} else {
				super.actionPerformed (e);
			}
		}

		@Override
		protected JPanel getDresserUI () {
			BeltevoOrientedLiner dr = (BeltevoOrientedLiner) dresser;

			LinePanel l1 = new LinePanel ();

			orientation = new JTextField ();
			orientation.addActionListener (this);
			orientation.setText (BeltevoDresser.nf1.format (dr.orientation));
			l1.add (new JLabel (Translator.swap ("BeltevoOrientedLiner.orientation") + " : "));
			l1.add (orientation);

			firstLineOffset = new JTextField ();
			firstLineOffset.addActionListener (this);
			firstLineOffset.setText (BeltevoDresser.nf1.format (dr.firstLineOffset));
			l1.add (new JLabel (Translator.swap ("BeltevoOrientedLiner.firstLineOffset") + " : "));
			l1.add (firstLineOffset);

			lineSpacing = new JTextField ();
			lineSpacing.addActionListener (this);
			lineSpacing.setText (dr.lineSpacing.getPattern ());
			l1.add (new JLabel (Translator.swap ("BeltevoOrientedLiner.lineSpacing") + " : "));
			l1.add (lineSpacing);

			headland = new JTextField ();
			headland.addActionListener (this);
			headland.setText (BeltevoDresser.nf1.format (dr.headland));
			l1.add (new JLabel (Translator.swap ("BeltevoOrientedLiner.headland") + " : "));
			l1.add (headland);

			label = new JTextField ();
			label.addActionListener (this);
			label.setText (dr.labelDispenser.getEncodedLabel ());
			l1.add (new JLabel (Translator.swap ("BeltevoOrientedLiner.label") + " : "));
			l1.add (label);

			ImageIcon helpIcon16 = IconLoader.getIcon ("information-16.png");
			helpLabel = new JButton (helpIcon16);
			helpLabel.setToolTipText (Translator.swap ("Shared.help"));
			helpLabel.setBorder (null);
			helpLabel.addActionListener (this);
			l1.add (helpLabel);

			l1.addStrut0 ();

			LinePanel aux = new LinePanel ();
			aux.add (l1);

			ColumnPanel actions = new ColumnPanel ();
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
