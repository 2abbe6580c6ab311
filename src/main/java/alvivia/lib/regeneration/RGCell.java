package alvivia.lib.regeneration;

/**
 * A cell of the regeneration grid, holding its understorey.
 */
public class RGCell {

	private int id;
	/**
	 * Mean understorey index of the cell, in [0,1]; NaN when unknown. Layers grow by
	 * (1 - index) of their full height increment.
	 */
	private double understoreyIndiceSMoy;

	public RGCell(int id, double understoreyIndiceSMoy) {
		this.id = id;
		this.understoreyIndiceSMoy = understoreyIndiceSMoy;
	}

	public int getId() {
		return id;
	}

	public double getUnderstoreyIndiceSMoy() {
		return understoreyIndiceSMoy;
	}

}
