package beltevo.model.dresser;

import beltevo.model.BeltevoModel;
import beltevo.model.border.BeltevoSimpleBorderer;
import beltevo.model.line.orientedliner.BeltevoOrientedLiner;
import beltevo.model.position.BeltevoStandardPositioner;
import beltevo.model.strip.BeltevoSimpleStriper;
import beltevo.model.tree.BeltevoMonospecificRegularDoublePlanter;
import beltevo.model.tree.BeltevoMonospecificRegularPlanter;
import beltevo.model.tree.BeltevoTreeBunchInterface;
import beltevo.model.util.BeltevoEncodingException;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the dressers from their encodings, and lists the dressers a user can add.
 */
public class BeltevoDresserFactory {

	/**
	 * The dresser encoded in token (trimmed), chosen on its "ClassName(" prefix. An unknown prefix
	 * throws a BeltevoEncodingException; a known one with wrong fields throws the dresser's own
	 * error, naming the field.
	 */
	public static BeltevoDresser getDresser (BeltevoModel model, String token) throws Exception {
		String s = token == null ? "" : token.trim ();
		if (s.startsWith ("BeltevoOrientedLiner(")) return new BeltevoOrientedLiner (model, s);
		if (s.startsWith ("BeltevoStandardPositioner(")) return new BeltevoStandardPositioner (model, s);
		if (s.startsWith ("BeltevoMonospecificRegularPlanter(")) return new BeltevoMonospecificRegularPlanter (model, s);
		if (s.startsWith ("BeltevoMonospecificRegularDoublePlanter(")) return new BeltevoMonospecificRegularDoublePlanter (model, s);
		if (s.startsWith ("BeltevoSimpleStriper(")) return new BeltevoSimpleStriper (model, s);
		if (s.startsWith ("BeltevoSimpleBorderer(")) return new BeltevoSimpleBorderer (model, s);
		throw new BeltevoEncodingException ("BeltevoDresserFactory: unknown dresser: " + s
				+ ", expected one of: BeltevoOrientedLiner(...), BeltevoStandardPositioner(...),"
				+ " BeltevoMonospecificRegularPlanter(...), BeltevoMonospecificRegularDoublePlanter(...),"
				+ " BeltevoSimpleStriper(...), BeltevoSimpleBorderer(...)");
	}

	// The lists hold blank dressers: the dresser creator makes the chosen one's prototype.

	public static List<BeltevoDresser> getAvailableLiners () {
		List<BeltevoDresser> l = new ArrayList<BeltevoDresser> ();
		l.add (new BeltevoOrientedLiner ());
		return l;
	}

	public static List<BeltevoDresser> getAvailablePositioners () {
		List<BeltevoDresser> l = new ArrayList<BeltevoDresser> ();
		l.add (new BeltevoStandardPositioner ());
		return l;
	}

	public static List<BeltevoDresser> getAvailablePlanters () {
		List<BeltevoDresser> l = new ArrayList<BeltevoDresser> ();
		l.add (new BeltevoMonospecificRegularPlanter ((BeltevoTreeBunchInterface) null));
		l.add (new BeltevoMonospecificRegularDoublePlanter ());
		return l;
	}

	public static List<BeltevoDresser> getAvailableStripers () {
		List<BeltevoDresser> l = new ArrayList<BeltevoDresser> ();
		l.add (new BeltevoSimpleStriper ());
		return l;
	}

	public static List<BeltevoDresser> getAvailableBorderers () {
		List<BeltevoDresser> l = new ArrayList<BeltevoDresser> ();
		l.add (new BeltevoSimpleBorderer ((BeltevoTreeBunchInterface) null));
		return l;
	}

}
