/*
 * Reads small shapefile fixtures into shape and attribute data and checks the outlines, the y
 * negation and the attribute types. Further tests cover the raw ShapefileReader, a round trip
 * through ShapefileToAscii and the ASCII reader, and rescaling a level into a box. setUp starts
 * the shared sketch before any shape is built and finds the polygon fixture on the classpath.
 */
package aidan.processing.datastructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aidan.processing.TestSketch;
import aidan.processing.shapes.PALine;
import aidan.processing.shapes.PAPolygon;
import aidan.processing.shapes.PAShape;
import aidan.processing.utils.ShapefileToAscii;
import aidan.shapefile.Shapefile;
import aidan.shapefile.ShapefileReader;

import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ShapefilePackagesTest {

	/** Two polygons: "a", a 10 by 10 square with a 2 by 2 hole, and "b", a triangle. */
	String shp;

	@Before
	public void setUp() throws Exception {
		TestSketch.sketch();
		shp = new File(getClass().getResource("/shapes/two.shp").toURI()).getPath();
	}

	static List<Float> outline(PAShape shape) {
		// Lists the point of each path segment in order, so two shapes give equal lists when their
		// vertices come in the same order.
		List<Float> coords = new ArrayList<Float>();
		float[] c = new float[6];
		for (PathIterator pi = shape.getShape().getPathIterator(null); !pi.isDone(); pi.next()) {
			pi.currentSegment(c);
			coords.add(c[0]);
			coords.add(c[1]);
		}
		return coords;
	}

	@Test
	public void readsOnePolygonPerRecordWithIdsAttributesAndYNegated() {
		// Ids come from the "id" field, and the set names the .dbf fields that are loaded as
		// attributes.
		PADataPackageShapefiles data = new PADataPackageShapefiles(new String[] { shp }, new String[] { "id" },
				new HashSet<String>(Arrays.asList("name", "pop", "density", "big")));
		PAShapeData shapes = data.getShapeData()[0];
		assertEquals(2, shapes.size());
		PAShape a = shapes.get("a");
		assertTrue(a instanceof PAPolygon);
		// Square "a" spans y 0..10 in the file and -10..0 after negation.
		assertEquals(new Rectangle2D.Double(0, -10, 10, 10), a.getShape().getBounds2D());
		assertTrue(a.getShape().contains(2, -2));
		// The point (5, -5) lies in the 2 by 2 hole, so the inner ring must be treated as a hole
		// rather than a second filled area.
		assertFalse("inside the hole", a.getShape().contains(5, -5));
		// The triangle spans y 0..8 in the file, which becomes -8..0.
		assertEquals(new Rectangle2D.Double(20, -8, 10, 8), shapes.get("b").getShape().getBounds2D());

		assertEquals("Alpha", data.getAttribData("name")[0].get("a"));
		// The numeric fields come back typed: pop as an Integer, density as a Double, and big,
		// whose value is above the int range, as a Long.
		assertEquals(120, data.getAttribData("pop")[0].get("a"));
		assertEquals(1.25, data.getAttribData("density")[0].get("a"));
		assertEquals(12345678901L, data.getAttribData("big")[0].get("a"));
		assertNull("a blank number", data.getAttribData("pop")[0].get("b"));
		// A blank number is still stored, as a key with a null value.
		assertTrue(data.getAttribData("density")[0].containsKey("b"));
	}

	@Test
	public void pointRecordsGetTheirIdsAndAttributesWithoutOutlines() throws Exception {
		String points = new File(getClass().getResource("/shapes/points.shp").toURI()).getPath();
		PADataPackageShapefiles data = new PADataPackageShapefiles(new String[] { points }, new String[] { "id" },
				new HashSet<String>(Arrays.asList("name")));
		// Points give no outline shapes, but their attributes are still keyed by id.
		assertTrue(data.getShapeData()[0].isEmpty());
		assertEquals("North", data.getAttribData("name")[0].get("p1"));
		assertEquals("South", data.getAttribData("name")[0].get("p2"));
	}

	@Test
	public void readerGivesTypeRecordsAndEndOfFile() throws Exception {
		ShapefileReader reader = new ShapefileReader(shp);
		assertEquals(Shapefile.ShapefileType.POLYGON, reader.getShapeType());
		// The square's record has two parts, the outer ring and the hole. The triangle's ring has
		// 4 nodes because its first point is repeated to close it.
		assertEquals(2, reader.next().getGeom().getNumParts());
		assertEquals(4, reader.next().getGeom().getPartsAsNodes().get(0).size());
		// Both records have been read, so no bytes remain and a further next() must throw
		// EOFException.
		assertFalse(reader.ready());
		try {
			reader.next();
			throw new AssertionError("no EOFException past the last record");
		} catch (java.io.EOFException expected) {
		}
		reader.close();
	}

	@Test
	public void asciiOutlinesWrittenByShapefileToAsciiReadBackToTheSameOutlines() throws Exception {
		File ascii = File.createTempFile("outlines", ".txt");
		ascii.deleteOnExit();
		ShapefileToAscii.main(new String[] { shp, ascii.getPath() });

		List<String> lines = Files.readAllLines(ascii.toPath());
		assertEquals(2, lines.size());
		// Each line holds the id, then '|', then each part's x y pairs ending with a comma. The y
		// values are as in the file, not negated.
		assertEquals("b|20.0 0.0 25.0 8.0 30.0 0.0 20.0 0.0 ,", lines.get(1));

		PADataPackageAsciiShapefiles fromAscii = new PADataPackageAsciiShapefiles(new String[] { ascii.getPath() },
				PADataPackageAsciiShapefiles.ShapeType.POLYGON, "id", new String[0]);
		PAShapeData fromShp = new PADataPackageShapefiles(new String[] { shp }, new String[] { "id" }).getShapeData()[0];
		// Both readers must give the same vertices in the same order for each id.
		for (String id : new String[] { "a", "b" })
			assertEquals(outline(fromShp.get(id)), outline(fromAscii.getShapeData()[0].get(id)));
	}

	@Test
	public void asciiOutlinesCarryTheirAttributesByLevel() throws Exception {
		File ascii = File.createTempFile("outlines", ".txt");
		ascii.deleteOnExit();
		Files.write(ascii.toPath(), Arrays.asList("x,North,12|0 0 0 5 5 5 ,", "y,South,7|0 0 0 -5 5 -5 ,1 -1 2 -1 2 -2 ,"));

		// The fields before '|' are the id and then the listed attribute names in order, and the
		// values stay strings, such as "7".
		PADataPackageAsciiShapefiles data = new PADataPackageAsciiShapefiles(new String[] { ascii.getPath() },
				PADataPackageAsciiShapefiles.ShapeType.POLYGON, "id", new String[] { "region", "count" });
		assertEquals(1, data.getNumLevels());
		// y's first part (0 0, 0 -5, 5 -5) gives y 0..5 once negated, and its second part lies
		// inside that box, so the bounds are 0, 0, 5, 5.
		assertEquals(new Rectangle2D.Double(0, 0, 5, 5), data.getShapeData()[0].get("y").getShape().getBounds2D());
		assertEquals("North", data.getAttribData("region")[0].get("x"));
		assertEquals("7", data.getAttribData("count")[0].get("y"));
	}

	@Test
	public void aLevelOfLinesOrPolygonsRescalesIntoABox() {
		PAShapeData lines = new PAShapeData();
		lines.put("p", new PALine(new float[] { 0, 10 }, new float[] { 0, 20 }));
		lines.put("q", new PALine(new float[] { 10, 40 }, new float[] { 20, 30 }));
		// The lines span x 0..40 and y 0..30, and the test expects them to fill the 180 by 120 box
		// exactly, which means a scale of 4.5 in x and 4 in y.
		lines.reScaleToBB(new Rectangle2D.Float(100, 100, 180, 120));
		assertEquals(new Rectangle2D.Double(100, 100, 180, 120), lines.getBb());

		// Fractional coordinates are bounded exactly, not by whole units.
		PAShapeData polygons = new PAShapeData();
		polygons.put("p", new PAPolygon(new float[] { 0.25f, 1.5f, 0.25f }, new float[] { 0.25f, 0.25f, 1.5f }));
		polygons.put("q", new PAPolygon(new float[] { 1.5f, 2.75f, 2.75f }, new float[] { 1.5f, 1.5f, 2.75f }));
		// Together the two polygons span 0.25..2.75 on each axis, and their far corner must land
		// on 100 within 0.01.
		polygons.reScaleToBB(new Rectangle2D.Float(0, 0, 100, 100));
		Rectangle2D bb = polygons.getBb();
		assertEquals(100, bb.getMaxX(), 0.01);
		assertEquals(100, bb.getMaxY(), 0.01);
	}
}
