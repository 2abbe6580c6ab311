package alvivia.lib.regeneration.vegetationlayer;

import static org.junit.jupiter.api.Assertions.*;

import alvivia.lib.regeneration.RGCell;
import alvivia.lib.regeneration.sapling.RGSorbusDomestica;

import org.junit.jupiter.api.Test;

/**
 * In this package a test can set a layer's transmittance (in %), as a light step would.
 */
class RegenerationTest {

	RGCell newCell = new RGCell(7, Double.NaN);

	static <L extends RGVegetationLayer> L layer(L layer, double transmittance, RGCell cell) {
		layer.transmittance = transmittance;
		layer.setCell(cell);
		return layer;
	}

	/** Grows the layer one step into copy and checks the layer itself is left as it was. */
	RGVegetationLayer grow(RGVegetationLayer layer, RGVegetationLayer copy) throws Exception {
		double height = layer.getHeight_m();
		RGVegetationLayer grown = layer.understoreyGrowth(copy, newCell);
		assertSame(copy, grown);
		assertEquals(height, layer.getHeight_m());
		return grown;
	}

	@Test
	void eachVegetationLayerGrowsOneStepIntoACopyAndASaplingGrows() throws Exception {
		RGCell cell = new RGCell(7, Double.NaN);
		// Plot incident energy 1000 MJ, cell energy 500 MJ: transmittance 50 %
		RGCallune callune = layer(new RGCallune(1000, 500, 1), 50, cell);
		assertEquals(0.635, callune.getHeight_m(), 1e-3);
		RGVegetationLayer grown = grow(callune, new RGCallune(callune.getHeight_m(), callune.cover));
		assertEquals(0.743, grown.getHeight_m(), 1e-3); // capped at the maximum height for 50 %

		RGFern fern = layer(new RGFern(1000, 500, 1), 50, cell);
		assertTrue(grow(fern, new RGFern(fern.getHeight_m(), fern.cover)).getHeight_m() > 0);
		RGMolinie molinie = layer(new RGMolinie(1000, 500, 1), 50, cell);
		assertTrue(grow(molinie, new RGMolinie(molinie.getHeight_m(), molinie.cover)).getHeight_m() > 0);

		// Reference 50 cm and 50 % cover at transmittance 50 %: 64.9 cm, cover 68.9 capped at 64.7
		RGKermes kermes = layer(new RGKermes(0.5, 50), 50, cell);
		grown = grow(kermes, new RGKermes(0.5, 50));
		assertEquals(0.649, grown.getHeight_m(), 1e-3);
		assertEquals(64.7, grown.cover, 0.1);
		assertEquals(0.269 * grown.cover, grown.LAI, 1e-9);
		// Full light on a cover already at its cap, exp(4.84 - 0.335) ≈ 90.5: capped again
		kermes = layer(new RGKermes(0.5, 50), 100, cell);
		grown = grow(kermes, new RGKermes(0.5, Math.exp(4.84 - 0.335)));
		assertEquals(Math.exp(4.84 - 0.335), grown.cover, 1e-9);

		RGRubusFructicosus rubus = layer(new RGRubusFructicosus(0.5, 50), 50, cell);
		grown = grow(rubus, new RGRubusFructicosus(0.5, 50));
		assertTrue(grown.getHeight_m() > 0 && grown.getHeight_m() <= 1.5);
		// The cover falls below 1 %, where the layer intercepts no light
		assertTrue(grown.cover < 1);
		assertEquals(0, grown.LAI);

		// Sapling of 100 cm and 10 mm, WSI 1, transmittance 0.5: +25.4 cm and +5.98 mm
		RGSorbusDomestica sorbus = new RGSorbusDomestica(1, "Sorbus domestica", 3, 10, 100, 0, 0);
		sorbus.grow(1, 0.5);
		assertEquals(125.4, sorbus.getHeight_cm(), 0.1);
		assertEquals(15.98, sorbus.getDbh_mm(), 0.01);
		assertEquals(4, sorbus.getAge());
	}

	@Test
	void kermesAndRubusRejectATransmittanceOutsideZeroToHundred() {
		RGCell cell = new RGCell(7, Double.NaN);
		for (double t : new double[] {-1, 100.5}) {
			RGKermes kermes = layer(new RGKermes(0.5, 50), t, cell);
			Exception e = assertThrows(Exception.class, () -> grow(kermes, new RGKermes(0.5, 50)));
			assertTrue(e.getMessage().contains("Kermes in cell #7"), e.getMessage());
			RGRubusFructicosus rubus = layer(new RGRubusFructicosus(0.5, 50), t, cell);
			e = assertThrows(Exception.class, () -> grow(rubus, new RGRubusFructicosus(0.5, 50)));
			assertTrue(e.getMessage().contains("should be in [0,100]"), e.getMessage());
		}
	}

	@Test
	void theUnderstoreyIndexOfTheLayersCellScalesItsHeightIncrement() throws Exception {
		double free = grow(layer(new RGCallune(0.3, 50), 50, new RGCell(1, Double.NaN)), new RGCallune(0.3, 50)).getHeight_m();
		double half = grow(layer(new RGCallune(0.3, 50), 50, new RGCell(2, 0.5)), new RGCallune(0.3, 50)).getHeight_m();
		assertEquals((free - 0.3) / 2, half - 0.3, 1e-9);
	}
}
