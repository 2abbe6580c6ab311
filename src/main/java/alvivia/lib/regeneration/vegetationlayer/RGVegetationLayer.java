package alvivia.lib.regeneration.vegetationlayer;

import alvivia.lib.regeneration.RGCell;
import alvivia.lib.regeneration.RGUnderstorey;

/**
 * A vegetation layer of one species covering part of a cell.
 */
public abstract class RGVegetationLayer implements RGUnderstorey {

	protected String speciesName;
	protected double averageHeight_m;
	protected double cover; // %
	/**
	 * Light reaching the layer, in % of the incident light; should be in [0,100].
	 */
	protected double transmittance;
	protected double LAI;

	private RGCell cell;

	public RGVegetationLayer(String speciesName, double averageHeight_m, double cover) {
		this.speciesName = speciesName;
		this.averageHeight_m = averageHeight_m;
		this.cover = cover;
	}

	public abstract RGVegetationLayer understoreyGrowth(RGUnderstorey understoreyCopy, RGCell newCell) throws Exception;

	public abstract double getAbsorptionCoefficient();

	/**
	 * Sets LAI from the current state.
	 */
	protected abstract void calculateLAI();

	public RGCell getCell() {
		return cell;
	}

	public void setCell(RGCell cell) {
		this.cell = cell;
	}

	public double getHeight_m() {
		return averageHeight_m;
	}

}
