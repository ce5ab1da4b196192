/*
 * Checks that mouse events from the sketch reach shape listeners in the expected order: first for
 * a bare rectangle, then for content inside an offset panel, in panel coordinates. Recorder logs
 * each callback as a string and sums drag deltas, so the tests can assert both on the sequence and
 * on the distance moved.
 */
package aidan.processing.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aidan.processing.TestSketch;
import aidan.processing.panels.PAPanel;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PAShapeMouseTest {

	/** Records each call as "kind id" (and the drag's dx,dy). */
	static class Recorder extends PAShapeAdapter {
		final List<String> calls = new ArrayList<String>();
		/**
		 * Running totals of all the drag deltas received.
		 */
		float dx, dy;

		public void shapeEntered(PAShape shape) { calls.add("entered " + shape.getId()); }
		public void shapeExited(PAShape shape) { calls.add("exited " + shape.getId()); }
		public void shapePressed(PAShape shape) { calls.add("pressed " + shape.getId()); }
		public void shapeReleased(PAShape shape) { calls.add("released " + shape.getId()); }
		public void shapeDragged(PAShape shape, float dx, float dy) {
			calls.add("dragged " + shape.getId());
			this.dx += dx;
			this.dy += dy;
		}
	}

	@Test
	public void shapeGetsEnterPressDragReleaseExitFromTheSketchsMouse() {
		TestSketch sketch = TestSketch.sketch();
		PARectangle rect = new PARectangle(50, 50, 100, 60);
		rect.setId("r");
		Recorder recorder = new Recorder();
		rect.addShapeListener(recorder);
		sketch.shapes.add(rect);

		// Starting outside the rectangle at (20, 20) makes the move to (80, 70) an entry.
		TestSketch.mouse(sketch, MouseEvent.MOUSE_MOVED, 20, 20, MouseEvent.NOBUTTON);
		TestSketch.mouse(sketch, MouseEvent.MOUSE_MOVED, 80, 70, MouseEvent.NOBUTTON);
		// A drag of 20 by 20 pixels. However many dragged calls arrive, their deltas must sum to
		// 20 on each axis.
		TestSketch.drag(sketch, 80, 70, 100, 90, MouseEvent.BUTTON1);
		TestSketch.mouse(sketch, MouseEvent.MOUSE_MOVED, 300, 250, MouseEvent.NOBUTTON);

		assertEquals("entered r", recorder.calls.get(0));
		assertEquals("pressed r", recorder.calls.get(1));
		assertTrue(recorder.calls.contains("dragged r"));
		// Dragged calls may repeat between pressed and released; only the last two calls have
		// fixed positions, release then exit.
		assertEquals("released r", recorder.calls.get(recorder.calls.size() - 2));
		assertEquals("exited r", recorder.calls.get(recorder.calls.size() - 1));
		assertEquals(20, recorder.dx, 0.001);
		assertEquals(20, recorder.dy, 0.001);
	}

	@Test
	public void panelHandsEventsToItsContentInPanelCoordinates() {
		TestSketch sketch = TestSketch.sketch();
		// The panel starts at x 200, so screen x 300 is the middle of the panel.
		PAPanel panel = new PAPanel(200, 0, 200, 200, PAAbstractPanel.COORD_REL_NOSTRETCH);
		PARectangle content = new PARectangle(1000, 1000, 100, 100);
		content.setId("c");
		panel.add(content);
		Recorder recorder = new Recorder();
		// The listener is added to the panel for its content, not to the rectangle itself.
		panel.addContentShapeListener(recorder);
		sketch.shapes.add(panel);
		TestSketch.waitFrames(sketch, 2);

		// The content fills the panel: pixel x 200..400 is coordinate 1000..1100.
		TestSketch.mouse(sketch, MouseEvent.MOUSE_MOVED, 300, 100, MouseEvent.NOBUTTON);
		TestSketch.mouse(sketch, MouseEvent.MOUSE_PRESSED, 300, 100, MouseEvent.BUTTON1);
		TestSketch.mouse(sketch, MouseEvent.MOUSE_RELEASED, 300, 100, MouseEvent.BUTTON1);

		assertEquals("entered c", recorder.calls.get(0));
		assertTrue(recorder.calls.contains("pressed c"));
		assertTrue(recorder.calls.contains("released c"));
		// Screen x 300 is halfway across the panel, so it maps to 1050, midway through 1000..1100.
		assertEquals(1050, panel.transformXToPanelX(300), 1);
	}
}
