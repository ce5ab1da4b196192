package aidan.processing.datastructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aidan.processing.TestSketch;
import aidan.processing.datastructures.PATreeMappaData.Summarise;
import aidan.processing.shapes.PAShape;

import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.HashMap;

import jwo.treemaps.TreeMapProperties;

import org.junit.Test;

public class PADataPackageTreemapTest {

	static final String CSV = "region,city,pop,score\n"
			+ "North,A,30,1\n" + "South,C,20,3\n" + "North,B,10,2\n" + "South,D,0,4\n" + "East,E,40,5\n" + "_Hidden,F,50,6\n";

	static PADataPackageTreemap layOut(String layout) throws Exception {
		TestSketch.sketch();
		File csv = File.createTempFile("records", ".csv");
		csv.deleteOnExit();
		Files.write(csv.toPath(), CSV.getBytes());
		PATreeMappaData data = new PATreeMappaData(new BufferedReader(new FileReader(csv)));
		HashMap<Integer, Summarise> colourColumns = new HashMap<Integer, Summarise>();
		colourColumns.put(3, Summarise.AVERAGE);
		TreeMapNodeEx root = data.generateTreemapNodes(new int[] { 0, 1 }, -1, null, 2, Summarise.SUM, colourColumns, -1, -1, -1);
		TreeMapProperties properties = new TreeMapProperties();
		properties.setParameter("width", "200");
		properties.setParameter("height", "100");
		properties.setParameter("layout", layout);
		return new PADataPackageTreemap(root, properties);
	}

	static double area(PAShape shape) {
		Rectangle2D r = shape.getShape().getBounds2D();
		return r.getWidth() * r.getHeight();
	}

	static void assertLaidOutBySize(PADataPackageTreemap treemap) {
		PAShapeData regions = treemap.getShapeData()[0];
		PAShapeData cities = treemap.getShapeData()[1];
		assertEquals(3, regions.size());
		assertEquals(4, cities.size());
		assertNull("zero size", cities.get("South;D"));
		assertNull("a record whose condition starts with _", regions.get("_Hidden"));

		// 200 x 100 pixels shared in proportion to pop, which sums to 100.
		assertEquals(8000, area(regions.get("East")), 1);
		assertEquals(8000, area(regions.get("North")), 1);
		assertEquals(6000, area(cities.get("North;A")), 1);
		assertEquals(2000, area(cities.get("North;B")), 1);
		for (String id : cities.getIds()) {
			Rectangle2D parent = regions.get(id.split(";")[0]).getShape().getBounds2D();
			Rectangle2D child = cities.get(id).getShape().getBounds2D();
			assertTrue(id, parent.createUnion(child).equals(parent));
		}
		assertEquals(1.5, (Double) treemap.getAttribData("3")[0].get("North"), 1e-9);
		assertEquals(2.0, (Double) treemap.getAttribData("3")[1].get("North;B"), 1e-9);
	}

	@Test
	public void sliceAndDiceLaysEachLevelOutInProportionToSize() throws Exception {
		PADataPackageTreemap treemap = layOut("sliceAndDice");
		assertLaidOutBySize(treemap);
		// Level one is cut side by side, level two across it.
		for (PAShape region : treemap.getShapeData()[0].getShapes())
			assertEquals(100, region.getShape().getBounds2D().getHeight(), 0.001);
		Rectangle2D northA = treemap.getShapeData()[1].get("North;A").getShape().getBounds2D();
		assertEquals(80, northA.getWidth(), 0.001);
		assertEquals(75, northA.getHeight(), 0.001);
	}

	@Test
	public void orderedSquarifiedLaysEachLevelOutInProportionToSize() throws Exception {
		PADataPackageTreemap treemap = layOut("orderedSquarified");
		assertLaidOutBySize(treemap);
	}
}
