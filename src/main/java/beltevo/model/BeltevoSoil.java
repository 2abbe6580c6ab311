package beltevo.model;

import java.io.Serializable;

import jeeb.lib.maps.geom.Polygon2;

/**
 * A soil zone of the inventory: an id, a name and a polygon.
 */
public class BeltevoSoil implements Serializable {

	private int id;
	private String name;
	private Polygon2 polygon;

	public BeltevoSoil (int id, String name, Polygon2 polygon) {
		this.id = id;
		this.name = name;
		this.polygon = polygon;
	}

	public int getId () {return id;}
	public String getName () {return name;}
	public Polygon2 getPolygon () {return polygon;}

	public String toString () {return "Soil " + id + "." + name;}

}
