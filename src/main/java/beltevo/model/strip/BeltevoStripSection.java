package beltevo.model.strip;

import beltevo.model.dresser.BeltevoDresser;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.util.Vertex3d;

/**
 * The part of a strip between two consecutive inflection or user positions of its line: the
 * segment widened by the strip's left width on its left and its right width on its right.
 */
public class BeltevoStripSection implements Cloneable, Serializable {

	/** Set again by BeltevoStrip.clone () on the copies */
	BeltevoStrip strip;

	private Vertex3d from;
	private Vertex3d to;
	private Polygon2 polygon;

	/**
	 * The vegetations of the strip are not read here. A zero-length segment gives a flat polygon.
	 */
	public BeltevoStripSection (BeltevoStrip strip, Vertex3d from, Vertex3d to) throws Exception {
		this.strip = strip;
		this.from = from;
		this.to = to;

		double dx = to.x - from.x;
		double dy = to.y - from.y;
		double length = Math.sqrt (dx * dx + dy * dy);
		// Unit normal to the left of from -> to
		double nx = length == 0 ? 0 : -dy / length;
		double ny = length == 0 ? 0 : dx / length;
		double l = strip.getLeft ();
		double r = strip.getRight ();

		List<Point2> points = new ArrayList<Point2> ();
		points.add (new Point2 (from.x + nx * l, from.y + ny * l));
		points.add (new Point2 (to.x + nx * l, to.y + ny * l));
		points.add (new Point2 (to.x - nx * r, to.y - ny * r));
		points.add (new Point2 (from.x - nx * r, from.y - ny * r));
		polygon = new Polygon2 (points);
	}

	@Override
	public BeltevoStripSection clone () {
		try {
			return (BeltevoStripSection) super.clone ();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException (e);	// Cloneable
		}
	}

	/**
	 * e.g. "section (0,0)-(1,1)"
	 */
	public String getName () {
		return "section (" + BeltevoDresser.nf1.format (from.x) + "," + BeltevoDresser.nf1.format (from.y) + ")-(" + BeltevoDresser.nf1.format (to.x) + ","
				+ BeltevoDresser.nf1.format (to.y) + ")";
	}

	public Polygon2 getPolygon () {return polygon;}

	/**
	 * The colour of the strip (its dominant vegetation).
	 */
	public Color getColor () {return strip.getColor ();}

	@Override
	public String toString () {return getName ();}

}
