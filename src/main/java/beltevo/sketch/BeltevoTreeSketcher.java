package beltevo.sketch;

import beltevo.model.tree.BeltevoTree;
import beltevo.model.util.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.util.Settings;
import jeeb.lib.util.SmartColor;
import jeeb.lib.util.Translator;

/**
 * Draws the trees in the plan view of the scene editor. The options are public fields, edited
 * by BeltevoTreeSketcherPanel; store () keeps them in the Settings, the constructor reads them
 * back.
 */
public class BeltevoTreeSketcher {

	/** Crown colour options */
	public static final int TREE_COLOR = 0;
	public static final int DEFAULT_COLOR = 1;
	public static final int NAME_COLOR = 2;

	private static final String PREFIX = "beltevo.BeltevoTreeSketcher.";

	// Trunks
	public boolean trunkEnabled;
	public double trunkMagnifyFactor;  // the trunk is drawn with dbh * trunkMagnifyFactor
	public SmartColor trunkColor;

	// Crowns
	public boolean crownEnabled;
	public int crownColorOption;
	public Color crownDefaultColor;
	public Map<String, Color> crownColorMap;  // species name -> colour, for NAME_COLOR

	// Rendering
	public boolean renderOutline;
	public boolean renderFilled;

	// Tree location point, size in pixels (0: no point)
	public SmartColor pointColor;
	public int pointSize;

	private List<Item> items;


	/**
	 * Options come from the Settings, defaults for those never stored.
	 */
	public BeltevoTreeSketcher () {
		crownColorMap = new TreeMap<String, Color> ();
		items = new ArrayList<Item> ();
		setDefaults ();
		load ();
	}

	public String getName () {
		return Translator.swap ("BeltevoTreeSketcher.name");
	}

	/**
	 * One item per tree of the last setTrees (); a single type item when there is no tree, so
	 * that the first item always exists.
	 */
	public Collection getItems () {
		if (items.isEmpty ()) {
			List<Item> l = new ArrayList<Item> ();
			l.add (new TreeItem (null));
			return l;
		}
		return items;
	}

	/**
	 * The trees to be drawn. New species names get a colour in crownColorMap.
	 */
	public void setTrees (Collection<BeltevoTree> trees) {
		items = new ArrayList<Item> ();
		for (BeltevoTree t : trees) {
			items.add (new TreeItem (t));
			String name = getColorName (t);
			if (!crownColorMap.containsKey (name)) {
				// Golden angle hues, well apart for the first names
				float hue = (float) ((crownColorMap.size () * 0.381966) % 1.0);
				crownColorMap.put (name, Color.getHSBColor (hue, 0.7f, 0.85f));
			}
		}
	}

	/**
	 * Draws the trees of setTrees () in g2, whose transform maps metres to pixels; pixel_m is the
	 * size of one pixel in metres. Crowns first, then trunks, then points.
	 */
	public void draw (Graphics2D g2, double pixel_m) {
		Stroke stroke = g2.getStroke ();
		g2.setStroke (new BasicStroke ((float) pixel_m));

		if (crownEnabled) {
			for (Item i : items) {
				BeltevoTree t = ((TreeItem) i).tree;
				double r = t.getCrownRadius ();
				Shape sh = r > 0
						? new Ellipse2D.Double (t.getX () - r, t.getY () - r, 2 * r, 2 * r)
						: Tools.getCross (t.getX (), t.getY (), 0.5);
				Color c = getCrownColor (t);
				// A cross has no inside, it is always drawn
				if (renderFilled && r > 0) {
					g2.setColor (c);
					g2.fill (sh);
					g2.setColor (Color.BLACK);
				} else {
					g2.setColor (c);
				}
				g2.draw (sh);
			}
		}

		if (trunkEnabled) {
			g2.setColor (trunkColor);
			for (Item i : items) {
				BeltevoTree t = ((TreeItem) i).tree;
				double r = t.getDbh () / 100d / 2d * trunkMagnifyFactor;  // dbh in cm
				if (r <= 0) continue;
				Shape sh = new Ellipse2D.Double (t.getX () - r, t.getY () - r, 2 * r, 2 * r);
				if (renderFilled) g2.fill (sh);
				else g2.draw (sh);
			}
		}

		if (pointSize > 0) {
			g2.setColor (pointColor);
			double s = pointSize * pixel_m;
			for (Item i : items) {
				BeltevoTree t = ((TreeItem) i).tree;
				g2.fill (new Rectangle2D.Double (t.getX () - s / 2, t.getY () - s / 2, s, s));
			}
		}
		g2.setStroke (stroke);
	}

	/**
	 * The crown colour of the tree under the current colour option.
	 */
	public Color getCrownColor (BeltevoTree t) {
		if (crownColorOption == DEFAULT_COLOR) return crownDefaultColor;
		if (crownColorOption == NAME_COLOR) {
			Color c = crownColorMap.get (getColorName (t));
			if (c != null) return c;
		}
		return t.getCrownColor ();
	}

	private String getColorName (BeltevoTree t) {
		return t.getSpecies () == null ? "-" : t.getSpecies ().getName ();
	}

	/**
	 * Back to the default options, stored.
	 */
	public void resetConfiguration () {
		setDefaults ();
		store ();
	}

	private void setDefaults () {
		trunkEnabled = true;
		trunkMagnifyFactor = 5;
		trunkColor = new SmartColor (new Color (128, 64, 0));
		crownEnabled = true;
		crownColorOption = TREE_COLOR;
		crownDefaultColor = new Color (60, 160, 60);
		renderOutline = false;
		renderFilled = true;
		pointColor = new SmartColor (Color.BLACK);
		pointSize = 2;
	}

	/**
	 * Keeps the options in the Settings.
	 */
	public void store () {
		Settings.setProperty (PREFIX + "trunkEnabled", "" + trunkEnabled);
		Settings.setProperty (PREFIX + "trunkMagnifyFactor", "" + trunkMagnifyFactor);
		Settings.setProperty (PREFIX + "trunkColor", encodeColor (trunkColor));
		Settings.setProperty (PREFIX + "crownEnabled", "" + crownEnabled);
		Settings.setProperty (PREFIX + "crownColorOption", "" + crownColorOption);
		Settings.setProperty (PREFIX + "crownDefaultColor", encodeColor (crownDefaultColor));
		Settings.setProperty (PREFIX + "renderOutline", "" + renderOutline);
		Settings.setProperty (PREFIX + "renderFilled", "" + renderFilled);
		Settings.setProperty (PREFIX + "pointColor", encodeColor (pointColor));
		Settings.setProperty (PREFIX + "pointSize", "" + pointSize);
	}

	/**
	 * Reads the stored options; a missing or unreadable one keeps its current value.
	 */
	private void load () {
		trunkEnabled = Boolean.parseBoolean (get ("trunkEnabled", "" + trunkEnabled));
		crownEnabled = Boolean.parseBoolean (get ("crownEnabled", "" + crownEnabled));
		renderOutline = Boolean.parseBoolean (get ("renderOutline", "" + renderOutline));
		renderFilled = Boolean.parseBoolean (get ("renderFilled", "" + renderFilled));
		try {
			trunkMagnifyFactor = Double.parseDouble (get ("trunkMagnifyFactor", "" + trunkMagnifyFactor));
		} catch (NumberFormatException e) {}
		try {
			int option = Integer.parseInt (get ("crownColorOption", "" + crownColorOption));
			if (option >= TREE_COLOR && option <= NAME_COLOR) crownColorOption = option;
		} catch (NumberFormatException e) {}
		try {
			pointSize = Integer.parseInt (get ("pointSize", "" + pointSize));
		} catch (NumberFormatException e) {}
		trunkColor = new SmartColor (decodeColor (get ("trunkColor", ""), trunkColor));
		crownDefaultColor = decodeColor (get ("crownDefaultColor", ""), crownDefaultColor);
		pointColor = new SmartColor (decodeColor (get ("pointColor", ""), pointColor));
	}

	private String get (String key, String defaultValue) {
		return Settings.getProperty (PREFIX + key, defaultValue);
	}

	private static String encodeColor (Color c) {
		return c.getRed () + "," + c.getGreen () + "," + c.getBlue ();
	}

	private static Color decodeColor (String s, Color defaultColor) {
		StringTokenizer st = new StringTokenizer (s, ",");
		if (st.countTokens () != 3) return defaultColor;
		try {
			return new Color (Integer.parseInt (st.nextToken ().trim ()), Integer.parseInt (st.nextToken ().trim ()),
					Integer.parseInt (st.nextToken ().trim ()));
		} catch (Exception e) {
			return defaultColor;
		}
	}


	/**
	 * A tree as an item of this sketcher.
	 */
	private static class TreeItem implements Item {
		private BeltevoTree tree;

		public TreeItem (BeltevoTree tree) {
			this.tree = tree;
		}

		@Override
		public String getType () {
			return Translator.swap ("BeltevoTreeSketcher.tree");
		}

		@Override
		public String getName () {
			return tree == null ? getType () : getType () + " " + tree.getId ();
		}
	}

}
