package beltevo.model;

import alvivia.kernel.GScene;
import alvivia.kernel.InitialParameters;

import beltevo.model.strip.vegetation.BeltevoVegetationSpecies;
import beltevo.model.tree.BeltevoTreeSpecies;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings of a beltevo simulation: the three input files and the starting date, the species
 * read from the files and the initial scene.
 * <pre>
 * Tree species file, one species a line, TAB-separated ('#' starts a comment line):
 *   id name latinName frenchName variety varietyType r,g,b growthModulator heightMax_m loggingGirth_mm
 *   girthSlopeMean girthSlopeSD girth5Alpha girth5Beta girth5SD height5a height5b height10a height10b
 *   ("-" for no variety or variety type)
 * Vegetation species file: id name r,g,b
 * </pre>
 * The inventory file is described in BeltevoInventoryLoader.
 */
public class BeltevoInitialParameters implements InitialParameters {

	public String treeSpeciesFileName;
	public String vegetationSpeciesFileName;
	public String inventoryFileName;
	public int simulationStartingDate;

	private Map<Integer, BeltevoTreeSpecies> treeSpeciesMap = new LinkedHashMap<Integer, BeltevoTreeSpecies> ();
	private BeltevoTreeSpecies speciesSpecimen;
	private Map<Integer, BeltevoVegetationSpecies> vegetationSpeciesMap = new LinkedHashMap<Integer, BeltevoVegetationSpecies> ();
	private BeltevoInventoryLoader inventoryLoader;
	private BeltevoPlan plan;
	private BeltevoScene initScene;

	/**
	 * Reads the tree species file; the first species becomes the specimen used by the prototypes.
	 */
	public void loadTreeSpecies () throws Exception {
		Map<Integer, BeltevoTreeSpecies> map = new LinkedHashMap<Integer, BeltevoTreeSpecies> ();
		List<String> lines = readLines (treeSpeciesFileName);
		for (int i = 0; i < lines.size (); i++) {
			String[] f = BeltevoInventoryLoader.fields (lines.get (i));
			if (f == null) continue;
			try {
				if (f.length != 19) throw new Exception ("19 TAB-separated fields expected, found " + f.length);
				double[] v = new double[12];
				for (int k = 0; k < 12; k++) v[k] = Double.parseDouble (f[7 + k]);
				BeltevoTreeSpecies sp = new BeltevoTreeSpecies (Integer.parseInt (f[0]), f[1], f[2], f[3],
						f[4].equals ("-") ? "" : f[4], f[5].equals ("-") ? "" : f[5], parseColor (f[6]),
						v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11]);
				if (map.put (sp.getId (), sp) != null) throw new Exception ("species id " + sp.getId () + " is already used");
			} catch (Exception e) {
				throw lineError (treeSpeciesFileName, i, lines.get (i), e);
			}
		}
		if (map.isEmpty ()) throw new Exception ("BeltevoInitialParameters: no tree species in " + treeSpeciesFileName);
		treeSpeciesMap = map;
		speciesSpecimen = map.values ().iterator ().next ();
		BeltevoTreeSpecies.setSpecimen (speciesSpecimen);
	}

	public void loadVegetationSpecies () throws Exception {
		Map<Integer, BeltevoVegetationSpecies> map = new LinkedHashMap<Integer, BeltevoVegetationSpecies> ();
		List<String> lines = readLines (vegetationSpeciesFileName);
		for (int i = 0; i < lines.size (); i++) {
			String[] f = BeltevoInventoryLoader.fields (lines.get (i));
			if (f == null) continue;
			try {
				if (f.length != 3) throw new Exception ("3 TAB-separated fields expected, found " + f.length);
				BeltevoVegetationSpecies sp = new BeltevoVegetationSpecies (Integer.parseInt (f[0]), f[1], parseColor (f[2]));
				if (map.put (sp.getId (), sp) != null) throw new Exception ("species id " + sp.getId () + " is already used");
			} catch (Exception e) {
				throw lineError (vegetationSpeciesFileName, i, lines.get (i), e);
			}
		}
		if (map.isEmpty ()) throw new Exception ("BeltevoInitialParameters: no vegetation species in " + vegetationSpeciesFileName);
		vegetationSpeciesMap = map;
	}

	/**
	 * Reads the inventory file (parcels, soils, layoutScenario lines); the dressers are decoded by
	 * buildInitScene.
	 */
	public void loadInventoryFile (BeltevoModel model) throws Exception {
		BeltevoInventoryLoader loader = new BeltevoInventoryLoader (inventoryFileName);
		loader.load ();
		inventoryLoader = loader;
	}

	/**
	 * Loads the three files, then runs the layout scenario of each parcel on a new scene dated
	 * simulationStartingDate, which becomes the initial scene.
	 */
	public void buildInitScene (BeltevoModel model) throws Exception {
		loadTreeSpecies ();
		loadVegetationSpecies ();
		loadInventoryFile (model);

		BeltevoScene scene = inventoryLoader.getScene ();
		scene.setDate (simulationStartingDate);
		BeltevoPlan plan = new BeltevoPlan ();
		for (BeltevoInventoryLoader.LayoutScenerio ls : inventoryLoader.getLayoutScenerios ()) {
			plan.addScenario (new BeltevoParcelScenario (model, scene, ls));
		}
		plan.execute (scene);
		this.plan = plan;
		this.initScene = scene;
	}

	@Override
	public GScene getInitScene () {return initScene;}

	/** The scenarios run on the initial scene, one per parcel with a layoutScenario line. */
	public List<BeltevoParcelScenario> getScenarios () {
		return plan == null ? new ArrayList<BeltevoParcelScenario> () : plan.getScenarios ();
	}

	/** null if unknown */
	public BeltevoTreeSpecies getTreeSpecies (int id) {return treeSpeciesMap.get (id);}
	public Map<Integer, BeltevoTreeSpecies> getTreeSpeciesMap () {return treeSpeciesMap;}
	public BeltevoTreeSpecies getSpeciesSpecimen () {return speciesSpecimen;}
	public Map<Integer, BeltevoVegetationSpecies> getVegetationSpeciesMap () {return vegetationSpeciesMap;}

	private static List<String> readLines (String fileName) throws Exception {
		if (fileName == null) throw new Exception ("BeltevoInitialParameters: missing file name");
		return Files.readAllLines (new File (fileName).toPath (), StandardCharsets.UTF_8);
	}

	/** "r,g,b", each in 0..255 */
	private static Color parseColor (String s) throws Exception {
		String[] c = s.split (",");
		if (c.length != 3) throw new Exception ("a colour is expected as r,g,b, found: " + s);
		return new Color (Integer.parseInt (c[0].trim ()), Integer.parseInt (c[1].trim ()), Integer.parseInt (c[2].trim ()));
	}

	private static Exception lineError (String fileName, int i, String line, Exception e) {
		return new Exception ("BeltevoInitialParameters: " + fileName + ", line " + (i + 1) + ": "
				+ e.getMessage () + ", in: " + line, e);
	}

}
