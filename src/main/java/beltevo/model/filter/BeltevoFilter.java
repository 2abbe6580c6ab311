/*
 * Selects trees from a scene through optional filters for parcel, species, line (by label or by
 * id) and position, each paired with an activation flag. getSelectedTrees gathers the active,
 * non-null filters into a FilterManager, applies them to the trees of every parcel's inner lines
 * and keeps the result in selectedTrees. Each filter setter also switches its flag on, and the
 * line label and line id modes are kept opposite by their setters. The caption methods build the
 * short configuration label from the active filters' keys, and update hands the scene to every
 * filter already present.
 */
package beltevo.model.filter;

import alvivia.extension.dataextractorconfiguration.DESpecificProperty;

import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;
import beltevo.model.line.BeltevoLine;
import beltevo.model.tree.BeltevoTree;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Translator;

/**
 * Tree filter combining optional parcel, species, line (by label or by id)
 * and position filters.
 */
public class BeltevoFilter extends DESpecificProperty {

	/**
	 * getSelectedTrees also overwrites this reference, so getScene returns whichever scene was
	 * passed last.
	 */
	private BeltevoScene scene; // ref set by update(BeltevoScene) to access some infos
	
	private boolean parcelFilterActivated;
	private ParcelFilter parcelFilter;
	private boolean speciesFilterActivated;
	private SpeciesFilter speciesFilter;
	private boolean lineFilteringActivated;
	/**
	 * Both modes start false, so until a mode setter runs neither line filter is applied, even
	 * when lineFilteringActivated is true.
	 */
	private boolean lineLabelFilterMode;
	private LineLabelFilter lineLabelFilter;
	private boolean lineIdFilterMode;
	private LineIdFilter lineIdFilter;
	private boolean positionFilterActivated;
	private PositionFilter positionFilter;
	
	/**
	 * Trees selected by the last call to getSelectedTrees()
	 */
	protected List<BeltevoTree> selectedTrees;
	
	
	/**
	 * DESpecificProperty.
	 */
	public AmapDialog getConfigurationDialog (Window parent) {
		return new BeltevoFilterDialog (parent, this);
	}

	/**
	 * DESpecificProperty.
	 */
	public String getShortConfigurationLabel () {
		// Each caption is empty or ends with a space, so trim only removes the outer blanks. With
		// only species "A" active the label is "A" followed by four spaces, which trim reduces to
		// "A".
		String label = getSpeciesCaption()+" "+getParcelCaption()+" "+getLineCaption()+" "+getPositionCaption();
		return label.trim ();
	}
	

	/**
	 * Set up scene and other infos on filter objects.
	 */
	public void update (BeltevoScene scene) {
		this.scene = scene;
		// Only filters already set receive the scene; a filter set after this call gets it only at
		// the next update.
		if (parcelFilter!=null) parcelFilter.update (scene);
		if (speciesFilter!=null) speciesFilter.update (scene);
		if (lineLabelFilter!=null) lineLabelFilter.update (scene);		
		if (lineIdFilter!=null) lineIdFilter.update (scene);		
		if (positionFilter!=null) positionFilter.update (scene);		
	}


	/**
	 * Returns the list of scene's trees after filter is applied 
	 */
	public List<BeltevoTree> getSelectedTrees (BeltevoScene scene) {
		this.scene = scene;
		List<Filter> filters = new ArrayList<Filter> ();
		if (parcelFilterActivated && parcelFilter!=null) {
			filters.add (parcelFilter);
		}
		if (speciesFilterActivated && speciesFilter!=null) {
			filters.add (speciesFilter);
		}
		// The mode setters keep the two modes opposite, so at most one of the two line filters is
		// added here.
		if (lineFilteringActivated && lineLabelFilterMode && lineLabelFilter!=null) {
			filters.add (lineLabelFilter);
		}
		if (lineFilteringActivated && lineIdFilterMode && lineIdFilter!=null) {
			filters.add (lineIdFilter);
		}
		if (positionFilterActivated && positionFilter!=null) {
			filters.add (positionFilter);
		}
		FilterManager filterMan = new FilterManager (filters);
		// The result replaces any earlier selection stored in selectedTrees.
		selectedTrees = filterMan.filterTrees (new ArrayList<BeltevoTree> (BeltevoFilter.getInnerTrees (scene)));
		return selectedTrees;
	}


	/**
	 * Returns the trees of the inner lines of all the scene's parcels.
	 */
	static public List<BeltevoTree> getInnerTrees (BeltevoScene scene) {
		// Only trees of inner lines are collected, in parcel, then line, then tree order; trees of
		// other lines never reach the filters.
		List<BeltevoTree> innerTrees = new ArrayList<BeltevoTree> ();
		for (BeltevoParcel p : scene.getParcels()) {
			for (BeltevoLine l : p.getInnerLines()) {
				for (BeltevoTree t : l.getTrees()) {
					innerTrees.add (t);
				}
			}
		}
		return innerTrees;
	}
	

	
	
	public String getParcelCaption () {
		StringBuffer b = new StringBuffer ();
		if (isParcelFilterActivated () && parcelFilter!=null) {
			for (String s : parcelFilter.getParcelKeys ()) {
				b.append (s);
				b.append (" ");
			}
		}
		return b.toString ();
	}

	
	public String getSpeciesCaption () {
		StringBuffer b = new StringBuffer ();
		if (isSpeciesFilterActivated () && speciesFilter!=null) {
			for (String s : speciesFilter.getSpeciesKeys ()) {
				b.append (s);
				b.append (" ");
			}
		}
		return b.toString ();
	}
	

	public String getLineCaption () {
		StringBuffer b1 = new StringBuffer ();
		if (isLineFilteringActivated () && isLineLabelFilterMode () && lineLabelFilter!=null) {
			for (String s : lineLabelFilter.getLineLabels ()) {
				b1.append (s);
				b1.append (" ");
			}			
		}
		if (b1.length () > 0) {
			// The translated prefix is added only when at least one label was appended. Labels
			// "L1" and "L2" give the prefix, " : ", then "L1 L2 ".
			b1.insert (0, Translator.swap ("BeltevoFilter.lineLabels") + " : ");
		}
		
		StringBuffer b2 = new StringBuffer ();
		if (isLineFilteringActivated () && isLineIdFilterMode () && lineIdFilter!=null) {
			for (String s : lineIdFilter.getLineIds ()) {
				b2.append (s);
				b2.append (" ");
			}			
		}
		if (b2.length () > 0) {
			b2.insert (0, Translator.swap ("BeltevoFilter.lineIds") + " : ");
		}
		
		// Because the modes are exclusive, at most one of b1 and b2 holds text.
		return ""+b1+b2;
	}
	
	
	public String getPositionCaption () {
		StringBuffer b = new StringBuffer ();
		if (isPositionFilterActivated () && positionFilter!=null) {
			for (String s : positionFilter.getPositionLabels ()) {
				b.append (s);
				b.append (" ");
			}
		}		
		if (b.length () > 0) {
			// As with line captions, the translated prefix appears only when at least one position
			// label was appended.
			b.insert (0, Translator.swap ("BeltevoFilter.positionLabels") + " : ");
		}
		return b.toString ();
	}
	
	
	/**
	 * Clearing a flag keeps the filter object, so setting the flag again restores the same filter.
	 */
	public void setParcelFilterActivated (boolean parcelFilterActivated) {this.parcelFilterActivated = parcelFilterActivated;}
	public void setParcelFilter (ParcelFilter parcelFilter) {this.parcelFilter = parcelFilter; parcelFilterActivated = true;}

	public void setSpeciesFilterActivated (boolean speciesFilterActivated) {this.speciesFilterActivated = speciesFilterActivated;}
	public void setSpeciesFilter (SpeciesFilter speciesFilter) {this.speciesFilter = speciesFilter; speciesFilterActivated = true;}
	
	public void setLineFilteringActivated (boolean lineFilteringActivated) {this.lineFilteringActivated = lineFilteringActivated;}
	
	/**
	 * Passing false here switches to id mode, since the id mode always takes the opposite value.
	 */
	public void setLineLabelFilterMode (boolean lineLabelFilterMode) {this.lineLabelFilterMode = lineLabelFilterMode;lineIdFilterMode = !lineLabelFilterMode;}
	public void setLineLabelFilter (LineLabelFilter lineLabelFilter) {this.lineLabelFilter = lineLabelFilter;
		// Setting a label filter also enables line filtering and selects label mode, which turns
		// id mode off.
		lineFilteringActivated = true;setLineLabelFilterMode (true);} // modes are exclusive
	
	public void setLineIdFilterMode (boolean lineIdFilterMode) {this.lineIdFilterMode = lineIdFilterMode;lineLabelFilterMode= !lineIdFilterMode;}
	public void setLineIdFilter (LineIdFilter lineIdFilter) {this.lineIdFilter = lineIdFilter;
		// Setting an id filter likewise enables line filtering and turns label mode off.
		lineFilteringActivated = true;setLineIdFilterMode (true);} // modes are exclusive
		
	public void setPositionFilterActivated (boolean positionFilterActivated) {this.positionFilterActivated = positionFilterActivated;}
	public void setPositionFilter (PositionFilter positionFilter) {this.positionFilter = positionFilter; positionFilterActivated = true;}

	
	public ParcelFilter getParcelFilter () {return parcelFilter;}
	public SpeciesFilter getSpeciesFilter () {return speciesFilter;}
	public LineLabelFilter getLineLabelFilter () {return lineLabelFilter;}
	public LineIdFilter getLineIdFilter () {return lineIdFilter;}
	public PositionFilter getPositionFilter () {return positionFilter;}
	
	public boolean isParcelFilterActivated () {return parcelFilterActivated;}
	public boolean isSpeciesFilterActivated () {return speciesFilterActivated;}
	public boolean isLineFilteringActivated () {return lineFilteringActivated;}
	public boolean isLineLabelFilterMode () {return lineLabelFilterMode;}
	public boolean isLineIdFilterMode () {return lineIdFilterMode;}
	public boolean isPositionFilterActivated () {return positionFilterActivated;}
	
	public BeltevoScene getScene () {return scene;}
	
	
	
	static {
		// Registers the label bundle when the class loads, so the Translator.swap keys used in the
		// captions can be resolved.
		Translator.addBundle ("beltevo.model.filter.Labels");
	}
	
	
}
