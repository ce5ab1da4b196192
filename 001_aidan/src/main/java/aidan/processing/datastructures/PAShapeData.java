/*
 * Maps ids to shapes in a TreeMap, so ids, shapes and entries come back in id string order. The
 * accessors return the map's live views, so changes made through them change this object. getBb
 * takes the union of every shape's bounds, and reScaleToBB uses that box as the source when
 * rescaling each shape to a target box.
 */
package aidan.processing.datastructures;

import aidan.processing.shapes.PAShape;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PAShapeData implements Serializable {
 
	// ############################################################################
	// constants
	// ############################################################################
	private static final long serialVersionUID = 6911322426317677732L;

	
	// ############################################################################
	// private variables
	// ############################################################################
	private TreeMap<String,PAShape> shapes;

	
	// ############################################################################
	// constructors
	// ############################################################################
	public PAShapeData() {
		shapes = new TreeMap<String,PAShape>();
	}
	
	
	// ############################################################################
	// basic methods
	// ############################################################################
	public PAShape get(String id) {
		// An unknown id gives null.
		return shapes.get(id);
	}

	public void put(String id, PAShape shape) {
		shapes.put(id, shape);
	}
	
	public Collection<String> getIds() {
		return shapes.keySet();
	}

	public void remove(String key) {
		shapes.remove(key);
	}
	
	public Collection<PAShape> getShapes() {
		return shapes.values();
	}
	
	public Set<Map.Entry<String,PAShape>> getEntries() {
		return shapes.entrySet();
	}

	public boolean isEmpty() {
		if (shapes.size()==0) return true;
		return false;
	}
	
	public int size() {
		return shapes.size();
	}
	
	public Rectangle2D getBb() {
		// With no shapes the result is null.
		Rectangle2D bb=null;
		Iterator<PAShape> it = shapes.values().iterator();
		if (it.hasNext()) {	
			// The first bounds are cloned so that the add calls below grow the copy and not the
			// object getBounds2D returned.
			bb = (Rectangle2D) it.next().getShape().getBounds2D().clone();
	
	        while (it.hasNext()) {
	        	PAShape shape = it.next();
	            // add grows the box to the union, e.g. [0,0,10,10] plus [5,5,10,10] gives
	            // [0,0,15,15].
	            bb.add(shape.getShape().getBounds2D());
	        }
	        return bb;
		}
        return bb;
	}
    
    public void reScaleToBB(Rectangle2D bb) {
    	// The source box is computed once before any shape changes, so every shape is rescaled
    	// from the same box; on an empty map it is null but the loop does not run.
    	Rectangle2D thisBb = getBb();
    	Iterator<PAShape> it = shapes.values().iterator();
		while (it.hasNext()) {	
        	it.next().reScaleToBb(thisBb, bb);
        }
    }

	public void clear() {
		shapes.clear();
	}
	
}
