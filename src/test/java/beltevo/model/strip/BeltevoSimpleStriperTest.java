package beltevo.model.strip;

import static org.junit.jupiter.api.Assertions.*;

import beltevo.model.BeltevoSceneBuildTest;
import beltevo.model.dresser.BeltevoConfigPanel;
import beltevo.model.dresser.BeltevoConfigPanelListener;
import beltevo.model.strip.vegetation.BeltevoVegetationSelector;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import jeeb.lib.util.Translator;

import org.junit.jupiter.api.Test;

/**
 * The striper's config panel, headless: a vegetation row added at 0 %, then removed.
 */
class BeltevoSimpleStriperTest {

	/** As the scenario editor does: every panel writes its fields on a change */
	static class Editor implements BeltevoConfigPanelListener {
		List<BeltevoConfigPanel> panels = new ArrayList<BeltevoConfigPanel> ();
		public void addConfigPanel (BeltevoConfigPanel p) {panels.add (p);}
		public void userChangedField (BeltevoConfigPanel p) {
			try {
				for (BeltevoConfigPanel cp : panels) cp.updateAllFields ();
			} catch (Exception e) {
				fail (e);
			}
		}
	}

	static AbstractButton find (Component c, Class<?> type, String text) {
		if (type.isInstance (c) && (text == null || text.equals (((AbstractButton) c).getText ()))) return (AbstractButton) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents ()) {
				AbstractButton b = find (child, type, text);
				if (b != null) return b;
			}
		return null;
	}

	@Test
	void addVegetationAddsARowThatRemoveTakesAway () throws Exception {
		BeltevoSimpleStriper striper = new BeltevoSimpleStriper ().getPrototype (BeltevoSceneBuildTest.newModel ("data/beltevo/inventory.txt"));
		find (striper.getConfigPanel (null, new Editor ()), AbstractButton.class,
				Translator.swap ("BeltevoSimpleStriper.addVegetation")).doClick ();
		assertEquals (2, striper.getVegetations ().size ());
		assertEquals (0, striper.getVegetations ().get (1).getPercentage ());

		// The rebuilt panel has a remove button on the added row
		find (striper.getConfigPanel (null, new Editor ()), BeltevoVegetationSelector.RemoveButton.class, null).doClick ();
		assertEquals (1, striper.getVegetations ().size ());
		assertEquals (100, striper.getVegetations ().get (0).getPercentage ());
	}

}
