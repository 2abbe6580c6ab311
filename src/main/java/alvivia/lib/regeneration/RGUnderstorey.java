package alvivia.lib.regeneration;

/**
 * The understorey of a cell. Growth reads this state and writes the next one into
 * understoreyCopy, a copy of the same class belonging to newCell, which it returns.
 */
public interface RGUnderstorey {

	public RGUnderstorey understoreyGrowth(RGUnderstorey understoreyCopy, RGCell newCell) throws Exception;

}
