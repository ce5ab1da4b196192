/*
 * Checks the treemap pipeline from CSV records, through grouped TreeMapNodeEx nodes, to laid-out
 * shapes. records() loads a CSV into PATreeMappaData, and generateTreemapNodes groups the rows by
 * the level columns and summarises the size, order and colour columns. layOut then lays the root
 * out on a 200 by 100 area with a named layout. The tests check the areas, nesting and summarised
 * attributes of the shapes at each level; records() calls TestSketch.sketch() first, so that a
 * running sketch exists before any shapes are made.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jwo.treemaps.TreeMapNode;
import jwo.treemaps.TreeMapProperties;

import org.junit.Test;

public class PADataPackageTreemapTest {

	/**
	 * Grouped by region then city, with pop as the size, this gives North 30 + 10 = 40, South 20 +
	 * 0 = 20 and East 40. The _Hidden row is expected to be left out.
	 */
	static final String CSV = "region,city,pop,score\n"
			+ "North,A,30,1\n" + "South,C,20,3\n" + "North,B,10,2\n" + "South,D,0,4\n" + "East,E,40,5\n" + "_Hidden,F,50,6\n";

	static PATreeMappaData records(String csvText) throws Exception {
		TestSketch.sketch();
		File csv = File.createTempFile("records", ".csv");
		csv.deleteOnExit();
		Files.write(csv.toPath(), csvText.getBytes());
		return new PATreeMappaData(new BufferedReader(new FileReader(csv)));
	}

	static PADataPackageTreemap layOut(String layout) throws Exception {
		HashMap<Integer, Summarise> colourColumns = new HashMap<Integer, Summarise>();
		colourColumns.put(3, Summarise.AVERAGE);
		// Level columns 0 and 1 are used, size column 2 is summed, and column 3 is averaged as a
		// colour.
		return layOut(records(CSV).generateTreemapNodes(new int[] { 0, 1 }, -1, null, 2, Summarise.SUM, colourColumns, -1, -1, -1), layout);
	}

	static PADataPackageTreemap layOut(TreeMapNodeEx root, String layout) {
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

	/**
	 * These checks are shared by every layout: the counts, the areas, the nesting and the averaged
	 * colours.
	 */
	static void assertLaidOutBySize(PADataPackageTreemap treemap) {
		PAShapeData regions = treemap.getShapeData()[0];
		PAShapeData cities = treemap.getShapeData()[1];
		assertEquals(3, regions.size());
		assertEquals(4, cities.size());
		// South;D has size 0 and is expected to get no shape, which leaves 4 cities.
		assertNull("zero size", cities.get("South;D"));
		assertNull("a record whose condition starts with _", regions.get("_Hidden"));

		// 200 x 100 pixels shared in proportion to pop, which sums to 100.
		assertEquals(8000, area(regions.get("East")), 1);
		// At 200 pixels a unit, North's 40 units give 8000, the same as East.
		assertEquals(8000, area(regions.get("North")), 1);
		// A's 30 units give 6000 and B's 10 give 2000.
		assertEquals(6000, area(cities.get("North;A")), 1);
		assertEquals(2000, area(cities.get("North;B")), 1);
		// Each city must lie inside its region: the union with the parent equals the parent only
		// when the child adds nothing outside it.
		for (String id : cities.getIds()) {
			Rectangle2D parent = regions.get(id.split(";")[0]).getShape().getBounds2D();
			Rectangle2D child = cities.get(id).getShape().getBounds2D();
			assertTrue(id, parent.createUnion(child).equals(parent));
		}
		// North's colour is the average of 1 and 2, which is 1.5. Attribute data is keyed by the
		// column number as a string.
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
		// North is 80 wide and full height, and its cities are cut across it, so A gets 6000 / 80
		// = 75 of the 100 pixels of height.
		Rectangle2D northA = treemap.getShapeData()[1].get("North;A").getShape().getBounds2D();
		assertEquals(80, northA.getWidth(), 0.001);
		assertEquals(75, northA.getHeight(), 0.001);
	}

	@Test
	public void orderedSquarifiedLaysEachLevelOutInProportionToSize() throws Exception {
		PADataPackageTreemap treemap = layOut("orderedSquarified");
		assertLaidOutBySize(treemap);
	}

	static Object attrib(TreeMapNodeEx root, String label, int column) {
		// Looks up a node by label below the root and reads one of its summarised columns.
		return ((TreeMapNodeEx) root.findNode(label)).attribs.get(column);
	}

	@Test
	public void minSummariesStartAgainForEachGroup() throws Exception {
		PATreeMappaData data = records("region,town,size,order\n" + "North,Leeds,6,3\n" + "North,Leeds,8,9\n" + "North,York,4,2\n"
				+ "North,Hull,5,4\n" + "South,Bath,12,2\n" + "South,Exeter,13,7\n" + "South,Exeter,18,1\n");
		HashMap<Integer, Summarise> colourColumns = new HashMap<Integer, Summarise>();
		colourColumns.put(2, Summarise.MIN);
		// The order column 3 and the size column 2 are both summarised by MIN within each group.
		// Leeds has size min(6, 8) = 6, York 4 and Hull 5, so North's minimum in column 2 is 4.
		// Bath 12 and Exeter min(13, 18) = 13 give South 12.
		TreeMapNodeEx root = data.generateTreemapNodes(new int[] { 0, 1 }, 3, Summarise.MIN, 2, Summarise.MIN, colourColumns, -1, -1, -1);
		assertEquals(4.0, attrib(root, "North", 2));
		assertEquals(12.0, attrib(root, "South", 2));
		assertEquals(13.0, attrib(root, "Exeter", 2));

		// Children follow their order: York 2, Leeds 3, Hull 4; Exeter 1, Bath 2.
		List<String> labels = new ArrayList<String>();
		// The iteration is expected to list each node directly before its children, so the
		// children follow their parent's label.
		for (TreeMapNode node : root)
			labels.add(node.getLabel());
		assertEquals(Arrays.asList("York", "Leeds", "Hull"), labels.subList(labels.indexOf("North") + 1, labels.indexOf("North") + 4));
		assertEquals(Arrays.asList("Exeter", "Bath"), labels.subList(labels.indexOf("South") + 1, labels.indexOf("South") + 3));

		// The sizes, 40 in all, share 200 x 100 pixels: 500 a unit.
		PAShapeData towns = layOut(root, "sliceAndDice").getShapeData()[1];
		// Leeds gets 6 × 500 = 3000, York 4 × 500 = 2000 and Exeter 13 × 500 = 6500.
		assertEquals(3000, area(towns.get("North;Leeds")), 1);
		assertEquals(2000, area(towns.get("North;York")), 1);
		assertEquals(6500, area(towns.get("South;Exeter")), 1);
	}

	@Test
	public void deepTreesKeepEveryLevelAndEmptyDataGivesAnEmptyRoot() throws Exception {
		PATreeMappaData data = records("a,b,c,d,e,f,size\n" + "A,B,C,D,E,F,4\n" + "A,B,C,D,E,G,4\n");
		int[] levels = { 0, 1, 2, 3, 4, 5 };
		PADataPackageTreemap treemap = layOut(data.generateTreemapNodes(levels, -1, null, 6, Summarise.SUM, null, -1, -1, -1), "sliceAndDice");
		// G and its sibling F each have size 4, so G gets half of the 20000 pixels.
		assertEquals(10000, area(treemap.getShapeData()[5].get("A;B;C;D;E;G")), 1);

		// Neither a header with no rows nor a single row whose first level starts with _ gives the
		// root any children.
		for (String csv : new String[] { "a,b,c,d,e,f,size\n", "a,b,c,d,e,f,size\n" + "_A,B,C,D,E,F,4\n" })
			assertEquals(0, records(csv).generateTreemapNodes(levels, -1, null, 6, Summarise.SUM, null, -1, -1, -1).getMaxDepth());
	}

	@Test
	public void weightedAveragesCountEachRecordsWeightOnce() throws Exception {
		PATreeMappaData data = records("region,town,size,weight,a,b\n" + "North,Leeds,6,1,7,1\n" + "North,Leeds,10,3,7,3\n"
				+ "South,Bath,11,2,4,0\n");
		HashMap<Integer, Summarise> colourColumns = new HashMap<Integer, Summarise>();
		colourColumns.put(4, Summarise.WEIGHTED_AVERAGE);
		colourColumns.put(5, Summarise.WEIGHTED_AVERAGE);
		// Column 3 is the weight. Leeds has 7 in column 4 in both rows, so its weighted average is
		// 7. North's column 5 is (1·1 + 3·3) / (1 + 3) = 2.5.
		TreeMapNodeEx root = data.generateTreemapNodes(new int[] { 0, 1 }, -1, null, 2, Summarise.WEIGHTED_AVERAGE, colourColumns, 3, -1, -1);
		assertEquals(7.0, attrib(root, "Leeds", 4));
		assertEquals(2.5, attrib(root, "North", 5));

		// Without colour columns the sizes are weighted all the same: Leeds 9, Bath 11.
		root = data.generateTreemapNodes(new int[] { 0, 1 }, -1, null, 2, Summarise.WEIGHTED_AVERAGE, null, 3, -1, -1);
		// Leeds' size (6·1 + 10·3) / 4 = 9 and Bath's 11 share 20000 pixels at 1000 a unit, so
		// Leeds gets 9000.
		assertEquals(9000, area(layOut(root, "sliceAndDice").getShapeData()[1].get("North;Leeds")), 1);
	}
}
