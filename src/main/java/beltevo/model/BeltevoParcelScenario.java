package beltevo.model;

import beltevo.model.border.BeltevoBorderer;
import beltevo.model.dresser.BeltevoDresser;
import beltevo.model.dresser.BeltevoDresserFactory;
import beltevo.model.line.BeltevoLine;
import beltevo.model.line.BeltevoLiner;
import beltevo.model.position.BeltevoPosition;
import beltevo.model.position.BeltevoPositioner;
import beltevo.model.strip.BeltevoStriper;
import beltevo.model.tree.BeltevoPlanter;
import beltevo.model.tree.BeltevoTree;
import beltevo.model.util.BeltevoEncodingException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jeeb.lib.util.Translator;

/**
 * Represents the ordered dressing scenario for one parcel.
 * It can interpret one line of a dressing scenario file to create the ordered list of dresser to apply.
 * It can apply all its dressers on the parcel.
 *
 */
public class BeltevoParcelScenario implements Serializable {
	private BeltevoModel model;
	private BeltevoScene scene;
	
	/** The parcel id */
	private int parcelId;
	
	/** Dressing elements */
	private List<BeltevoLiner> liners;
	private List<BeltevoPositioner> positioners;
	private List<BeltevoPlanter> planters;
	private List<BeltevoStriper> stripers;
	private List<BeltevoBorderer> borderers;
	
	//--------------------------------------------------------------------------
	// BeltevoParcelScenario
	//--------------------------------------------------------------------------
	/**
	 * Create a new BeltevoParcelScenario to be used manually for a given parcelId
	 */
	public BeltevoParcelScenario(BeltevoModel model, BeltevoScene scene, int parcelId) {
		this.model = model;
		this.scene=scene;
		this.parcelId = parcelId;
		this.liners = new ArrayList<BeltevoLiner>();
		this.positioners = new ArrayList<BeltevoPositioner>();
		this.planters = new ArrayList<BeltevoPlanter>();
		this.stripers = new ArrayList<BeltevoStriper>();
		this.borderers = new ArrayList<BeltevoBorderer>();
	}

	/**
	 * Create a new BeltevoParcelScenario from the given LayoutScenerio: prepare to be dressed
	 */
	public BeltevoParcelScenario(BeltevoModel model, BeltevoScene scene, BeltevoInventoryLoader.LayoutScenerio scenarioLine) throws Exception {
		// -1 is only a placeholder; interpretScenarioLine sets the real id before anything else
		// reads it.
		this(model, scene, -1); // -1: will need interpretScenarioLine to get the parcelId value
		interpretScenarioLine(scenarioLine);
	}
	
	/**
	 * Dress a parcel (apply the dressers - liners, planters, stripers...- on the parcel)
	 */
	public void run() throws Exception {
		BeltevoParcel parcel = getParcel();
		if(parcel == null) throw new Exception("BeltevoParcelScenario, could not find parcel with id: " + parcelId + " in this LayoutScenario: " + toEncodedString());
		
		// Clearing first means running the scenario again rebuilds the layout instead of stacking
		// new lines on old ones.
		parcel.clearParcelLayout();
		
		// Dressers run by category, not in the order their tokens appeared. Liners come first
		// because positioners, planters and stripers work on the inner lines the liners create.
		for(BeltevoLiner liner : liners) {
			liner.execute(parcel);
		}
		
		for(BeltevoPositioner positiner : positioners) {
			positiner.execute (parcel, parcel.getInnerLines ());
		}
		
		for(BeltevoPlanter planter : planters) {
			planter.execute(scene, parcel, parcel.getInnerLines());
		}
		
		for(BeltevoStriper striper : stripers) {
			striper.execute(scene, parcel, parcel.getInnerLines ());
		}
		
		for(BeltevoBorderer borderer : borderers) {
			borderer.execute(parcel);
		}
		
		// Ids are set after every dresser has run. Line and tree ids are consecutive over inner
		// lines then border lines, while position ids restart at 1 on each line. For example, two
		// inner lines of 3 trees and one border line give lines 1–3, and the border trees start at
		// 7.
		resetIds(parcel);
		
	}
	
	/**
	 * Reset the line Ids, the userPositions Ids, and the tree ids in the given parcel
	 */
	public void resetIds(BeltevoParcel parcel) {
		int lineId = 1;
		int positionId = 1;
		int treeId = 1;
		// Manage inner lines
		for(BeltevoLine line : parcel.getInnerLines()) {
			line.setId(lineId++);
			positionId = 1;
			for(BeltevoPosition pos : line.getUserPositions()) {
				pos.setId(positionId++);
			}
			for(BeltevoTree t : line.getTrees()) {
				t.setIdInParcel(treeId++);
			}
		}
		
		// Manage border lines
		for(BeltevoLine line : parcel.getBorderLines()) {
			line.setId(lineId++);
			positionId = 1;
			for(BeltevoPosition pos : line.getUserPositions()) {
				pos.setId(positionId++);
			}
			for(BeltevoTree t : line.getTrees()) {
				t.setIdInParcel(treeId++);
			}
		}
		
	}
	
	/**
	 * Return the parcel for this BeltevoParcelScenario
	 */
	public BeltevoParcel getParcel() {
		return scene.getParcel(this.parcelId);
	}
	
	/**
	 * Build all the dressers from the given LayoutScenerio and add them to the instance list
	 */
	private void interpretScenarioLine(BeltevoInventoryLoader.LayoutScenerio scenarioLine) throws Exception {
		// The id must be set before getParcel, which looks it up in the scene.
		this.parcelId = scenarioLine.parcelId;
		
		BeltevoParcel parcel = getParcel();
		if(parcel == null) 
			throw new Exception("BeltevoParcelScenario, could not find parcel with id: " + parcelId + " in this line: " + scenarioLine);
		
		// Interpret encodedDressers of the line
		String encodedLine = scenarioLine.encodedDressers;
		StringTokenizer st = new StringTokenizer(encodedLine, ";");
		// StringTokenizer skips empty tokens. An empty string, or one holding only ";", gives zero
		// tokens; ";;" between dressers adds nothing.
		if(st.countTokens() == 0) throw new Exception("BeltevoParcelScenario, missing dressers in line, should be separated by ; in this line: " + scenarioLine);

		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			BeltevoDresser dresser;
			// The first token that fails aborts interpretation. Dressers added from earlier tokens
			// stay in the lists.
			try {
				dresser = BeltevoDresserFactory.getDresser(model, token);
				addDresser(dresser);
			}
			catch(BeltevoEncodingException e) {
				throw e;
			}
			catch(Exception e) {
				throw e;
			}
			
		}
		
	}
	
	public int getParcelId () {return parcelId;}


	//--------------------------------------------------------------------------
	// Management of dresser list
	//--------------------------------------------------------------------------
	public void addDresser(BeltevoDresser dresser) {
		// A dresser matching no category is only printed, not kept.
		if(dresser instanceof BeltevoLiner) liners.add((BeltevoLiner) dresser);
		else if(dresser instanceof BeltevoPositioner) positioners.add((BeltevoPositioner) dresser);
		else if(dresser instanceof BeltevoPlanter) planters.add((BeltevoPlanter) dresser);
		else if(dresser instanceof BeltevoStriper) stripers.add((BeltevoStriper) dresser);
		else if(dresser instanceof BeltevoBorderer) borderers.add((BeltevoBorderer) dresser);
		else System.out.println("BeltevoParcelScenario, could not add this object: " + dresser);
	}
	
	public void removeDresser (BeltevoDresser dresser) {
		// The dresser is removed from whichever list holds it. The other calls find nothing.
		liners.remove (dresser);
		positioners.remove (dresser);
		planters.remove (dresser);
		stripers.remove (dresser);
		borderers.remove (dresser);
	}
	
	/**
	 * These return the live lists, so changes made through them affect run.
	 */
	public List<BeltevoLiner> getLiners() {
		return liners;
	}
	public List<BeltevoPositioner> getPositioners() {
		return positioners;
	}
	public List<BeltevoPlanter> getPlanters() {
		return planters;
	}
	public List<BeltevoStriper> getStripers() {
		return stripers;
	}
	public List<BeltevoBorderer> getBorderers() {
		return borderers;
	}
	/**
	 * Same category order as run uses.
	 */
	public List<BeltevoDresser> getAllDressers () {
		List<BeltevoDresser> dressers = new ArrayList<BeltevoDresser> ();
		dressers.addAll (liners);
		dressers.addAll (positioners);
		dressers.addAll (planters);
		dressers.addAll (stripers);
		dressers.addAll (borderers);
		return dressers;
	}
	
	//--------------------------------------------------------------------------
	// write encoded String (the scenario line of this parcel)
	//
	//
	public String toEncodedString() {
		// Writes "layoutScenario", TAB, the parcel id, TAB, then each dresser's toString followed
		// by ";". The trailing ";" yields no extra token when read back.
		String TAB = "\t";
		
		StringBuffer b = new StringBuffer("layoutScenario");
		b.append(TAB);
		b.append(parcelId);
		b.append(TAB);
		
		// Write each category one after the other for more convenience and easier reading
		for(BeltevoLiner liner : liners) {
			b.append(liner.toString());
			b.append(";");
		}
		for(BeltevoPositioner positiner : positioners) {
			b.append(positiner.toString());
			b.append(";");
		}
		for(BeltevoPlanter planter : planters) {
			b.append(planter.toString());
			b.append(";");
		}
		for(BeltevoStriper striper : stripers) {
			b.append(striper.toString());
			b.append(";");
		}
		for(BeltevoBorderer borderer : borderers) {
			b.append(borderer.toString());
			b.append(";");
		}
		
		
		return b.toString();
	}

	/**	Used for debugging...
	*/
	public String toString() {
		return Translator.swap("BeltevoParcelScenario.scenarioForParcel") + " " + parcelId;
	}
	
	public BeltevoModel getModel() {
		return model;
	}

	public BeltevoScene getScene() {
		return scene;
	}
	
	
}
