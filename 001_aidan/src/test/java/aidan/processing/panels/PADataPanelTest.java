/*
 * Exercises a data panel that colours shapes from per-level attribute values and palettes, drawn
 * live in a TestSketch. The static fixtures build two-level arrays whose index is the level. setUp
 * makes fresh copies and palettes for each test, and show() adds a panel and waits for it to draw.
 * Level and data changes run on the sketch's thread through sketch.call. Tests then poll
 * inTransition frame by frame before reading fill colours, shapes in view or recorded labels.
 */
package aidan.processing.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import aidan.colour.Palette;
import aidan.colour.PaletteContinuous.Scaling;
import aidan.colour.PaletteDiverging;
import aidan.colour.PaletteSequential;
import aidan.processing.TestSketch;
import aidan.processing.datastructures.PAAttribData;
import aidan.processing.datastructures.PAShapeData;
import aidan.processing.shapes.PALabeller;
import aidan.processing.shapes.PAPolygon;
import aidan.processing.shapes.PAPolygonMorph;
import aidan.processing.shapes.PARectangle;
import aidan.processing.shapes.PARectangleMorph;
import aidan.processing.shapes.PAShape;
import aidan.processing.shapes.PATransition;
import aidan.processing.shapes.PATransition.TransitionType;
import aidan.processing.shapes.PATransitionEasing;
import aidan.processing.shapes.PATransitionEasing.EaseType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class PADataPanelTest {

	/**
	 * Rebuilt by setUp before each test; each array holds one entry per level, two here, and the
	 * tests read them by the same level index.
	 */
	TestSketch sketch;
	PAShapeData[] shapes;
	PAAttribData[] colours;
	Palette[] palettes;

	/** Level 0: A and B side by side; level 1: A;x, A;y and B;z inside them. */
	static PAShapeData[] shapes(float widthOfA) {
		// The array index is the level. widthOfA sizes A and splits it between its two children:
		// with 100, A;x covers 0..50 and A;y 50..100. B stays at x 100 whatever the width.
		PAShapeData[] shapes = { new PAShapeData(), new PAShapeData() };
		put(shapes[0], "A", 0, 0, widthOfA, 100);
		put(shapes[0], "B", 100, 0, 100, 100);
		put(shapes[1], "A;x", 0, 0, widthOfA / 2, 100);
		put(shapes[1], "A;y", widthOfA / 2, 0, widthOfA / 2, 100);
		put(shapes[1], "B;z", 100, 0, 100, 100);
		return shapes;
	}

	static void put(PAShapeData data, String id, float x, float y, float w, float h) {
		// The id is set on the rectangle as well as used as the key, because tests look shapes up
		// by getId().
		PARectangle rect = new PARectangle(x, y, w, h);
		rect.setId(id);
		data.put(id, rect);
	}

	static PAAttribData[] colours(double a, double b) {
		// A and A;x get a; B, A;y and B;z get b. So colours(0, 10) puts A at the low end and B at
		// the high end of each level, and colours(10, 0) swaps them.
		PAAttribData[] colours = { new PAAttribData(), new PAAttribData() };
		colours[0].put("A", a);
		colours[0].put("B", b);
		colours[1].put("A;x", a);
		colours[1].put("A;y", b);
		colours[1].put("B;z", b);
		return colours;
	}

	@Before
	public void setUp() {
		sketch = TestSketch.sketch();
		shapes = shapes(100);
		colours = colours(0, 10);
		// One palette per level, generated from that level's attribute values.
		palettes = PADataPanel.generateSeqPalettesLocallyMinMax(PaletteSequential.ColourSchemeSeq.BREWER_REDS_9, Scaling.LIN, colours);
	}

	PADataPanel show() {
		PADataPanel panel = new PADataPanel(0, 0, 200, 100, shapes, colours, palettes, "processing.core.PGraphicsJava2D");
		sketch.shapes.add(panel);
		// Three frames let the panel draw, so fill colours are set before a test reads them.
		TestSketch.waitFrames(sketch, 3);
		return panel;
	}

	static int rgb(Color colour) {
		// Drops the alpha byte so that palette colours compare with fills whatever their
		// transparency; alpha is checked on its own in the first test.
		return colour.getRGB() & 0xffffff;
	}

	void awaitEndOfTransition(PADataPanel panel) {
		// Polls one frame at a time while the panel is in transition, then waits two more frames
		// so the final state has been drawn.
		while (panel.inTransition())
			TestSketch.waitFrames(sketch, 1);
		TestSketch.waitFrames(sketch, 2);
	}

	@Test
	public void coloursItsShapesFromAttributeDataAndPalettesByLevel() throws Exception {
		PADataPanel panel = show();
		assertEquals(0, panel.getCurLevel());
		assertEquals(2, panel.getAllShapes().size());
		PAShape a = shapes[0].get("A"), b = shapes[0].get("B");
		// A holds 0 and B holds 10, the two ends of level 0's data, so each should carry the
		// matching palette colour.
		assertEquals(rgb(palettes[0].getColour(0.0)), a.getFillColour() & 0xffffff);
		assertEquals(rgb(palettes[0].getColour(10.0)), b.getFillColour() & 0xffffff);
		// The unsigned shift leaves only the alpha byte, 0..255, which is expected to be 200 for
		// shapes drawn by the panel.
		assertEquals(200, b.getFillColour() >>> 24);
		// Checks that the two ends differ, so swapped fills would not pass unnoticed.
		assertFalse(rgb(palettes[0].getColour(0.0)) == rgb(palettes[0].getColour(10.0)));

		sketch.call(() -> {
			// Runs on the sketch's thread; the default transition is then awaited before the level
			// is checked.
			panel.changeLevel(1);
			return null;
		});
		awaitEndOfTransition(panel);
		assertEquals(1, panel.getCurLevel());
		assertEquals(3, panel.getAllShapes().size());
		// A;y holds 10 at level 1, so it takes the top of that level's palette.
		assertEquals(rgb(palettes[1].getColour(10.0)), shapes[1].get("A;y").getFillColour() & 0xffffff);
		// The data has only two levels, so asking for level 5 leaves the current level at 1.
		panel.changeLevel(5);
		assertEquals(1, panel.getCurLevel());
	}

	@Test
	public void labelsEachLevelUpToTheCurrentOneWithItsLabeller() throws Exception {
		PADataPanel panel = show();
		final List<String> labelled = new ArrayList<String>();
		// One labeller per level; each records the text and display type it is asked to draw. The
		// list is guarded by a lock because drawing runs on the sketch's thread.
		for (int level = 0; level < 2; level++) {
			panel.setLabeller(level, new PALabeller(sketch.createFont("SansSerif", 12)) {
				public void drawLabel(String text, PAShape poly, float zoomLevel, float shapeBorderWidth, LabelDisplayType type) {
					synchronized (labelled) {
						labelled.add(text + " " + type);
					}
					super.drawLabel(text, poly, zoomLevel, shapeBorderWidth, type);
				}
			});
		}
		List<String> labels = labelsDrawnNext(labelled);
		// At level 0 the parents are labelled and the children are not. A child such as A;x is
		// expected to appear under the text x.
		assertTrue(labels.toString(), labels.contains("A DONT_FADE_HIZ"));
		assertFalse(labels.toString(), labels.contains("x DONT_FADE_HIZ"));

		sketch.call(() -> {
			panel.changeLevel(1, TransitionType.INSTANT);
			return null;
		});
		awaitEndOfTransition(panel);
		// After an instant change to level 1, the current level's labels keep DONT_FADE_HIZ and
		// the parent A switches to ZOOM_DEPENDENT.
		labels = labelsDrawnNext(labelled);
		assertTrue(labels.toString(), labels.contains("x DONT_FADE_HIZ"));
		assertTrue(labels.toString(), labels.contains("A ZOOM_DEPENDENT"));

		// Highlighting level 0 is expected to draw its labels in full colour and the deeper
		// level's labels faded.
		panel.highLightLevel(0);
		labels = labelsDrawnNext(labelled);
		assertTrue(labels.toString(), labels.contains("A FULL_COLOUR"));
		assertTrue(labels.toString(), labels.contains("x FADED_COLOUR"));
	}

	/** The labels drawn over the next frames. */
	List<String> labelsDrawnNext(List<String> labelled) {
		// The first two frames let an earlier change take effect before the list is cleared. The
		// list then holds only labels drawn during the next two frames, and a copy is returned
		// under the lock.
		TestSketch.waitFrames(sketch, 2);
		synchronized (labelled) {
			labelled.clear();
		}
		TestSketch.waitFrames(sketch, 2);
		synchronized (labelled) {
			return new ArrayList<String>(labelled);
		}
	}

	@Test
	public void morphsPolygonsOutlineByOutline() throws Exception {
		PAShapeData[] triangle = { new PAShapeData() };
		// The triangle covers half of the 100 by 100 square: 5000 unit cells against 10000.
		triangle[0].put("p", new PAPolygon(new float[] { 0, 100, 0 }, new float[] { 0, 0, 100 }));
		PAShapeData[] square = { new PAShapeData() };
		square[0].put("p", new PAPolygon(new float[] { 0, 100, 100, 0 }, new float[] { 0, 0, 100, 100 }));
		for (PAShapeData data : new PAShapeData[] { triangle[0], square[0] })
			data.get("p").setId("p");
		// Null attribute data and palettes: the panel is given shapes only.
		PADataPanel panel = new PADataPanel(0, 0, 200, 200, triangle, null, null, "processing.core.PGraphicsJava2D");
		sketch.shapes.add(panel);
		TestSketch.waitFrames(sketch, 2);
		PATransition transition = new PATransition(10, TransitionType.MORPH);
		transition.setNewShapeData(square);
		sketch.call(() -> {
			panel.changeData(transition);
			return null;
		});
		TestSketch.waitFrames(sketch, 3);
		// The shape and the stage are read in one call on the sketch's thread, so both come from
		// the same frame.
		float[] stageAndArea = sketch.call(() -> {
			PAShape p = panel.getAllShapes().get(0);
			assertTrue(p instanceof PAPolygonMorph);
			// Counts the unit cells whose centres fall inside the shape, as a pixel-grid estimate
			// of its area.
			int area = 0;
			for (int x = 0; x < 100; x++)
				for (int y = 0; y < 100; y++)
					if (p.getShape().contains(x + 0.5, y + 0.5))
						area++;
			return new float[] { transition.stage(), area };
		});
		// Between the triangle's area and the square's, in step with the transition.
		assertTrue(stageAndArea[0] > 0 && stageAndArea[0] < 1);
		// The area should grow linearly with the stage. For example, at stage 0.4 the expected
		// area is 5000 + 2000 = 7000, give or take 800 cells.
		assertEquals(5000 + 5000 * stageAndArea[0], stageAndArea[1], 800);
		awaitEndOfTransition(panel);
		// Once the morph is done, the panel holds the new data's own polygon object, not the morph
		// shape.
		assertSame(square[0].get("p"), panel.getAllShapes().get(0));
	}

	@Test
	public void morphsEachShapeToItsNewGeometryAndColour() throws Exception {
		PADataPanel panel = show();
		// The new data halves A's width to 50 and swaps the values, so A should end up with the
		// palette colour for 10.
		PAShapeData[] newShapes = shapes(50);
		PAAttribData[] newColours = colours(10, 0);
		// CUBIC_IN easing: the stage should be the cube of the linear step fraction.
		PATransition transition = new PATransitionEasing(20, TransitionType.MORPH, EaseType.CUBIC_IN);
		transition.setNewShapeData(newShapes);
		transition.setNewColourData(newColours);
		sketch.call(() -> {
			panel.changeData(transition);
			return null;
		});
		// Between two frames, A's width is the eased blend of 100 and 50.
		float[] widthAndStage = null;
		// Samples until the stage has left 0, so the reading is taken mid-transition.
		while (widthAndStage == null || widthAndStage[1] == 0)
			widthAndStage = sketch.call(() -> {
				PAShape a = panel.getAllShapes().stream().filter(s -> s.getId().equals("A")).findFirst().get();
				assertTrue(a instanceof PARectangleMorph);
				return new float[] { a.getWidth(), transition.stage() };
			});
		// For example, step 10 of 20 gives linear 0.5, stage 0.125 and width 100 - 50 × 0.125 =
		// 93.75. curStep is read after the call, hence the 0.06 tolerance on the stage.
		float linear = transition.curStep() / 20f;
		assertEquals(linear * linear * linear, widthAndStage[1], 0.06);
		assertEquals(100 - 50 * widthAndStage[1], widthAndStage[0], 0.5);

		awaitEndOfTransition(panel);
		// After the morph, the panel shows the new data's rectangle itself, at its new width and
		// colour.
		assertTrue(panel.getAllShapes().contains(newShapes[0].get("A")));
		assertEquals(50, newShapes[0].get("A").getWidth(), 0.001);
		assertEquals(rgb(palettes[0].getColour(10.0)), newShapes[0].get("A").getFillColour() & 0xffffff);
	}

	@Test
	public void aMorphToNewPalettesAloneBlendsTheColours() throws Exception {
		PADataPanel panel = show();
		// The same data with blue palettes; only the palettes change, while shapes and values
		// stay.
		Palette[] blues = PADataPanel.generateSeqPalettesLocallyMinMax(PaletteSequential.ColourSchemeSeq.BREWER_BLUES_9, Scaling.LIN, colours);
		PATransition transition = new PATransition(20, TransitionType.MORPH);
		transition.setNewPalettes(blues);
		sketch.call(() -> {
			panel.changeData(transition);
			return null;
		});
		float[] stageAndRed = null;
		// Samples until the stage reaches 0.3, so the blend is well under way.
		while (stageAndRed == null || stageAndRed[0] < 0.3)
			stageAndRed = sketch.call(() -> new float[] { transition.stage(), (shapes[0].get("B").getFillColour() >> 16) & 0xff });
		Color from = palettes[0].getColour(10.0), to = blues[0].getColour(10.0);
		// Red should move linearly from the old palette's colour for 10 to the new one's, within 2
		// levels. For example, going from 200 to 50, stage 0.4 gives 200 - 150 × 0.4 = 140.
		assertEquals(from.getRed() + (to.getRed() - from.getRed()) * stageAndRed[0], stageAndRed[1], 2);
	}

	@Test
	public void percentilePalettesReachTheLastValueAndSkipEmptyLevels() {
		// Level 0 holds 0 and 10, and level 1 holds no values.
		PAAttribData[] data = { colours(0, 10)[0], new PAAttribData() };
		// Percentiles 0 to 100 span the whole data, so the max reaches the last value, 10, and the
		// empty level gets a null palette.
		Palette[] sequential = PADataPanel.generateSeqPalettesLocallyMinMaxPercentiles(PaletteSequential.ColourSchemeSeq.BREWER_REDS_9, Scaling.LIN, data, 0, 100);
		assertEquals(10, ((PaletteSequential) sequential[0]).getMax(), 0);
		assertEquals(null, sequential[1]);
		Palette[] diverging = PADataPanel.generateDivPalettesLocallyMinMaxPercentiles(PaletteDiverging.ColourSchemeDiv.BREWER_RD_BU_11, Scaling.LIN, data, 0, 100);
		// For data 0..10, the diverging palette's min is expected at -10, not 0.
		assertEquals(-10, ((PaletteDiverging) diverging[0]).getMin(), 0);
		assertEquals(null, diverging[1]);
	}

	@Test
	public void fadesAndInstantlyChangesToNewData() throws Exception {
		PADataPanel panel = show();
		// A five-frame fade to swapped values. inTransition is checked straight after the call,
		// before any frame can end the fade.
		PATransition fade = new PATransition(5, TransitionType.FADE);
		fade.setNewColourData(colours(10, 0));
		sketch.call(() -> {
			panel.changeData(fade);
			return null;
		});
		assertTrue(panel.inTransition());
		awaitEndOfTransition(panel);
		// The palettes are unchanged, so A, now valued 10, gets the top of level 0's palette.
		assertEquals(rgb(palettes[0].getColour(10.0)), shapes[0].get("A").getFillColour() & 0xffffff);

		PAShapeData[] newShapes = shapes(60);
		// A zero-length INSTANT change with setNewDepth(1) is expected to be complete as soon as
		// changeData returns, and to be at level 1 already.
		PATransition instant = new PATransition(0, TransitionType.INSTANT);
		instant.setNewShapeData(newShapes);
		instant.setNewDepth(1);
		sketch.call(() -> {
			panel.changeData(instant);
			return null;
		});
		assertFalse(panel.inTransition());
		assertEquals(1, panel.getCurLevel());
		// The panel uses the new data's shape objects themselves.
		assertSame(newShapes[1].get("A;x"), panel.getAllShapes().stream().filter(s -> s.getId().equals("A;x")).findFirst().get());

		// A fade with a new depth and no new shapes changes level, back to 0 too.
		PATransition fadeBack = new PATransition(5, TransitionType.FADE);
		fadeBack.setNewDepth(0);
		sketch.call(() -> {
			panel.changeData(fadeBack);
			return null;
		});
		awaitEndOfTransition(panel);
		assertEquals(0, panel.getCurLevel());
	}
}
