/*
 * Adds to the library treemap node a map, keyed by column index, of each node's summarised colour
 * values, which PATreeMappaData fills in.
 */
package aidan.processing.datastructures;

import java.awt.geom.Point2D;
import java.util.HashMap;

import jwo.treemaps.TreeMapNode;

public class TreeMapNodeEx extends TreeMapNode {

	public HashMap<Integer, Object> attribs = new HashMap<Integer, Object>();
	
	public TreeMapNodeEx(String label, double order, Float sizeValue, Float colourValue, Point2D location) {
		super(label, order, sizeValue,colourValue,location);
	}

	public TreeMapNodeEx(String label, double order, Float sizeValue, Float colourValue) {
		super(label, order, sizeValue,colourValue);
	}

	

}
