/*
 * Tests a legend that draws a histogram of values over a palette's range. Dragging its min, max
 * and divergence markers rewrites the palette, and hovering a bin highlights the linked data
 * panel's shapes whose values fall in that bin's range. A nominal palette colours categories set
 * before it. Each test builds its own TestSketch, adds the legend and drives it with synthetic
 * mouse moves and drags.
 */
package aidan.processing.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aidan.colour.PaletteContinuous.Scaling;
import aidan.colour.PaletteDiverging;
import aidan.colour.PaletteNominal;
import aidan.colour.PaletteSequential;
import aidan.processing.TestSketch;
import aidan.processing.shapes.PAShape;

import java.awt.Color;
import java.awt.event.MouseEvent;

import org.junit.Test;

import processing.core.PApplet;

public class PALegendTest {

	/** A 202 pixel wide legend at y 200 over values 0..100: a value v is at pixel x 1 + 2v. */
	static PALegend legend(TestSketch sketch, aidan.colour.Palette palette) {
		PALegend legend = new PALegend(0, 200, 202, 60, sketch.createFont("SansSerif", 10), PALegend.LegendType.HISTOGRAM);
		double[] values = new double[101];
		for (int i = 0; i <= 100; i++)
			values[i] = i;
		// 101 values 0..100 in 10 bins, so each bin spans 10 units.
		legend.setData(values, 10);
		legend.setPalette(palette);
		sketch.shapes.add(legend);
		TestSketch.waitFrames(sketch, 3);
		return legend;
	}

	@Test
	public void draggingTheMinAndMaxMarkersChangesThePaletteRange() {
		TestSketch sketch = TestSketch.sketch();
		PaletteSequential palette = new PaletteSequential(PaletteSequential.ColourSchemeSeq.BREWER_GREENS_9, 0, 100, Scaling.LIN);
		PALegend legend = legend(sketch, palette);
		assertEquals(10, legend.getNumBins());

		// The markers sit in the bottom strip: min pointing right from x 1, max pointing left to x 201.
		TestSketch.drag(sketch, 4, 255, 44, 255, MouseEvent.BUTTON1);
		// The min follows the pointer to its release point: x 44 maps to (44 - 1) / 2 = 21.5,
		// while the max stays at 100.
		assertEquals(21.5, palette.getMin(), 0.6);
		assertEquals(100, palette.getMax(), 0);
		// Releasing the max marker at x 161 gives (161 - 1) / 2 = 80; the min stays where the
		// first drag left it.
		TestSketch.drag(sketch, 197, 255, 161, 255, MouseEvent.BUTTON1);
		assertEquals(80, palette.getMax(), 0.6);
		assertEquals(21.5, palette.getMin(), 0.6);

	}

	@Test
	public void hoveringABinHighlightsTheDataPanelShapesInItsRange() {
		TestSketch sketch = TestSketch.sketch();
		PaletteSequential palette = new PaletteSequential(PaletteSequential.ColourSchemeSeq.BREWER_GREENS_9, 0, 100, Scaling.LIN);
		PALegend legend = legend(sketch, palette);
		PADataPanel panel = new PADataPanel(0, 0, 200, 100, PADataPanelTest.shapes(100), PADataPanelTest.colours(25, 75),
				new aidan.colour.Palette[] { palette, palette }, "processing.core.PGraphicsJava2D");
		legend.addDataPanelListener(panel);
		legend.setHighlightShapesOnDataPanels(true);

		// Above the bars of this histogram: the faded block behind bin 2.
		TestSketch.mouse(sketch, MouseEvent.MOUSE_MOVED, 50, 210, MouseEvent.NOBUTTON);
		float[] range = legend.getCurRange();
		assertEquals(20, range[0], 0.01);
		assertEquals(30, range[1], 0.01);
		assertEquals(1, panel.getHighlightedShapes().size());
		assertEquals("A", panel.getHighlightedShapes().iterator().next().getId());

		// Every bin's background block, bin 0's "-0" too, is its bin's colour faded.
		for (String bin : new String[] { "0", "2" }) {
			// Bin ids name the coloured blocks, and "-" plus the id names each block's background.
			// The background must equal the block blended with white at alpha 150.
			int full = block(legend, bin).getFillColour();
			assertEquals(PApplet.blendColor(full, sketch.color(255, 150), PApplet.BLEND), block(legend, "-" + bin).getFillColour());
		}
	}

	static PAShape block(PALegend legend, String id) {
		// Searches the legend's colourblocks layer by id and fails with the id when no block
		// matches.
		for (PAShape block : legend.getShapesInView("colourblocks"))
			if (id.equals(block.getId()))
				return block;
		throw new AssertionError(id);
	}

	@Test
	public void categoriesSetBeforeTheirPaletteAreColouredAndHoveredWithHighlightingOn() {
		TestSketch sketch = TestSketch.sketch();
		PALegend legend = new PALegend(0, 200, 202, 60, sketch.createFont("SansSerif", 10), PALegend.LegendType.HISTOGRAM);
		// The data is set before the palette; the test checks that the categories are still
		// coloured once the palette arrives.
		legend.setData(new String[] { "a", "b", "b" });
		legend.setPalette(new PaletteNominal(PaletteNominal.ColourSchemeOrdinal.BREWER_SET1_3, new String[] { "a", "b" }));
		// A data panel with null palettes is enough to act as the listener here.
		legend.addDataPanelListener(new PADataPanel(0, 0, 200, 100, PADataPanelTest.shapes(100), PADataPanelTest.colours(25, 75), null,
				"processing.core.PGraphicsJava2D"));
		legend.setHighlightShapesOnDataPanels(true);
		sketch.shapes.add(legend);
		TestSketch.waitFrames(sketch, 3);
		// The full ARGB value is compared, so the block is expected to be opaque in exactly this
		// colour.
		assertEquals(new Color(55, 126, 184).getRGB(), block(legend, "b").getFillColour());

		// x 150 is in the right half of the 202 pixel legend, where b's bin is expected.
		TestSketch.mouse(sketch, MouseEvent.MOUSE_MOVED, 150, 220, MouseEvent.NOBUTTON);
		assertTrue(legend.isShapeHighlighted(block(legend, "b")));
	}

	@Test
	public void draggingTheDivergenceMarkerMovesThePointAndItsRange() {
		TestSketch sketch = TestSketch.sketch();
		PaletteDiverging palette = new PaletteDiverging(PaletteDiverging.ColourSchemeDiv.BREWER_RD_BU_11, -50, 50, Scaling.LIN);
		// Moving the point of divergence to 50 shifts the whole range with it, so the min goes
		// from -50 to 0.
		palette.setPointOfDivergence(50);
		assertEquals(0, palette.getMin(), 0);
		PALegend legend = legend(sketch, palette);
		assertTrue(legend.isPaletteDiverging());
		// The marker at x 101 (value 50) is dragged 20 pixels to x 121 (value 60). The point moves
		// by 10 and the range shifts with it to 10..110.
		TestSketch.drag(sketch, 101, 256, 121, 256, MouseEvent.BUTTON1);
		assertEquals(60, palette.getPointOfDivergence(), 0.6);
		assertEquals(10, palette.getMin(), 0.6);
		assertEquals(110, palette.getMax(), 0.6);
	}
}
