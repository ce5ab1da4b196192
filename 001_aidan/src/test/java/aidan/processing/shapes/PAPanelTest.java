/*
 * Tests the zoomable panel. Wheel zoom, drag pan, resetZoom and zoomTo are checked against a
 * spatial index over a 10 by 10 grid. Layer visibility, the shapes-in-view list, an off-screen
 * content buffer, highlighting and PDF capture are checked by reading sketch pixels. pixel() and
 * round() reduce each channel to 0 or 255, so edge blending does not break exact colour
 * comparisons.
 */
package aidan.processing.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aidan.processing.TestSketch;
import aidan.processing.datastructures.PASpatialIndex;
import aidan.processing.panels.PAPanel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class PAPanelTest {

	/** A 200 pixel panel over a 10 by 10 grid of 80 unit squares, 100 units apart: 5 units a pixel. */
	static PAPanel grid(TestSketch sketch, List<PAShape> squares) {
		PAPanel panel = new PAPanel(0, 0, 200, 200, PAAbstractPanel.COORD_REL_NOSTRETCH);
		panel.setZoomPannable(true);
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++) {
				// Squares start at 0, 100, …, 900 and reach 980. The id "i,j" lets tests ask
				// whether a given grid cell is in view.
				PARectangle square = new PARectangle(i * 100, j * 100, 80, 80);
				square.setId(i + "," + j);
				squares.add(square);
				panel.add(square, "grid");
			}
		sketch.shapes.add(panel);
		TestSketch.waitFrames(sketch, 2);
		return panel;
	}

	static boolean inView(Collection<PAShape> shapes, String id) {
		for (PAShape shape : shapes)
			if (shape.getId().equals(id))
				return true;
		return false;
	}

	@Test
	public void zoomPanResetAndZoomToChangeTheShapesInView() {
		TestSketch sketch = TestSketch.sketch();
		List<PAShape> squares = new ArrayList<PAShape>();
		PAPanel panel = grid(sketch, squares);
		// The index answers getShapesInView from the panel's current view, so later zooms and pans
		// show up in its results.
		PASpatialIndex index = new PASpatialIndex(panel, 10);
		index.buildSpatialIndex(squares);
		assertEquals(100, index.getShapesInView().size());
		// The point (450, 450) lies in square 4,4 (400..480) and in no other.
		assertEquals(1, index.getShapesFromSpatialIndex(450, 450).size());

		// Wheel in at the centre: the corners leave the view.
		sketch.dispatchEvent(new MouseWheelEvent(sketch, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 100, 100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
		TestSketch.mouse(sketch, MouseEvent.MOUSE_MOVED, 100, 101, MouseEvent.NOBUTTON);
		Rectangle2D view = panel.getCoordAreaInView();
		assertTrue(view.getWidth() < 980);
		Collection<PAShape> zoomed = index.getShapesInView();
		assertTrue(zoomed.size() < 100);
		assertTrue(inView(zoomed, "4,4"));
		assertFalse(inView(zoomed, "0,0"));
		// The panel's own layer list and the index should agree to within half the count.
		assertEquals(panel.getShapesInView("grid").size(), zoomed.size(), zoomed.size() / 2);

		// A left drag to the right moves the view left by the drag.
		float unitsPerPixel = panel.transformXToPanelX(1) - panel.transformXToPanelX(0);
		assertFalse(inView(index.getShapesInView(), "0,4"));
		// A 100 pixel drag to the right should lower the view's x by 100 pixels' worth of units,
		// within ten pixels' worth, bringing column 0 back into view.
		TestSketch.drag(sketch, 50, 100, 150, 100, MouseEvent.BUTTON1);
		TestSketch.mouse(sketch, MouseEvent.MOUSE_MOVED, 150, 101, MouseEvent.NOBUTTON);
		assertEquals(view.getX() - 100 * unitsPerPixel, panel.getCoordAreaInView().getX(), unitsPerPixel * 10);
		assertTrue(inView(index.getShapesInView(), "0,4"));

		panel.resetZoom();
		// resetZoom brings the zoom level back to 1 and all 100 squares back into view.
		assertEquals(1, panel.getZoomLevel(), 0.001);
		assertEquals(100, index.getShapesInView().size());

		panel.zoomTo(new Rectangle2D.Float(0, 0, 190, 190));
		TestSketch.waitFrames(sketch, 2);
		// Two frames pass before the view is read. It should start near 0 and span about 190
		// units, so square 1,1 is in view and 5,5 is not.
		view = panel.getCoordAreaInView();
		assertEquals(0, view.getX(), 10);
		assertEquals(190, view.getWidth(), 20);
		assertTrue(inView(index.getShapesInView(), "1,1"));
		assertFalse(inView(index.getShapesInView(), "5,5"));
	}

	@Test
	public void layersHighlightsBuffersAndPdfCaptureDrawWhatIsAsked() throws Exception {
		TestSketch sketch = TestSketch.sketch();
		PAPanel panel = new PAPanel(0, 0, 200, 200, PAAbstractPanel.COORD_REL_NOSTRETCH);
		PARectangle red = new PARectangle(0, 0, 100, 100);
		red.setFillColour(sketch.color(255, 0, 0));
		red.setBorderWidth(0);
		PARectangle blue = new PARectangle(100, 100, 100, 100);
		blue.setFillColour(sketch.color(0, 0, 255));
		blue.setBorderWidth(0);
		panel.add(red, "a");
		panel.add(blue, "b");
		sketch.shapes.add(panel);
		TestSketch.waitFrames(sketch, 2);
		assertEquals(0xff0000, pixel(sketch, 50, 50));
		assertEquals(0x0000ff, pixel(sketch, 150, 150));

		// With layer b hidden, white shows where blue was. getAllShapes leaves hidden layers out
		// unless it is passed true.
		panel.setLayerVisibility("b", false);
		panel.flagToRedraw();
		TestSketch.waitFrames(sketch, 2);
		assertEquals(0xffffff, pixel(sketch, 150, 150));
		assertEquals(1, panel.getAllShapes().size());
		assertEquals(2, panel.getAllShapes(true).size());
		// The shapes in view follow shapes added and removed after they were listed.
		assertEquals(1, panel.getShapesInView().size());
		panel.remove(red, "a");
		TestSketch.waitFrames(sketch, 2);
		assertEquals(0, panel.getShapesInView().size());
		panel.add(red, "a");
		TestSketch.waitFrames(sketch, 2);
		assertEquals(1, panel.getShapesInView().size());
		// clear empties the layer straight away, with no frame in between.
		panel.clear("a");
		assertEquals(0, panel.getShapesInView().size());
		panel.add(red, "a");

		// With the content buffer on, both the screen and the panel's image show red at (50, 50).
		panel.setUseBufferForContentFlag(true);
		panel.flagToRedraw();
		TestSketch.waitFrames(sketch, 2);
		assertEquals(0xff0000, pixel(sketch, 50, 50));
		assertEquals(0xff0000, round(panel.getImage().get(50, 50)));

		// A 6 pixel green border on the highlighted red square is expected to cover pixel 99, just
		// inside its right edge at 100.
		panel.setHighlightedShapeBorderColour(sketch.color(0, 255, 0));
		panel.setHighlightedShapeBorderWidth(6);
		panel.addShapeToHighlight(red);
		panel.flagToRedraw();
		TestSketch.waitFrames(sketch, 2);
		assertTrue(panel.isShapeHighlighted(red));
		assertEquals(0x00ff00, pixel(sketch, 99, 50));

		// The temp file is deleted first, so its existence afterwards shows that the capture wrote
		// it. The first four bytes must be the PDF header.
		File pdf = File.createTempFile("capture", ".pdf");
		pdf.deleteOnExit();
		pdf.delete();
		panel.capturePDF(pdf.getPath());
		TestSketch.waitFrames(sketch, 3);
		assertTrue(pdf.exists());
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
	}

	/** The colour at a pixel, each channel rounded to 0 or 255 against blending. */
	static int pixel(TestSketch sketch, int x, int y) throws Exception {
		return round(sketch.call(() -> sketch.get(x, y)));
	}

	static int round(int colour) {
		// Each channel from 0..127 becomes 0 and from 128..255 becomes 255; for example, 0x80107f
		// becomes 0xff0000. Bits above 24, the alpha, are dropped.
		int rounded = 0;
		for (int shift = 0; shift < 24; shift += 8)
			rounded |= (((colour >> shift) & 0xff) >= 128 ? 0xff : 0) << shift;
		return rounded;
	}
}
