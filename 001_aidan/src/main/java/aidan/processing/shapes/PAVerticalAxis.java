/*
 * A panel for a one-dimensional axis: zoom and pan are held to the vertical direction. Values are
 * queued with addValue and become point shapes on the next draw, placed by linear scaling between
 * the axis limits.
 */
package aidan.processing.shapes;

import java.util.HashMap;
import java.util.Iterator;

import processing.core.PApplet;

public class PAVerticalAxis extends PAAbstractPanel
{
	float axisMin;
	float axisMax;
	
	HashMap<String, Float> valuesToAdd;
	
	public PAVerticalAxis(int x, int y, int w, int h, float axisMin, float axisMax)
	{
		super(x,y,w,h,0);
		
		limitZoomPan = false;
		
		this.axisMin = axisMin;
		this.axisMax = axisMax;
		
		valuesToAdd = new HashMap<String, Float>();
	}
	
	
	/** 
	 * @see aidan.processing.shapes.PAAbstractPanel#zoom(int, int, int) 
	 */
	@Override
	public void zoom(int originX, int originY, int direction)
	{
		// The caller's x is ignored and the horizontal centre of the axis is used as the zoom
		// origin.
		super.zoom((int) (getX() + getWidth()/2.f), originY, direction);
	}
	
	/** 
	 * @see aidan.processing.shapes.PAAbstractPanel#pan(float, float)
	 */
	@Override
	public void pan(float dx, float dy)
	{
		// Horizontal drag is dropped, so the axis pans only vertically.
		super.pan(0, dy);
	}
	
	
	@Override
	public void drawShape()
	{
		// Each pending value becomes a radius 5 point on the axis centre line. It is added as a
		// lasting child, and the queue is then cleared so each value is added once. Example:
		// axisMin 0, axisMax 100, height 200, value 25 gives y 50.
		Iterator<String> it = valuesToAdd.keySet().iterator();
		while(it.hasNext())
		{
			String id = it.next();
			float x = getWidth()/2.f;
			float y = PApplet.map(valuesToAdd.get(id), axisMin, axisMax, 0, getHeight());
			
			PAPoint P = new PAPoint(x, y, 5);
			
			P.setId(id);
			add(P);
		}
		valuesToAdd.clear();
		
		super.drawShape();
	}
	
	
	/**
	 * A second call with the same id before the next draw replaces the pending value.
	 */
	public void addValue(String id, float value)
	{
		valuesToAdd.put(id, value);		
	}

}
