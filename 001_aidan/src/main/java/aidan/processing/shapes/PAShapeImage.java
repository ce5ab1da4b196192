/*
 * Draws a PImage stretched into a fixed rectangle, with an alpha tint. The same rectangle serves
 * as its outline for hit-testing and bounds. Moving shifts the corner and leaves the size as it
 * is.
 */
package aidan.processing.shapes;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import processing.core.PApplet;
import processing.core.PImage;

public class PAShapeImage extends PAShape
{
	PImage pImage = null;
	/**
	 * Alpha handed to tint(); 255 draws the image fully opaque.
	 */
	int transp = 255;
	float x,y,w,h;

	public PAShapeImage(PImage img, float x, float y, float w, float h)
	{
		super();
		this.pImage = img; 
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
	
	
	public PAShapeImage(String id, PImage img, float x, float y, float w, float h)
	{
		this(img,x,y,w,h);
		
		this.id = id;
		
	}
	
	
	public void setTransparency(int transp)
	{
		this.transp = transp;
	}
	
	
	@Override
	protected void drawShape()
	{
		if(isVisible)
		{
			applet.imageMode(PApplet.CORNER);
			
			// The tint sets alpha only, with full grey, and noTint() right after keeps it from
			// leaking into later image draws.
			applet.tint(255, transp);
			applet.image(pImage, x, y, w, h);
			applet.noTint();
		}
	}



	@Override
	public Shape getShape()
	{		
        return new Rectangle2D.Float(x,y,w,h);
	}
	
	@Override
	public void move(float dx, float dy)
	{
		x += dx;
		y += dy;
	}
	
	@Override
	public void reScaleToBb(Rectangle2D curBb, Rectangle2D newBb)
	{
	}
}
