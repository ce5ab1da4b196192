package aidan.processing.shapes;

import aidan.processing.mouse.PAMouseEvent;

import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import processing.core.PApplet;

/**
 * Base for drawable shapes. All shapes draw through one shared static PApplet and turn raw mouse
 * events into enter, exit, press, release and drag callbacks on their listeners.
 */
public abstract class PAShape implements Comparable<PAShape>, Cloneable
{	
	/**
	 * Shared by every shape. It must be set with registerApplet before any shape is built, because
	 * the constructor reads colours from it.
	 */
	static public PApplet applet = null;
	
	/** The shape's fill colour. */
	protected int fillColour;
	/** The shape's border colour.*/
	protected int borderColour;
	/** The shape's border width. */
	protected float borderWidth;
	/** An id for the shape. This is returned when the shape is clicked on, 
	 * so can be used in a hit list, or other information display. */
	protected String id;
	
	/** All the shape's listeners, in order listed. */
	protected Collection<PAShapeListener> shapeListeners;
	
	/** Whether the shape is visible. An invisible shape still sends mouse and draw events. */
	protected boolean isVisible = true;
	
	/** Whether the mouse pointer is inside the bounds of the shape. */
	private boolean isInside;
	
	/** Whether a mouse button was pressed inside the shape and is still held down. */
	private boolean isMouseDown;
	/** Whether the left mouse button is currently pressed. */
	private boolean isLeftMouseDown;
	/** Whether the right mouse button is currently pressed. */
	private boolean isRightMouseDown;
	
	/** The previous detected x position of the mouse, updated with each mouse move */
	private double oldMouseX;
	/** The previous detected y position of the mouse, updated with each mouse move */
	private double oldMouseY;
	
	/** The x position the mouse button was last pressed at. */
	private double mouseDownX;
	/** The y position the mouse button was last pressed at. */
	private double mouseDownY;
	
	// DEFAULT CONSTANTS
	static private final int DEFAULT_FILL_COLOUR = 240;
	static private final int DEFAULT_BORDER_COLOUR = 80;
	static private final float DEFAULT_BORDER_WIDTH = 0.5f;
	
	// ALIGNMENT CONSTANTS
	static public final int ALIGN_TOPLEFT = 0;
	static public final int ALIGN_TOPMIDDLE = 1;
	static public final int ALIGN_TOPRIGHT = 2;
	static public final int ALIGN_MIDDLELEFT = 3;
	static public final int ALIGN_MIDDLEMIDDLE = 4;
	static public final int ALIGN_MIDDLERIGHT = 5;
	static public final int ALIGN_BOTTOMLEFT = 6;
	static public final int ALIGN_BOTTOMMIDDLE = 7;
	static public final int ALIGN_BOTTOMRIGHT = 8;
	
	static public void registerApplet(PApplet appl)
    {
        applet = appl;
    }
	
	
	public PAShape()
	{
        // This check only prints a warning. Construction continues, and setDefaultAppearance below
        // then dereferences the null applet.
        if(applet==null)
        {
            PApplet.println("MUST REGISTER APPLET WITH registerApplet(PApplet applet)!");
        }
        
		shapeListeners = new ArrayList<PAShapeListener>();
		// The listener list already exists at this point. A subclass override of
		// setDefaultAppearance runs before that subclass's own fields are initialised.
		setDefaultAppearance();
		
		this.isInside = false;
		
		this.isMouseDown = false;
		this.isLeftMouseDown = false;
		this.isRightMouseDown = false;
	}
	
	/** Draw the shape, without resetting the formatting. */
	public final void draw()
	{
		draw(null);
	}
	
	/** Set whether the shape is visible or not */
	public final void setVisibility(boolean isVisible)
	{
		this.isVisible = isVisible;
	}
	
	/** Draw the shape, changing the formatting first. */
	public final void draw(float borderWidth, int fillColour, int borderColour)
	{
		draw(borderWidth, fillColour, borderColour, null);
	}
	
	/** Set the formatting then draw the shape (with a callback to all the listeners, 
	 * if the list is not null, otherwise uses this shape's listener list.) */
	protected final void draw(Collection<PAShapeListener> shapeListeners)
	{		
		// A fully transparent fill (alpha 0) turns filling off instead of drawing an invisible
		// fill.
		if(applet.alpha(fillColour)>0)
		{
			applet.fill(fillColour);
		}
		else
		{
			applet.noFill();
		}
		
		// A stroke is set only when the width is non-zero and the border colour has some alpha.
		if(borderWidth!=0 && applet.alpha(borderColour)!=0)
		{
			applet.strokeWeight(borderWidth);
			applet.stroke(borderColour);
		}
		else
		{
			applet.noStroke();
		}
		
		drawShape();
		
		// A null argument falls back to this shape's own listeners. A panel never sends shapeDrawn
		// from here.
		if(shapeListeners==null) shapeListeners = this.shapeListeners;
		
		if(this.shapeListeners!=null && !(this instanceof PAAbstractPanel))
		{
			for (PAShapeListener cl : shapeListeners)
			{
				cl.shapeDrawn(this);
			}
		}
		
	}
	
	/** Set the formatting (with a callback to all the listeners, 
	 * if the list is not null, otherwise uses this shape's listener list.) 
	 * and then draw the shape. */
	protected final void draw(float borderWidth, int fillColour, int borderColour, Collection<PAShapeListener> shapeListeners)
	{		
		if(applet.alpha(fillColour)>0)
		{
			applet.fill(fillColour);
		}
		else
		{
			applet.noFill();
		}
		
		// Both the width and the alpha must be positive, so a negative width also disables the
		// stroke.
		if(borderWidth>0 && applet.alpha(borderColour)>0)
		{
			applet.strokeWeight(borderWidth);
			applet.stroke(borderColour);
		}
		else
		{
			applet.noStroke();
		}
		
		drawShape();
		
		if(shapeListeners==null) shapeListeners = this.shapeListeners;
		
		if(this.shapeListeners!=null && !(this instanceof PAAbstractPanel))
		{
			for (PAShapeListener cl : shapeListeners)
			{
				cl.shapeDrawn(this);
			}
		}
		
	}
	
	protected abstract void drawShape();
	
	/** Offset every point in this shape by a specified dx and dy.*/
	public abstract void move(float dx, float dy);
	
	/** Implementation of the mouse event functionality in PApplet: is called 
	 * if MOUSE_DRAGGED, MOUSE_PRESSED or MOUSE_RELEASED occurs inside this shape. */
	public void mouseEvent(MouseEvent ev)
	{
		// Wraps the AWT event so it takes the same path as events forwarded with an explicit
		// listener list.
		mouseEvent(new PAMouseEvent(ev.getX(), ev.getY(), ev.getButton(), ev.getID()), null);
	}
	
	
	/** Implementation of the mouse event functionality in PApplet: is called 
	 * if MOUSE_DRAGGED, MOUSE_PRESSED or MOUSE_RELEASED occurs inside the 
	 * bounds of the shape. */
	public void mouseEvent(PAMouseEvent ev, Collection<PAShapeListener> shapeListeners)
	{
		// With no listener list at all, no state is updated.
		if(shapeListeners==null) shapeListeners = this.shapeListeners;
		if(shapeListeners==null) return;
		
		// A release is handled before the hit test, so it ends a drag even when the pointer is
		// outside the shape.
		if(ev.getID()==MouseEvent.MOUSE_RELEASED)
		{
			isMouseDown = false;
			if(ev.getButton()==MouseEvent.BUTTON1)
			{
				this.isLeftMouseDown = false;
			}
			if(ev.getButton() == MouseEvent.BUTTON3)
			{
				this.isRightMouseDown = false;
			}
		}
		
		// Deltas are measured from the previous event. For example, a press at (10,10) followed by
		// a drag to (13,8) gives dx 3 and dy -2.
		if(isMouseDown && ev.getID()==MouseEvent.MOUSE_DRAGGED)
		{
			double mouseDx = ev.getX() - oldMouseX;
			double mouseDy = ev.getY() - oldMouseY;
			
			oldMouseX = ev.getX();
			oldMouseY = ev.getY();
					
			for (Iterator cls = shapeListeners.iterator(); cls.hasNext();)
			{
				PAShapeListener cl = (PAShapeListener) cls.next();
				cl.shapeDragged(this, (float) mouseDx, (float) mouseDy);
			}
		}
		
		// The hit test uses the transformed java.awt.Shape. Enter and exit fire only when the
		// inside state changes, not on every event.
		if(getShape().contains(ev.getX(), ev.getY()))
		{
			if(!isInside)
			{
				isInside = true;
				for (Iterator cls = shapeListeners.iterator(); cls.hasNext();)
				{
					PAShapeListener cl = (PAShapeListener) cls.next();
					cl.shapeEntered(this);
				}	
			}
			
			if(ev.getID()==MouseEvent.MOUSE_PRESSED)
			{
				// Only the first press of a held sequence records the drag origin, so pressing a
				// second button keeps the original point.
				if(!isMouseDown)
				{
					isMouseDown = true;
					
					oldMouseX = ev.getX();
					oldMouseY = ev.getY();
					
					mouseDownX = ev.getX();
					mouseDownY = ev.getY();
				}
				if(ev.getButton()==MouseEvent.BUTTON1)
				{
					this.isLeftMouseDown = true;
				}
				if(ev.getButton() == MouseEvent.BUTTON3)
				{
					this.isRightMouseDown = true;
				}
				
				if(shapeListeners!=null)
				{
					for (Iterator cls = shapeListeners.iterator(); cls.hasNext();)
					{
						PAShapeListener cl = (PAShapeListener) cls.next();
						cl.shapePressed(this);
					}
				}
			}
			else if(ev.getID()==MouseEvent.MOUSE_RELEASED)
			{
				for (Iterator cls = shapeListeners.iterator(); cls.hasNext();)
				{
					PAShapeListener cl = (PAShapeListener) cls.next();
					cl.shapeReleased(this);
				}
			}			
		
		}
		else
		{
			if(isInside)
			{
				isInside = false;
				for (Iterator cls = shapeListeners.iterator(); cls.hasNext();)
				{
					PAShapeListener cl = (PAShapeListener) cls.next();
					cl.shapeExited(this);
				}
			}
		}
		
	}
	
	/** Adds a new listener to the shape. All the listeners are called 
	 * whenever the mouse is hovered over the shape, pressed, released or 
	 * dragged. */
	public void addShapeListener(PAShapeListener cl)
	{
		// The applet is told about this shape only when the first listener is added. Removing the
		// last listener does not unregister it.
		if(shapeListeners.isEmpty())
		{
			applet.registerMouseEvent(this);
		}
		shapeListeners.add(cl);
	}
	
	/** Removes a listener from the shape. Returns true if the listener 
	 * was found, or false otherwise. */
	public boolean removeShapeListener(PAShapeListener cl)
	{
		return shapeListeners.remove(cl);
	}
	
	/** Set the fill colour of this shape */
	public void setFillColour(int colour)
	{
		fillColour = colour;
	}
	
	/** Get the current fill colour. */
	public int getFillColour()
	{
		return fillColour;
	}
	
	/** Set the border colour of this shape */
	public void setBorderColour(int colour)
	{
		borderColour = colour;
	}
	
	/** Set the width of this shape's border line. */
	public void setBorderWidth(float borderWidth)
	{
		this.borderWidth = borderWidth;
	}
	
	public void setDefaultAppearance()
	{
		// A single value passed to color gives a grey level, so the default is a light grey fill
		// with a dark grey border.
		fillColour = applet.color(DEFAULT_FILL_COLOUR);
		borderColour = applet.color(DEFAULT_BORDER_COLOUR);
		borderWidth = DEFAULT_BORDER_WIDTH;
	}
	
	public boolean isLeftMouseDown()
	{
		return isLeftMouseDown;
	}
	
	public boolean isRightMouseDown()
	{
		return isRightMouseDown;
	}
	
	/** Getter for the x position of the last mouse-down event. */
	public double getMouseDownPosX()
	{
		return mouseDownX;
	}
	
	/** Getter for the y position of the last mouse-down event. */
	public double getMouseDownPosY()
	{
		return mouseDownY;
	}
	
	
	public abstract void reScaleToBb(Rectangle2D currentBb, Rectangle2D newBb);
	
	/** Return this shape as a java.awt.Shape, with any necessary transforms applied. */
	public abstract Shape getShape();
	
	
	/** Returns the width of the transformed shape's bounding box. */
	public float getWidth(){
		return (float) getShape().getBounds2D().getWidth();
	}
	
	
	/** Returns the height of the transformed shape's bounding box. */
	public float getHeight(){
		return (float) getShape().getBounds2D().getHeight();
	}
	
	
	/** Returns the x position of the transformed shape's bounding box. */
	public float getX(){
		return (float) getShape().getBounds2D().getX();
	}
	
	
	/** Returns the y position of the transformed shape's bounding box. */
	public float getY(){
		return (float) getShape().getBounds2D().getY();
	}
	
	
	/** Returns this shape's name. */
	public String getId(){
		return id;
	}
	
	/** Set this shape's name. */
	public void setId(String id){
		this.id = id;
	}
	
	
	/** Returns the registered applet. */
	static public PApplet getApplet(){
		return applet;
	}
	
	
	/** Returns 0 if both shapes' bounding boxes have the same largest dimension, 
	 * 1 if A is bigger than B, and -1 if B is bigger than A. */
	public int compareTo(PAShape shape)
	{
		
		// Only the larger dimension is compared, so a 10x100 shape equals a 100x10 shape.
		float thisMaxDimension = Math.max(getWidth(), getHeight());
		float otherMaxDimension = Math.max(shape.getWidth(), shape.getHeight());
		
		// Check which is bigger
		if(thisMaxDimension > otherMaxDimension)
		{
			return 1;
		}
		else if(thisMaxDimension < otherMaxDimension)
		{
			return -1;
		}
		// If they're the same, the order doesn't matter.
		return 0;
	}
	
	
	/** Returns a shallow copy of the shape. */
	public Object clone()
	{
		try
		{
			// The copy is shallow: it shares the listener collection and every other referenced
			// object with the original.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
			return null;
		}
	}

}
