/*
 * Tests small widgets in a live TestSketch. A vertical slider's marker is dragged and its value
 * clamped, a text filter is fed key events, a vertical axis places a point by value, and a city
 * bar lays out its logo and text and changes its text colour under the mouse.
 */
package aidan.processing.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aidan.processing.TestSketch;
import aidan.processing.shapes.PAShape;
import aidan.processing.shapes.PAVerticalAxis;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class WidgetsTest {

	@Test
	public void sliderMarkerFollowsADragAndGivesItsValue() {
		TestSketch sketch = TestSketch.sketch();
		PAVerticalSlider slider = new PAVerticalSlider(300, 0, 100, 0, 10);
		sketch.shapes.add(slider);
		slider.setValue(5);
		TestSketch.waitFrames(sketch, 2);
		// The 5 pixel marker's centre runs from 2.5 (value 10) to 97.5 (value 0).
		TestSketch.drag(sketch, 305, 50, 305, 69, MouseEvent.BUTTON1);
		// Releasing at y 69 gives 10 - (69 - 2.5) / 95 × 10 = 10 - 7 = 3.0.
		assertEquals(10 - (69 - 2.5f) / 95 * 10, slider.getValue(), 0.15);
		// A value above the slider's maximum is clamped to 10.
		slider.setValue(20);
		assertEquals(10, slider.getValue(), 0);
	}

	@Test
	public void textFilterAddsTypedCharactersAndRemovesOneOnBackspace() throws Exception {
		TestSketch sketch = TestSketch.sketch();
		PATextFilter filter = new PATextFilter(0, 0, 200, 60, "Filter:", sketch.createFont("SansSerif", 12));
		sketch.shapes.add(filter);
		String text = null;
		// After each key, addChar is read on the sketch's thread. Tab adds nothing and backspace
		// removes c, leaving "ab".
		for (char c : "ab\tc\b".toCharArray()) {
			TestSketch.key(sketch, c);
			text = sketch.call(() -> filter.addChar());
		}
		assertEquals("ab", text);
		// Home, like the other coded keys, adds nothing.
		sketch.dispatchEvent(new KeyEvent(sketch, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED));
		TestSketch.waitFrames(sketch, 2);
		assertEquals("ab", sketch.call(() -> filter.addChar()));
		filter.clearText();
		// Backspace on empty text leaves it empty.
		TestSketch.key(sketch, '\b');
		assertEquals("", sketch.call(() -> filter.addChar()));
	}

	@Test
	public void verticalAxisPlotsAddedValuesAlongItsHeight() {
		TestSketch sketch = TestSketch.sketch();
		// Range 0..100 over a height of 200: the value 25 maps to y 50, and the point is centred
		// on the 20 pixel width at x 10.
		PAVerticalAxis axis = new PAVerticalAxis(0, 0, 20, 200, 0, 100);
		sketch.shapes.add(axis);
		axis.addValue("quarter", 25);
		TestSketch.waitFrames(sketch, 3);
		PAShape point = axis.getAllShapes().get(0);
		assertEquals("quarter", point.getId());
		assertEquals(50, point.getShape().getBounds2D().getCenterY(), 0.01);
		assertEquals(10, point.getShape().getBounds2D().getCenterX(), 0.01);
	}

	@Test
	public void cityBarShowsItsLogoAndLinkTextAndLightsUpUnderTheMouse() {
		TestSketch sketch = TestSketch.sketch();
		PACityBar bar = new PACityBar("example.org", "https://example.org/");
		sketch.shapes.add(bar);
		TestSketch.waitFrames(sketch, 2);
		// The bar places itself at y 268, with a logo 32 pixels wide and text colour 150 at rest.
		assertEquals(268, bar.getY(), 0);
		assertEquals(32, bar.logo.width);
		assertEquals(150, bar.textColour);
		// The text colour drops to 80 while the pointer is over the bar at y 280, and returns to
		// 150 once it moves away.
		TestSketch.mouse(sketch, MouseEvent.MOUSE_MOVED, 200, 280, MouseEvent.NOBUTTON);
		assertEquals(80, bar.textColour);
		TestSketch.mouse(sketch, MouseEvent.MOUSE_MOVED, 200, 100, MouseEvent.NOBUTTON);
		assertEquals(150, bar.textColour);
		assertTrue(bar.f.getSize() == 12);
	}
}
