/*
 * Tests simplification and closing of line geometries. line chains Lines through Nodes built from
 * x,y pairs, and points prints the first part of a geometry as "x,y" text for comparison.
 */
package aidan.shapefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;

import org.junit.Test;

public class LineStringTest {

	/**
	 * xy needs an even count of at least two values. Each new Node ends one Line and starts the
	 * next, so neighbouring lines share one Node object.
	 */
	static LineString line(double... xy) {
		LineString lineString = new LineString();
		Node previous = new Node(xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			Node node = new Node(xy[i], xy[i + 1]);
			lineString.addLine(new Line(previous, node));
			previous = node;
		}
		return lineString;
	}

	static String points(Geom geom) {
		StringBuilder s = new StringBuilder();
		for (Node node : geom.getPartsAsNodes().get(0))
			s.append(node.getX()).append(',').append(node.getY()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void generaliseDropsPointsWithinToleranceAndKeepsThoseBeyond() {
		// (15,4) is 4 off the line from end to end, (10,0) 2.6 off the line from (0,0) to
		// (15,4), and (5,0.5) 0.5 off the line from (0,0) to (10,0).
		LineString original = line(0, 0, 5, 0.5, 10, 0, 15, 4, 20, 0);
		Geom simplified = original.generalise(1);
		// At tolerance 1 only (5,0.5) lies within it and is dropped. At 0.1 every point stays, and
		// at 5 even (15,4) goes, which leaves just the two ends.
		assertEquals("0.0,0.0 10.0,0.0 15.0,4.0 20.0,0.0", points(simplified));
		assertEquals("0.0,0.0 5.0,0.5 10.0,0.0 15.0,4.0 20.0,0.0", points(original.generalise(0.1)));
		assertEquals("0.0,0.0 20.0,0.0", points(original.generalise(5)));
		// The kept points are the original nodes themselves.
		ArrayList<Node> nodes = original.getPartsAsNodes().get(0);
		assertSame(nodes.get(3), simplified.getPartsAsNodes().get(0).get(2));
	}

	@Test
	public void closeJoinsTheLastPointToTheFirstOnlyWhenOpen() {
		LineStrings rings = new LineStrings();
		rings.add(line(0, 0, 1, 0, 1, 1));
		rings.add(line(0, 0, 1, 0, 1, 1, 0, 0));
		// The first ring ends at (1,1) and gets a closing line back to (0,0). The second already
		// ends where it starts.
		rings.close();
		assertEquals("0.0,0.0 1.0,0.0 1.0,1.0 0.0,0.0", points(rings));
		// The second ring keeps its three lines, so it got no extra closing line.
		assertEquals(3, rings.getPartsAsLines().get(1).size());
		assertEquals(2, rings.generalise(0.1).getNumParts());
	}
}
