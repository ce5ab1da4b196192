/*
 * Lays out a treemap from a root node with TreeMappa, then turns each node that received a
 * rectangle into a PARectangle stored at its level. Ids are the path of labels from the top down
 * joined by ';', leaving out any ancestor labelled "root". Each node's integer-keyed attributes
 * are stored under that id, using the key's string form as the attribute name, at the node's
 * level.
 */
package aidan.processing.datastructures;

import aidan.processing.shapes.PARectangle;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jwo.treemaps.TreeMapNode;
import jwo.treemaps.TreeMapProperties;
import jwo.treemaps.TreeMappa;

public class PADataPackageTreemap extends PADataPackage {

	// ############################################################################
	// constructors
	// ############################################################################
	
	public PADataPackageTreemap(TreeMapNodeEx rootNode, TreeMapProperties properties) {
		TreeMappa treeMappa = new TreeMappa(properties);
		treeMappa.setRoot(rootNode);
		treeMappa.buildTreeMap();
		TreeMapNode root = treeMappa.getRoot();
		
		// get the max depth (at least a fixed depth of five)
		int depth = root.getMaxDepth();
		// At least five levels are always created, so a tree of depth 3 still gets shape maps at
		// indexes 0 to 4, the last two left empty.
		depth=Math.max(depth,5);
		
		// create the data structures
		shapeData = new PAShapeData[depth];
		for (int i=0;i<depth;i++) shapeData[i] = new PAShapeData();
		
		attribData = new HashMap<String,PAAttribData[]>();
		// Attribute names come from the root node's keys only, and every level gets an empty
		// PAAttribData for each of them.
		Iterator<Integer> attribIt = rootNode.attribs.keySet().iterator();
		while (attribIt.hasNext()) {
			PAAttribData[] colourData = new PAAttribData[depth];
			for (int i=0;i<depth;i++) colourData[i] = new PAAttribData();
			attribData.put(attribIt.next().toString(), colourData);
		}
		
		// for each node, add the relevant data
		Iterator<TreeMapNode> nodeIt = root.iterator();
		while (nodeIt.hasNext()) {
			TreeMapNodeEx node = (TreeMapNodeEx) nodeIt.next();
			
			// get rectangle coords for this node
			Rectangle2D rect = node.getRectangle();
			// Nodes without a rectangle from the layout are left out of the shape and attribute
			// data.
			if (rect!=null) {
				// add this node to the array of shapes
				PARectangle rectangle = new PARectangle((float) rect.getX(),(float) rect.getY(),(float) rect.getWidth(),(float) rect.getHeight());
				String id = node.getLabel();
				TreeMapNode parentNode = node.getParent();
				while (parentNode!=null) {
					// Example: node "c" under "b" under "a" under "root" gets the id "a;b;c".
					if (!parentNode.getLabel().equals("root")) id = parentNode.getLabel()+";"+id;
					parentNode = parentNode.getParent();
				}
				rectangle.setId(id);
				
				// add the data
				shapeData[node.getLevel()-1].put(id, rectangle);
				
				// if there's attribs
				if (node.attribs!=null) {
					Iterator<Map.Entry<Integer, Object>> it = node.attribs.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<Integer, Object> entry = it.next();
						// The lookup uses the key's string form, matching how the names were
						// created from the root's keys.
						PAAttribData[] colourData = attribData.get(entry.getKey().toString());
						colourData[node.getLevel()-1].put(id, entry.getValue());
					}
				}
			}
			
			
		}
	}


}
