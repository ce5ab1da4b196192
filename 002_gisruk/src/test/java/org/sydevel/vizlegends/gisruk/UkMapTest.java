/*
 * Drives one UkMap sketch with key, mouse and wheel events, and checks its loaded data, tooltips,
 * legend treemap and map colouring. The sketch is started once and shared by all tests. reset
 * therefore puts modes, level and view back after each test, and settle waits for the legend to
 * finish rebuilding before anything reads it. Helpers turn map coordinates into window pixels and
 * read legend rectangles by id. This lets the share of legend area be compared with counts and
 * areas taken from the sketch's own maps.
 */
package org.sydevel.vizlegends.gisruk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import aidan.processing.TestSketch;
import aidan.processing.shapes.PALabeller;
import aidan.processing.shapes.PAShape;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * UkMap started as a real sketch on its sample data (20 features: 11 buildings, 5 open space,
 * 4 transport), driven by mouse and key events.
 */
public class UkMapTest {

	static UkMap map;

	@BeforeClass
	public static void start() {
		map = new UkMap();
		TestSketch.start(map);
		settle();
	}

	/** Back to the state at start: level 1, area sizing, slice-and-dice, map colouring off, full view. */
	@After
	public void reset() {
		// The keys toggle or cycle a mode, so each is pressed until its field is back at the
		// starting value. For s and m this works because both cycle back round.
		if (!map.useSliceAndDice)
			TestSketch.key(map, 'd');
		if (map.useAllNodes)
			TestSketch.key(map, 'a');
		while (map.treemapNodeSize != UkMap.TreemapNodeSize.AREA)
			TestSketch.key(map, 's');
		while (map.mapMode != UkMap.MapMode.OFF)
			TestSketch.key(map, 'm');
		TestSketch.key(map, '1');
		// The r key is needed only after a zoom or pan, followed by the same corner mouse move and
		// wait that the zoom test uses after its own reset.
		if (map.mapPanel.getZoomLevel() != 1) {
			TestSketch.key(map, 'r');
			move(5, 695);
			sleep(1500);
		}
		settle();
	}

	/**
	 * Turns the checked InterruptedException into an unchecked one, so callers need no throws
	 * clause.
	 */
	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the legend is rebuilt and its transition is over. */
	static void settle() {
		// The first frames give a key pressed just before time to raise updateLegendNow or start a
		// transition. Without them the loop below could end at once. The last two frames come
		// after the rebuild.
		TestSketch.waitFrames(map, 3);
		while (map.updateLegendNow || map.legendPanel.inTransition())
			TestSketch.waitFrames(map, 1);
		TestSketch.waitFrames(map, 2);
	}

	static void move(int x, int y) {
		TestSketch.mouse(map, MouseEvent.MOUSE_MOVED, x, y, MouseEvent.NOBUTTON);
	}

	/** The window pixel of a map coordinate (British National Grid metres, y negated). */
	static int[] pixel(double x, double y) {
		// The code reads these as the map coordinate at panel pixel 0 and at pixel 1000. For
		// example, with x0=529000 and x1=530000, map x 529255 gives (255/1000)*1000 = pixel 255.
		float x0 = map.mapPanel.transformXToPanelX(0), x1 = map.mapPanel.transformXToPanelX(1000);
		float y0 = map.mapPanel.transformYToPanelY(0), y1 = map.mapPanel.transformYToPanelY(1000);
		return new int[] { (int) Math.round((x - x0) / (x1 - x0) * 1000), (int) Math.round((-y - y0) / (y1 - y0) * 1000) };
	}

	/**
	 * Legend ids are category labels joined by ';' at deeper levels, as the later tests show.
	 */
	static Map<String, Rectangle2D> legend() {
		Map<String, Rectangle2D> rects = new HashMap<String, Rectangle2D>();
		for (PAShape shape : map.legendPanel.getAllShapes())
			rects.put(shape.getId(), shape.getShape().getBounds2D());
		return rects;
	}

	/**
	 * Returns the area of id's rectangle over the summed area of every legend rectangle, or 0 when
	 * the legend has no such id.
	 */
	static double share(String id) {
		Map<String, Rectangle2D> rects = legend();
		double total = 0;
		for (Rectangle2D r : rects.values())
			total += r.getWidth() * r.getHeight();
		Rectangle2D r = rects.get(id);
		return r == null ? 0 : r.getWidth() * r.getHeight() / total;
	}

	/**
	 * Returns the top byte of an ARGB int; for example, 0xC8000000 gives 200.
	 */
	static int alpha(int colour) {
		return (colour >>> 24) & 0xff;
	}

	@Test
	public void startLoadsEveryRowAndPolygonAndShowsTheCategoriesInView() {
		assertEquals(21, UkMap.fcc2Name.size());
		assertEquals(20, map.polyShapeData.size());
		assertEquals(20, map.id2Fcc.size());
		assertEquals(20, map.id2Area.size());
		assertEquals(11, map.id2BuildingHeight.size());
		assertEquals("12020100", map.id2Fcc.get("osgb0001000005"));
		// In the full view every feature is in view, so the level-1 legend holds each top category
		// once.
		assertEquals(20, map.spatialIndex.getShapesInView().size());
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("Buildings", "Open space", "Transport")), new TreeSet<String>(legend().keySet()));
		assertTrue(map.showHelp);
		// Pressed twice so help is on again, since reset does not restore it.
		TestSketch.key(map, 'h');
		assertFalse(map.showHelp);
		TestSketch.key(map, 'h');
		assertTrue(map.showHelp);
	}

	@Test
	public void hoveringAFeatureShowsItsAddressPoiHeightAndCategory() {
		int[] p = pixel(529255, 182865); // Example House, an office
		move(p[0], p[1]);
		assertEquals("10 High Street\nTown W1\nExample House\nBuilding height=35.0m\nOffices", map.toolTipText);
		p = pixel(529320, 182230); // the Common, a park with no address or height
		move(p[0], p[1]);
		assertEquals("Common\nGrass", map.toolTipText);
		// A point inside the Common's hole is reported as the pond there, not the Common.
		p = pixel(529350, 182185); // the Common's hole, where the Duck Pond lies
		move(p[0], p[1]);
		assertEquals("Duck Pond\nPond", map.toolTipText);
	}

	@Test
	public void hoveringALegendRectangleHighlightsItsFeatures() {
		Rectangle2D buildings = legend().get("Buildings");
		// Hovering a legend rectangle fills only that category's features in the "polys" layer
		// with its colour, at alpha 200.
		move((int) buildings.getCenterX(), (int) buildings.getCenterY());
		assertEquals("Buildings", map.toolTipText);
		assertEquals(11, map.mapPanel.getAllShapes("polys").size());
		for (PAShape feature : map.mapPanel.getAllShapes("polys")) {
			assertTrue(map.id2Fcc.get(feature.getId()).startsWith("12"));
			assertEquals(200, alpha(feature.getFillColour()));
			assertEquals(UkMap.getColourFromFcc("12").getRGB() & 0xffffff, feature.getFillColour() & 0xffffff);
		}

		TestSketch.key(map, '2');
		settle();
		// At level 2, ids join parent and child with ';' and the tooltip shows each part on its
		// own line.
		Rectangle2D shops = legend().get("Buildings;Commercial buildings");
		move((int) shops.getCenterX(), (int) shops.getCenterY());
		assertEquals("Buildings\nCommercial buildings", map.toolTipText);
		assertEquals(4, map.mapPanel.getAllShapes("polys").size());
	}

	@Test
	public void numberKeysShowThatLevelWithItsLabels() {
		PALabeller[] labellers = map.labellers;
		// Counts down, so the loop finishes on level 1 for the check after it.
		for (int level = 3; level >= 0; level--) {
			TestSketch.key(map, (char) ('1' + level));
			settle();
			assertEquals(level, map.legendPanel.getCurLevel());
			// Each labeller is probed at a zoom of its own, such as 0.06 for labeller 1 at level
			// 1. Only the one matching the shown level has alpha 150.
			for (int i = 0; i < 4; i++)
				assertEquals("labeller " + i, i == level ? 150 : 0,
						alpha(labellers[i].getColourFromZoomLevel(0.01f * (level * 4 + i + 1), PALabeller.LabelDisplayType.FULL_COLOUR)));
			// The number of ';' separators in an id equals the level shown.
			for (String id : legend().keySet())
				assertEquals(id, level, id.split(";").length - 1);
		}
		assertTrue(legend().containsKey("Buildings"));
	}

	@Test
	public void sKeyCyclesLegendSizing() {
		// Under area sizing the expected Buildings share is the summed area of features whose code
		// starts with "12", divided by the area of all features.
		double buildingArea = 0, totalArea = 0;
		for (Map.Entry<String, Float> area : map.id2Area.entrySet()) {
			totalArea += area.getValue();
			if (map.id2Fcc.get(area.getKey()).startsWith("12"))
				buildingArea += area.getValue();
		}
		assertEquals(buildingArea / totalArea, share("Buildings"), 0.01);
		TestSketch.key(map, 's');
		settle();
		assertEquals(UkMap.TreemapNodeSize.COUNT, map.treemapNodeSize);
		// Count sizing: 11 of 20 features gives 0.55, and 4 of 20 gives 0.2.
		assertEquals(11 / 20.0, share("Buildings"), 0.01);
		assertEquals(4 / 20.0, share("Transport"), 0.01);

		TestSketch.key(map, 's');
		settle();
		assertEquals(UkMap.TreemapNodeSize.AVG_BUILDING_HEIGHT, map.treemapNodeSize);
		// Under height sizing only categories with building heights keep a rectangle.
		assertEquals("only buildings have a height", 1, legend().size());

		TestSketch.key(map, 's');
		settle();
		assertEquals(UkMap.TreemapNodeSize.FIXED, map.treemapNodeSize);
		// Fixed sizing gives each of the three categories a third.
		assertEquals(1 / 3.0, share("Open space"), 0.01);

		TestSketch.key(map, 's');
		settle();
		assertEquals(UkMap.TreemapNodeSize.AREA, map.treemapNodeSize);
		assertEquals(buildingArea / totalArea, share("Buildings"), 0.01);
	}

	@Test
	public void aKeyShowsAllCategoriesWithFixedSizing() {
		TestSketch.key(map, '2');
		settle();
		assertEquals(6, legend().size());
		// The a key switches sizing to FIXED as well. reset cycles it back to AREA afterwards.
		TestSketch.key(map, 'a');
		settle();
		assertTrue(map.useAllNodes);
		assertEquals(UkMap.TreemapNodeSize.FIXED, map.treemapNodeSize);
		// Each top-level code adds a node for itself padded with zeros, e.g. 1200.
		assertEquals(9, legend().size());
		assertTrue(legend().containsKey("Buildings;Buildings"));
		TestSketch.key(map, 'a');
		settle();
		assertEquals(6, legend().size());
	}

	@Test
	public void dKeyTogglesTheLegendLayout() {
		TestSketch.key(map, '2');
		TestSketch.key(map, 'a');
		settle();
		Map<String, Rectangle2D> sliceAndDice = legend();
		TestSketch.key(map, 'd');
		TestSketch.key(map, 'a');
		settle();
		assertFalse(map.useSliceAndDice);
		Map<String, Rectangle2D> squarified = legend();
		// Same categories in both layouts, but different rectangles.
		assertEquals(sliceAndDice.keySet(), squarified.keySet());
		assertNotEquals(sliceAndDice, squarified);
		// Slice-and-dice cuts the second level side by side within each first-level strip;
		// squarified rows stack some of them.
		assertEquals(3, parentsWithChildrenSideBySide(sliceAndDice));
		assertTrue(parentsWithChildrenSideBySide(squarified) < 3);
	}

	/**
	 * Groups level-2 rectangles by the label before ';' and compares each child's y with the last
	 * one seen for that parent. A gap above 0.5 marks the parent as stacked. For example, children
	 * at y 10 and 10 stay side by side, while y 10 and 40 count as stacked.
	 */
	static int parentsWithChildrenSideBySide(Map<String, Rectangle2D> level2) {
		Map<String, Double> childY = new HashMap<String, Double>();
		TreeSet<String> stacked = new TreeSet<String>();
		for (Map.Entry<String, Rectangle2D> child : level2.entrySet()) {
			String parent = child.getKey().split(";")[0];
			Double y = childY.put(parent, child.getValue().getY());
			if (y != null && Math.abs(y - child.getValue().getY()) > 0.5)
				stacked.add(parent);
		}
		return childY.size() - stacked.size();
	}

	@Test
	public void mKeyCyclesMapColouring() {
		int[] house = pixel(529255, 182865);
		int[] empty = pixel(529200, 182700); // near the north-west cluster only
		// ON_MOUSE fills only the feature under the mouse.
		TestSketch.key(map, 'm');
		assertEquals(UkMap.MapMode.ON_MOUSE, map.mapMode);
		move(house[0], house[1]);
		assertEquals(1, map.mapPanel.getAllShapes("polys").size());

		TestSketch.key(map, 'm');
		assertEquals(UkMap.MapMode.AROUND_MOUSE, map.mapMode);
		// AROUND_MOUSE fills some features but not all of them.
		move(empty[0], empty[1]);
		int around = map.mapPanel.getAllShapes("polys").size();
		assertTrue(around > 0 && around < 20);

		TestSketch.key(map, 'm');
		assertEquals(UkMap.MapMode.ON, map.mapMode);
		move(empty[0] + 1, empty[1]);
		// ON fills all 20 features at alpha 100.
		assertEquals(20, map.mapPanel.getAllShapes("polys").size());
		for (PAShape feature : map.mapPanel.getAllShapes("polys"))
			assertEquals(100, alpha(feature.getFillColour()));
		assertEquals(UkMap.fcc1Colours[7], UkMap.getColourFromFcc("21010100")); // inland water

		TestSketch.key(map, 'm');
		assertEquals(UkMap.MapMode.OFF, map.mapMode);
		// OFF empties the layer.
		assertEquals(0, map.mapPanel.getAllShapes("polys").size());
	}

	@Test
	public void zoomAndPanRebuildTheLegendFromTheFeaturesInViewAndRKeyResets() throws Exception {
		// Count sizing makes the Buildings share a count ratio, which can be checked against the
		// features left in view.
		TestSketch.key(map, 's'); // count sizing
		settle();
		// Wheel in on the eastern cluster: two houses, a bakery, a railway, a wood and a pond.
		int[] east = pixel(529700, 182320);
		// Three wheel events toward the user (rotation -1) centred on the eastern cluster.
		for (int i = 0; i < 3; i++)
			map.dispatchEvent(new MouseWheelEvent(map, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0,
					east[0], east[1], 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
		move(east[0], east[1]);
		// Waits before settle so the view has stopped changing when it is read.
		sleep(1500);
		settle();
		int inView = map.spatialIndex.getShapesInView().size();
		assertTrue(inView + " in view", inView < 20 && inView >= 6);
		int buildingsInView = 0;
		for (PAShape feature : map.spatialIndex.getShapesInView())
			if (map.id2Fcc.get(feature.getId()).startsWith("12"))
				buildingsInView++;
		assertEquals(buildingsInView / (double) inView, share("Buildings"), 0.01);

		// A left drag pans the view by the drag, in map units.
		Rectangle2D before = map.mapPanel.getCoordAreaInView();
		// Map units per pixel, taken from the same two-point reading that pixel uses.
		float metresPerPixel = map.mapPanel.transformXToPanelX(1) - map.mapPanel.transformXToPanelX(0);
		TestSketch.drag(map, 600, 300, 500, 300, MouseEvent.BUTTON1);
		move(500, 301);
		// Dragging left by 100 pixels moves the view origin by +100 pixels' worth of map units,
		// within 10 pixels' worth.
		assertEquals(before.getX() + 100 * metresPerPixel, map.mapPanel.getCoordAreaInView().getX(), metresPerPixel * 10);

		// A right drag upwards zooms in.
		TestSketch.drag(map, 600, 300, 600, 260, MouseEvent.BUTTON3);
		move(600, 261);
		assertTrue(map.mapPanel.getCoordAreaInView().getWidth() < before.getWidth());

		// r restores the full view, so all 20 features are counted again and the count share
		// returns to 11/20.
		TestSketch.key(map, 'r');
		move(5, 695);
		sleep(1500);
		settle();
		assertEquals(20, map.spatialIndex.getShapesInView().size());
		assertEquals(11 / 20.0, share("Buildings"), 0.01);
	}
}
