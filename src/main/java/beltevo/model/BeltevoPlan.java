package beltevo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Business container class for the dressing layout operation of an BeltevoScene
 *
 */
public class BeltevoPlan implements Serializable {

	// One scenario per parcelId
	private Map<Integer, BeltevoParcelScenario> scenarioMap;

	public BeltevoPlan() {
		// A TreeMap, so execute runs the scenarios in ascending parcel id.
		this.scenarioMap = new TreeMap<Integer, BeltevoParcelScenario>();
	}

	public BeltevoPlan(Map<Integer, BeltevoParcelScenario> scenarioMap) {
		// The given map is kept as is, not copied, and its own iteration order is used.
		this.scenarioMap = scenarioMap;
	}


	/**
	 * Clear the parcels of the given scene and run all layout scenarios
	 */
	public void execute(BeltevoScene scene) throws Exception {
		// Clear all parcels (layout and trees)
		for(BeltevoParcel parcel : scene.getParcels()) 
			parcel.clearParcelLayout();  
		
		// Run the dressing scenarios
		for(BeltevoParcelScenario sc : scenarioMap.values()) {
			sc.run();
		}
	}

	public boolean containsScenario(BeltevoParcel parcel) {
		return containsScenario(parcel.getId());
	}

	public boolean containsScenario(int parcelId) {
		return this.scenarioMap.containsKey(parcelId);
	}

	public void addScenario(BeltevoParcelScenario scenario) {
		// One scenario per parcel id: adding a second one for the same id replaces the first.
		this.scenarioMap.put(scenario.getParcelId(), scenario);
	}

	public void removeScenario(BeltevoParcelScenario scenario) {
		this.scenarioMap.remove(scenario.getParcelId());
	}

	public List<BeltevoParcelScenario> getScenarios() {
		return new ArrayList<BeltevoParcelScenario>(this.scenarioMap.values());
	}

	public Map<Integer, BeltevoParcelScenario> getScenarioMap() {
		// A copy, so changes to the returned map do not reach this plan.
		return new TreeMap(scenarioMap);
	}
	
}
