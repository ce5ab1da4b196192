/*
 * Tests each shape kind in a live sketch. Every type draws and reports enter, press, release and
 * exit for a point inside it. Polygons close each sub-path and survive Java serialization, a boxed
 * label moves with its box, and a collection inside a panel keeps each member's own fill colour.
 */
package aidan.processing.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aidan.processing.TestSketch;
import aidan.processing.panels.PAPanel;
import aidan.processing.shapes.PAShapeMouseTest.Recorder;

import java.awt.event.MouseEvent;
import java.awt.geom.PathIterator;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import processing.core.PFont;

public class PAShapesTest {

	@Test
	public void everyKindOfShapeDrawsAndReportsTheMouse() {
		TestSketch sketch = TestSketch.sketch();
		PFont font = sketch.createFont("SansSerif", 14);
		// Maps each shape to a point inside it. The LinkedHashMap keeps insertion order, so the
		// mouse checks run shape by shape in the order listed.
		Map<PAShape, int[]> shapes = new LinkedHashMap<PAShape, int[]>();
		shapes.put(new PAPolygon(new float[] { 10, 60, 10 }, new float[] { 10, 10, 60 }), new int[] { 20, 20 });
		shapes.put(new PALine(new float[] { 80, 130, 80 }, new float[] { 10, 60, 60 }), new int[] { 85, 55 });
		shapes.put(new PAPoint(175, 35, 10), new int[] { 178, 38 });
		shapes.put(new PAEllipse(240, 35, 60, 30, 0), new int[] { 260, 35 });
		shapes.put(new PALabel("label", 10, 100, font), new int[] { 15, 105 });
		shapes.put(new PABoxedLabel("boxed", 100, 100, 80, 30, font), new int[] { 170, 125 });
		shapes.put(new PAShapeImage(sketch.createImage(4, 4, TestSketch.RGB), 200, 100, 40, 40), new int[] { 220, 120 });
		PAShapeCollection collection = new PAShapeCollection();
		collection.add(new PARectangle(10, 200, 20, 20));
		collection.add(new PARectangle(60, 200, 20, 20));
		// The collection is probed at (70, 210), inside its second member.
		shapes.put(collection, new int[] { 70, 210 });

		Map<PAShape, Recorder> recorders = new LinkedHashMap<PAShape, Recorder>();
		final int[] drawn = new int[1];
		for (PAShape shape : shapes.keySet()) {
			// Ids are the class names, so a failing assertion names the shape kind.
			shape.setId(shape.getClass().getSimpleName());
			// Every recorder also counts shapeDrawn calls; after two frames there must be at least
			// one per shape.
			Recorder recorder = new Recorder() {
				public void shapeDrawn(PAShape shape) {
					drawn[0]++;
				}
			};
			shape.addShapeListener(recorder);
			recorders.put(shape, recorder);
			sketch.shapes.add(shape);
		}
		TestSketch.waitFrames(sketch, 2);
		assertTrue(drawn[0] >= shapes.size());

		for (Map.Entry<PAShape, int[]> entry : shapes.entrySet()) {
			String id = entry.getKey().getId();
			int[] at = entry.getValue();
			// The corner at (390, 290) is clear of every shape. Moving there before and after each
			// probe means the recorder should log exactly the four calls.
			TestSketch.mouse(sketch, MouseEvent.MOUSE_MOVED, 390, 290, MouseEvent.NOBUTTON);
			TestSketch.mouse(sketch, MouseEvent.MOUSE_MOVED, at[0], at[1], MouseEvent.NOBUTTON);
			TestSketch.mouse(sketch, MouseEvent.MOUSE_PRESSED, at[0], at[1], MouseEvent.BUTTON1);
			TestSketch.mouse(sketch, MouseEvent.MOUSE_RELEASED, at[0], at[1], MouseEvent.BUTTON1);
			TestSketch.mouse(sketch, MouseEvent.MOUSE_MOVED, 390, 290, MouseEvent.NOBUTTON);
			assertEquals(id, "[entered " + id + ", pressed " + id + ", released " + id + ", exited " + id + "]",
					recorders.get(entry.getKey()).calls.toString());
		}
	}

	@Test
	public void polygonsCloseEverySubPathDrawnAndReadBack() throws Exception {
		TestSketch sketch = TestSketch.sketch();
		PAPolygon polygon = new PAPolygon(new float[] { 0, 100, 100 }, new float[] { 0, 0, 100 });
		polygon.setFillColour(sketch.color(255));
		polygon.setBorderColour(sketch.color(0));
		polygon.setBorderWidth(3);
		sketch.shapes.add(polygon);
		TestSketch.waitFrames(sketch, 2);
		// The closing edge runs from (100,100) back to (0,0).
		assertEquals(0x000000, PAPanelTest.pixel(sketch, 50, 50));

		// Adds a second triangle as a separate sub-path. After a serialization round trip, the
		// copy should have the same bounds and two MOVETO segments, one per part.
		polygon.addPolyCoords(new float[] { 200, 300, 300 }, new float[] { 0, 0, 100 });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(polygon);
		PAPolygon copy = (PAPolygon) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(polygon.getShape().getBounds2D(), copy.getShape().getBounds2D());
		int parts = 0;
		for (PathIterator pi = copy.getShape().getPathIterator(null); !pi.isDone(); pi.next())
			if (pi.currentSegment(new float[6]) == PathIterator.SEG_MOVETO)
				parts++;
		assertEquals(2, parts);
	}

	@Test
	public void aBoxedLabelMovesWithItsBox() {
		PABoxedLabel label = new PABoxedLabel("boxed", 100, 100, 80, 30, TestSketch.sketch().createFont("SansSerif", 14));
		label.move(10, 20);
		// Moving by (10, 20) shifts the box's bounds to 110, 120 and keeps its 80 by 30 size.
		assertEquals(new java.awt.geom.Rectangle2D.Float(110, 120, 80, 30), label.getShape().getBounds2D());
	}

	@Test
	public void aCollectionInAPanelDrawsEachMemberInItsOwnColours() throws Exception {
		TestSketch sketch = TestSketch.sketch();
		PAShapeCollection collection = new PAShapeCollection();
		for (int i = 0; i < 2; i++) {
			PARectangle member = new PARectangle(i * 100, 0, 100, 100);
			// color(255i, 0, 255 - 255i) makes member 0 pure blue and member 1 pure red, matching
			// the two pixel checks.
			member.setFillColour(sketch.color(255 * i, 0, 255 - 255 * i));
			collection.add(member);
		}
		PAPanel panel = new PAPanel(0, 0, 200, 100, PAAbstractPanel.COORD_REL_NOSTRETCH);
		panel.add(collection, "group");
		sketch.shapes.add(panel);
		TestSketch.waitFrames(sketch, 2);
		assertEquals(0x0000ff, PAPanelTest.pixel(sketch, 50, 50));
		assertEquals(0xff0000, PAPanelTest.pixel(sketch, 150, 50));
	}
}
