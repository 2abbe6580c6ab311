package beltevo.model.strip.vegetation;

import beltevo.model.BeltevoModel;
import beltevo.model.dresser.BeltevoDresser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A vegetation species and its percentage in a strip. A strip's list is encoded as one token
 * without ',' ';' '|' '&' or blank, e.g. "1:60/2:40" (vegetation species id : percentage).
 */
public class BeltevoVegetation implements Cloneable, Serializable {

	private static final String SEPARATOR = "/";

	private BeltevoVegetationSpecies species;
	private double percentage;

	public BeltevoVegetation () {}

	public BeltevoVegetation (BeltevoVegetationSpecies species, double percentage) {
		this.species = species;
		this.percentage = percentage;
	}

	public String getFormat () {
		return "vegetationSpeciesId:percentage" + SEPARATOR + "vegetationSpeciesId:percentage...";
	}

	/**
	 * The first vegetation species of the model at 0 %, so adding it to a strip keeps the sum.
	 */
	public BeltevoVegetation getPrototype (BeltevoModel model) throws Exception {
		Map<Integer, BeltevoVegetationSpecies> map = model.getSettings ().getVegetationSpeciesMap ();
		if (map == null || map.isEmpty ())
			throw new Exception ("BeltevoVegetation.getPrototype (): no vegetation species loaded");
		return new BeltevoVegetation (map.values ().iterator ().next (), 0);
	}

	public BeltevoVegetationSpecies getSpecies () {return species;}
	public double getPercentage () {return percentage;}

	/**
	 * e.g. "2:40"
	 */
	public String encode () {
		return species.getId () + ":" + BeltevoDresser.nf1.format (percentage);
	}

	public static String encode (List<BeltevoVegetation> vegetations) {
		StringBuffer b = new StringBuffer ();
		for (BeltevoVegetation v : vegetations) {
			if (b.length () > 0)
				b.append (SEPARATOR);
			b.append (v.encode ());
		}
		return "" + b;
	}

	/**
	 * Reads what encode (List) writes; the ids are looked up in the vegetation species map.
	 */
	public static List<BeltevoVegetation> decode (String encoded, Map<Integer, BeltevoVegetationSpecies> speciesMap)
			throws Exception {
		List<BeltevoVegetation> list = new ArrayList<BeltevoVegetation> ();
		StringTokenizer st = new StringTokenizer (encoded.trim (), SEPARATOR);
		while (st.hasMoreTokens ()) {
			String token = st.nextToken ().trim ();
			int i = token.indexOf (':');
			if (i < 0)
				throw new Exception ("BeltevoVegetation: missing ':' in " + token + ", expected id:percentage");
			int id = Integer.parseInt (token.substring (0, i).trim ());
			double percentage = Double.parseDouble (token.substring (i + 1).trim ());
			BeltevoVegetationSpecies species = speciesMap.get (id);
			if (species == null)
				throw new Exception ("BeltevoVegetation: unknown vegetation species id: " + id);
			list.add (new BeltevoVegetation (species, percentage));
		}
		if (list.isEmpty ())
			throw new Exception ("BeltevoVegetation: no vegetation in: " + encoded);
		return list;
	}

	@Override
	public Object clone () {
		try {
			return super.clone ();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException (e);	// Cloneable
		}
	}

	/**
	 * Part of the strip name, e.g. "Clover 60%".
	 */
	@Override
	public String toString () {
		return species.getName () + " " + BeltevoDresser.nf1.format (percentage) + "%";
	}

}
