/*
 * Draws a white, borderless 32-pixel strip across the bottom of the sketch window, with a logo at
 * its left and a link text right-aligned at its bottom-right, and opens the link in a new window
 * when pressed. Its inner listener shows a hand cursor and darker text while the pointer is over
 * the strip, restores both on exit, and calls loop() each time so the new colour gets drawn.
 */
package aidan.processing.panels;

import aidan.processing.shapes.PARectangle;
import aidan.processing.shapes.PAShape;
import aidan.processing.shapes.PAShapeAdapter;

import processing.core.PFont;
import processing.core.PImage;

public class PACityBar extends PARectangle {
	
	PImage logo;
	String urlText;
	String url;
	PFont f;
	/**
	 * Grey level of the link text: 150 normally, 80 while the pointer is over the bar.
	 */
	int textColour = 150; 
	
	public PACityBar(String urlText, String url) 
	{
		super(0, applet.getHeight() - 32, applet.getWidth(), 32);
	
		this.urlText = urlText;
		this.url = url;
		
		// The font "Tahoma-12.vlw" must be located in the 
		// sketch's "data" directory to load successfully
		f = applet.loadFont("Tahoma-12.vlw");
		logo = applet.loadImage("city_logo.png");

		addShapeListener(new Listener());

		setFillColour(255);
		setBorderWidth(0);
		
	}
	
	class Listener extends PAShapeAdapter {
		@Override
		public void shapeEntered(PAShape shape) {
			applet.cursor(processing.core.PConstants.HAND);
			textColour = 80;
			applet.loop();
		}
		@Override 
		public void shapeExited(PAShape shape) {
			applet.cursor(processing.core.PConstants.ARROW);
			textColour = 150;		
			applet.loop();
		}
		
		@Override 
		public void shapePressed(PAShape shape)
		{	
			applet.link(url, "_new");

		}
		
	}
	
	public void drawShape()
	{
		//draw the bar itself
		super.drawShape();
		
		
		//display city logo
		applet.imageMode(applet.CORNER);
		applet.image(logo, 0, getY());
			
		applet.textAlign(applet.RIGHT, applet.BOTTOM);	
		applet.textFont(f);
		applet.fill(textColour);
		applet.text(urlText, getWidth() - 2, getY() + getHeight() - 2);
		
		
	}

}
