package beltevo.model.strip.vegetation;

import java.awt.Color;
import java.io.Serializable;

/**
 * One record of the vegetation species file: the plants sown in the strips along the lines.
 */
public class BeltevoVegetationSpecies implements Serializable {

	private int id;
	private String name;
	private Color color;

	public BeltevoVegetationSpecies (int id, String name, Color color) {
		this.id = id;
		this.name = name;
		this.color = color;
	}

	public int getId () {return id;}
	public String getName () {return name;}
	public Color getColor () {return color;}

	/**
	 * Shown in the species combos.
	 */
	@Override
	public String toString () {return name;}

}
