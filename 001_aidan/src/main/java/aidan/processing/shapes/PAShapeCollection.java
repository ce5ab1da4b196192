/*
 * Groups member shapes so they act as one, passing drawing, moving, rescaling, appearance setters
 * and listener registration on to each member. Hit-testing and the box getters inherited from
 * PAShape work on one path built from all member outlines. The value getters that are overridden
 * instead read from whichever member the set returns first. Since a HashSet has no fixed order,
 * those values depend on the members' hashes when members differ. An empty collection returns 0 or
 * null from them.
 */
package aidan.processing.shapes;

import aidan.processing.mouse.PAMouseEvent;

import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashSet;

public class PAShapeCollection extends PAShape {
	
	/**
	 * Adding the same instance twice keeps one copy, and iteration does not follow insertion
	 * order.
	 */
	private HashSet<PAShape> shapes;
	
	public PAShapeCollection(){
		super();
		shapes = new HashSet<PAShape>();
	}
	

	/** Adds the specified sub-shape to this group. */
	public void add(PAShape shape){
		shapes.add(shape);
	}
	
	@Override
	protected void drawShape() {
		for (PAShape s : shapes) {
			// Each member draws with its own formatting and tells its own listeners.
			s.draw();
		}
	}
	
	/** Returns a single path made of the shapes contained within the collection. */
	@Override
	public Shape getShape() {
		// Appending with connect set to false keeps each member a separate subpath. With no
		// members the path is empty, so contains() is false for every point.
		GeneralPath gp = new GeneralPath();
		for (PAShape s : shapes) {
			gp.append(s.getShape(), false);
		}
		return gp;
	}
	
	@Override
	public void move(float dx, float dy) {
		for (PAShape s : shapes) {
			s.move(dx, dy);
		}
	}
	
	@Override
	public void reScaleToBb(Rectangle2D thisBb, Rectangle2D bb) 
	{
		for (PAShape s : shapes) {
			s.reScaleToBb(thisBb, bb);
		}
	}

	
	/**
	 * The listener goes on each current member, not on the collection. Events therefore arrive
	 * with the member as the shape argument, and members added later do not get it.
	 */
	@Override
	public void addShapeListener(PAShapeListener cl) {
		for (PAShape s : shapes) {
			s.addShapeListener(cl);
		}
	}


	/**
	 * Only the first member the set returns is compared; an empty collection compares equal to
	 * everything.
	 */
	@Override
	public int compareTo(PAShape shape) {
		for (PAShape s : shapes) {
			return s.compareTo(shape);
		}
		return 0;
	}


	@Override
	public int getFillColour() {
		for (PAShape s : shapes) {
			return s.getFillColour();
		}
		return 0;
	}


	@Override
	public float getHeight() {
		for (PAShape s : shapes) {
			return s.getHeight();
		}
		return 0;
	}


	@Override
	public String getId() {
		for (PAShape s : shapes) {
			return s.getId();
		}
		return null;
	}


	@Override
	public double getMouseDownPosX() {
		return super.getMouseDownPosX();
	}


	@Override
	public double getMouseDownPosY() {
		return super.getMouseDownPosY();
	}


	/**
	 * Unlike getHeight, this uses the bounds of the combined path from getShape, so it spans all
	 * members.
	 */
	@Override
	public float getWidth() {
		return super.getWidth();
	}


	@Override
	public float getX() {
		return super.getX();
	}


	@Override
	public float getY() {
		return super.getY();
	}


	@Override
	public boolean isLeftMouseDown() {
		return super.isLeftMouseDown();
	}


	@Override
	public boolean isRightMouseDown() {
		return super.isRightMouseDown();
	}


	@Override
	public void mouseEvent(MouseEvent ev) {
		super.mouseEvent(ev);
	}


	@Override
	public void mouseEvent(PAMouseEvent ev, Collection<PAShapeListener> shapeListeners) {
		super.mouseEvent(ev,shapeListeners);
	}


	/**
	 * Removes the listener from each member and returns true whether or not any member held it.
	 */
	@Override
	public boolean removeShapeListener(PAShapeListener cl) {
		for (PAShape s : shapes) {
			s.removeShapeListener(cl);
		}
		return true;
	}


	@Override
	public void setBorderColour(int colour) {
		for (PAShape s : shapes) {
			s.setBorderColour(colour);
		}
	}


	@Override
	public void setBorderWidth(float borderWidth) {
		for (PAShape s : shapes) {
			s.setBorderWidth(borderWidth);
		}
	}


	@Override
	public void setDefaultAppearance() {
		// Called from the superclass constructor before the set exists
		if(shapes==null) return;
		
		for (PAShape s : shapes) {
			s.setDefaultAppearance();
		}
	}


	@Override
	public void setFillColour(int colour) {
		for (PAShape s : shapes) {
			s.setFillColour(colour);
		}
	}


	@Override
	public void setId(String id) {
		for (PAShape s : shapes) {
			s.setId(id);
		}
	}
}
