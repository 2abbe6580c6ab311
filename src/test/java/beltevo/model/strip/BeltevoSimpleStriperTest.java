/*
 * Builds the striper's and the borderer's config panels without showing them, and drives them the
 * way the scenario editor does. Editor collects the panels and makes each of them write its fields
 * whenever one reports a change. The find and striperPanel helpers walk the Swing tree depth-first
 * to reach a button or the striper's panel. The tests then compare the dressers' encodings,
 * stripers and vegetations, and check how a strip without vegetations is named and cloned.
 */
package beltevo.model.strip;

import static org.junit.jupiter.api.Assertions.*;

import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoSceneBuildTest;
import beltevo.model.border.BeltevoSimpleBorderer;
import beltevo.model.dresser.BeltevoConfigPanel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.dresser.BeltevoDresserConfigPanel;
import beltevo.model.dresser.BeltevoRemovedConfigPanel;
import beltevo.model.line.BeltevoLine;
import beltevo.model.strip.vegetation.BeltevoVegetationSelector;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Vertex3d;

import javax.swing.AbstractButton;

import jeeb.lib.util.Translator;

import org.junit.jupiter.api.Test;

/**
 * The striper's config panel, headless: a vegetation row added at 0 %, then removed; a striper
 * panel of a borderer removed; a strip with no vegetations.
 */
class BeltevoSimpleStriperTest {

	/** As the scenario editor does: every panel writes its fields on a change */
	static class Editor implements BeltevoConfigPanelListener {
		/**
		 * Filled through addConfigPanel as the config panels are built.
		 */
		List<BeltevoConfigPanel> panels = new ArrayList<BeltevoConfigPanel> ();
		public void addConfigPanel (BeltevoConfigPanel p) {panels.add (p);}
		public void userChangedField (BeltevoConfigPanel p) {
			try {
				// Every collected panel writes its fields, not only the one that changed; any
				// exception becomes a test failure.
				for (BeltevoConfigPanel cp : panels) cp.updateAllFields ();
			} catch (Exception e) {
				fail (e);
			}
		}
	}

	/**
	 * Depth-first search: returns c itself if it is of the given type and its text matches (a null
	 * text matches any), otherwise the first match among the children in order, or null.
	 */
	static AbstractButton find (Component c, Class<?> type, String text) {
		if (type.isInstance (c) && (text == null || text.equals (((AbstractButton) c).getText ()))) return (AbstractButton) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents ()) {
				AbstractButton b = find (child, type, text);
				if (b != null) return b;
			}
		return null;
	}

	/** The config panel of the striper within c */
	static BeltevoDresserConfigPanel striperPanel (Component c) {
		// A dresser panel is recognised by its dresser being a BeltevoStriper.
		if (c instanceof BeltevoDresserConfigPanel && ((BeltevoDresserConfigPanel) c).getDresser () instanceof BeltevoStriper)
			return (BeltevoDresserConfigPanel) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents ()) {
				BeltevoDresserConfigPanel p = striperPanel (child);
				if (p != null) return p;
			}
		return null;
	}

	@Test
	void aStriperWithoutItsLineLabelFieldUpdatesItsOtherFields () throws Exception {
		BeltevoModel m = BeltevoSceneBuildTest.newModel ("data/beltevo/inventory.txt");
		BeltevoSimpleStriper striper = new BeltevoSimpleStriper ().getPrototype (m);
		// With the line label field disabled, updateAllFields must still write the other fields.
		striper.setLineLabelEnabled (false);
		striper.getConfigPanel (null, new Editor ()).updateAllFields ();
		// Equal encodings mean that writing the fields left every other setting at the prototype's
		// value.
		assertEquals (new BeltevoSimpleStriper ().getPrototype (m).encode (), striper.encode ());
	}

	@Test
	void aStriperRemovedFromAnOpenedBordererIsNoLongerWrittenBack () throws Exception {
		BeltevoModel m = BeltevoSceneBuildTest.newModel ("data/beltevo/inventory.txt");
		// The borderer is decoded from its encoded form, with one striper between
		// begin-of-stripers and end-of-stripers.
		BeltevoSimpleBorderer borderer = new BeltevoSimpleBorderer (m, "BeltevoSimpleBorderer([1 3],0,true,30,2,2,false,DoublePattern(6),0,"
				+ "BeltevoTreeBunch(3:-:seedling:-:1:BELTEVO_CATEGORY_NOT_DEFINED:0.4:0.8), begin-of-stripers BeltevoSimpleStriper(-,1.5,1.5,1,4:100) end-of-stripers)");
		BeltevoDresserConfigPanel panel = striperPanel (borderer.getConfigPanel (null, new Editor ()));
		// What the panel's remove button tells its listeners
		panel.tellSomethingHappened (new BeltevoRemovedConfigPanel (panel));
		// Once it has been told of the removal, the borderer holds no striper, so none is encoded
		// with it.
		assertTrue (borderer.getStripers ().isEmpty ());
	}

	@Test
	void aStripWithoutVegetationsHasANameNoColourAndItsOwnSectionsWhenCloned () throws Exception {
		// A two-point line with a null first argument; the last argument null gives the strip no
		// vegetations.
		BeltevoStrip strip = new BeltevoStrip (new BeltevoLine (null, List.of (new Vertex3d (0, 0, 0), new Vertex3d (1, 1, 0)), "l"),
				2, 2, 5, null);
		// Without vegetations, the name comes from the translated key.
		assertEquals (Translator.swap ("BeltevoStrip.strip"), strip.getName ());
		assertNull (strip.getColor ());
		BeltevoStrip copy = strip.clone ();
		// The clone holds its own sections rather than sharing them.
		assertNotSame (strip.getStripSections ().get (0), copy.getStripSections ().get (0));
		// The copied section's strip field points back at the clone.
		assertSame (copy, copy.getStripSections ().get (0).strip);
	}

	@Test
	void addVegetationAddsARowThatRemoveTakesAway () throws Exception {
		BeltevoSimpleStriper striper = new BeltevoSimpleStriper ().getPrototype (BeltevoSceneBuildTest.newModel ("data/beltevo/inventory.txt"));
		// The button is found by its translated text.
		find (striper.getConfigPanel (null, new Editor ()), AbstractButton.class,
				Translator.swap ("BeltevoSimpleStriper.addVegetation")).doClick ();
		// The prototype holds one vegetation, and the new row is added at 0 %.
		assertEquals (2, striper.getVegetations ().size ());
		assertEquals (0, striper.getVegetations ().get (1).getPercentage ());

		// The rebuilt panel has a remove button on the added row
		find (striper.getConfigPanel (null, new Editor ()), BeltevoVegetationSelector.RemoveButton.class, null).doClick ();
		assertEquals (1, striper.getVegetations ().size ());
		// The remaining vegetation keeps its 100 %.
		assertEquals (100, striper.getVegetations ().get (0).getPercentage ());
	}

}
