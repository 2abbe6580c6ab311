package beltevo.model;

import alvivia.kernel.GModel;
import alvivia.kernel.GScene;
import alvivia.kernel.InitialParameters;
import alvivia.kernel.Step;

import java.util.Random;

import jeeb.lib.util.TicketDispenser;

/**
 * The beltevo model: agroforestry parcels dressed with tree lines, hedges and strips, whose trees
 * grow year after year.
 */
public class BeltevoModel extends GModel {

	/** A fixed seed for the model's random generator (planters, tree bunches, borderers). */
	public static final long SEED = 1;

	private BeltevoInitialParameters settings;
	private Random random;
	private TicketDispenser treeIdDispenser;

	public BeltevoModel () {
		super ();
		settings = new BeltevoInitialParameters ();
		random = new Random (SEED);
		treeIdDispenser = new TicketDispenser ();
	}

	/** The settings of this model, always the same object. */
	public BeltevoInitialParameters getSettings () {return settings;}

	/** The one random generator of this model. */
	public Random getRandom () {return random;}

	/** Gives the tree ids, unique in the model. */
	public TicketDispenser getTreeIdDispenser () {return treeIdDispenser;}

	/**
	 * The root scene: the initial scene of the settings (built now if it was not yet), dated
	 * simulationStartingDate. ip is this model's settings.
	 */
	@Override
	public GScene initializeModel (InitialParameters ip) throws Exception {
		if (settings.getInitScene () == null) settings.buildInitScene (this);
		GScene scene = settings.getInitScene ();
		scene.setDate (settings.simulationStartingDate);
		return scene;
	}

	/**
	 * Evolves the scene of step by years one-year steps: each year a copy of the previous scene,
	 * one year older, where every parcel runs its dynamics (mortality, thinning, growth). Returns
	 * the last step.
	 */
	@Override
	public Step processEvolution (Step step, int years) throws Exception {
		Step current = step;
		for (int i = 0; i < years; i++) {
			BeltevoScene scene = (BeltevoScene) current.getScene ();
			BeltevoScene newScene = scene.getEvolutionBase ();
			newScene.setDate (scene.getDate () + 1);
			for (BeltevoParcel parcel : newScene.getParcels ()) {
				parcel.processDynamics ();
			}
			current = current.getProject ().addStep (current, newScene);
		}
		return current;
	}

}
