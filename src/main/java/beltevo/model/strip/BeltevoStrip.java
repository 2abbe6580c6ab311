/*
 * Models a vegetation strip along one BeltevoLine, holding its left and right widths, its mean
 * height and a list of vegetations. At construction, buildSections splits the line into
 * BeltevoStripSection pieces between consecutive inflection or user positions, and this is the
 * only place they are built. clone copies the vegetations and sections and points each copied
 * section back to the new strip. main builds two-vertex lines with no vegetations and prints the
 * names of the resulting sections.
 */
package beltevo.model.strip;

import beltevo.model.line.BeltevoLine;
import beltevo.model.strip.vegetation.BeltevoVegetation;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;

public class BeltevoStrip implements Cloneable, Serializable {

	public BeltevoLine getLine() { return line; }

	public static void main(String[] args) throws Exception {

		System.out.println ("BeltevoStrip test...");

		List<Vertex3d> v1s = new ArrayList<Vertex3d> ();

		v1s.add (new Vertex3d (0., 0., 0.));
		v1s.add (new Vertex3d (1., 1., 0.));
		BeltevoLine l1 = new BeltevoLine (null, v1s, "l1");

		// Passing null vegetations exercises the constructor's fallback to an empty list.
		BeltevoStrip s1 = new BeltevoStrip (l1, 2., 2., 5., null);

		StringBuffer b1 = new StringBuffer ("StripSections for strip1:");
		for (BeltevoStripSection ss: s1.getStripSections ())
			b1.append (" " + ss.getName ());
		System.out.println ("BeltevoStrip strip1: " + b1);

		List<Vertex3d> v2s = new ArrayList<Vertex3d> ();
		v2s.add (new Vertex3d (3., 1., 0.));
		v2s.add (new Vertex3d (3., 0., 0.));
		BeltevoLine l2 = new BeltevoLine (null, v2s, "l2");

		BeltevoStrip s2 = new BeltevoStrip (l2, 2., 2., 5., null);

		StringBuffer b2 = new StringBuffer ("StripSections for strip2:");
		for (BeltevoStripSection ss: s2.getStripSections ())
			b2.append (" " + ss.getName ());
		System.out.println ("BeltevoStrip strip2: " + b2);

	}

	// ------------------------------------------------------------------------

	private double left;
	private double right;
	private double meanHeight;

	private List<BeltevoVegetation> vegetations;

	private BeltevoLine line;

	private List<BeltevoStripSection> stripSections;

	public BeltevoStrip(BeltevoLine line,
			double left, double right,
			double meanHeight, List<BeltevoVegetation> vegetations) throws Exception {

		this.line = line;
		this.left = left;
		this.right = right;
		this.meanHeight = meanHeight;
		// The caller's list is kept by reference, not copied; none gives an empty list.
		this.vegetations = vegetations == null ? new ArrayList<BeltevoVegetation> () : vegetations;
		// Must exist before buildSections, which appends to it.
		this.stripSections = new ArrayList<BeltevoStripSection> ();

		// Sections are built only here; a later setLine does not rebuild them.
		buildSections ();
	}

	// ------------------------------------------------------------------------

	public BeltevoStrip clone() {
		BeltevoStrip strip2 = null;
		try {
			// super.clone copies the primitives and the line reference; the two lists are replaced
			// below so the clone shares neither list with the original.
			strip2 = (BeltevoStrip) super.clone ();
			strip2.vegetations = new ArrayList<BeltevoVegetation> ();
			for (BeltevoVegetation v: vegetations)
				strip2.vegetations.add ((BeltevoVegetation) v.clone ());

			strip2.stripSections = new ArrayList<BeltevoStripSection> ();
			if (!stripSections.isEmpty ()) {
				for (BeltevoStripSection section: stripSections) {
					BeltevoStripSection section2 = section.clone ();
					// Without this, the copied sections would still point to the original strip.
					section2.strip = strip2;
					strip2.stripSections.add (section2);
				}
			}
		} catch (Exception e) {
			// On failure the error is logged and strip2 is returned as it stands: null if
			// super.clone failed, otherwise partly copied.
			Log.println (Log.ERROR, "BeltevoStrip.clone ()", "could not clone this object: " + this, e);
		}
		return strip2;
	}

	public void addVegetation(BeltevoVegetation v) {

		if (vegetations == null)
			vegetations = new ArrayList<BeltevoVegetation> ();

		vegetations.add (v);
	}

	// ------------------------------------------------------------------------

	public double getLeft() { return left; }
	public double getRight() { return right; }
	public double getWidth() { return left + right; }

	public double getMeanHeight() { return meanHeight; }

	/**
	 * Returns the live list; changes made through it affect this strip.
	 */
	public List<BeltevoVegetation> getVegetations() { return vegetations; }

	public String getName() {

		StringBuffer b = new StringBuffer (Translator.swap ("BeltevoStrip.strip"));
		for (BeltevoVegetation v: vegetations)
			b.append (", " + v.toString ());

		return "" + b;
	}

	// Color of the vegetation with the highest percentage
	public Color getColor() {

		// The first vegetation is always taken, and a later one replaces it only with a strictly
		// higher percentage: 50 and 50 keep the first, 40 and 60 give the second; an empty list
		// returns null.
		Color c = null;
		double percentage = 0;
		for (BeltevoVegetation v: vegetations)
			if (c == null || v.getPercentage () > percentage) {
				c = v.getSpecies ().getColor ();
				percentage = v.getPercentage ();
			}

		return c;
	}

	// ------------------------------------------------------------------------

	// One section between each pair of consecutive inflection / user positions of the line
	private void buildSections() throws Exception {

		Vertex3d vPrev = null;
		List<Vertex3d> list = new ArrayList<Vertex3d> (line.getInflectionAndUserPositions ());

		for (Vertex3d v: list) {
			if (vPrev != null) {
				BeltevoStripSection s = new BeltevoStripSection (this, vPrev, v);
				stripSections.add (s);
			}
			// n positions give n - 1 sections; fewer than two positions give none.
			vPrev = v;
		}
	}

	/**
	 * Only the reference changes; existing sections were built from the previous line.
	 */
	public void setLine(BeltevoLine line) {
		this.line = line;
	}

	public List<BeltevoStripSection> getStripSections() {
		return stripSections;
	}
}
