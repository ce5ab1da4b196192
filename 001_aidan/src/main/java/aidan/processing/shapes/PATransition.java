/*
 * Holds the state of a stepped change between two views: a step counter plus the new shape,
 * colour, palette, hierarchy, depth and zoom data. A caller stores the new data, calls stage()
 * each frame for the fraction done, then nextStep(), until done() is true. The zoom pair keeps the
 * panel's visible extent before the change and the target extent, so the two can be blended by
 * stage().
 */
package aidan.processing.shapes;

import aidan.colour.Palette;
import aidan.processing.datastructures.PAAttribData;
import aidan.processing.datastructures.PAShapeData;

import java.awt.geom.Rectangle2D;

import processing.core.PApplet;

public class PATransition
{
	
	public enum TransitionType
	{
		INSTANT, 
		FADE, 
		MORPH
	}
	
	PAShapeData newShapeData[];
	PAAttribData newColourData[];
	Palette[] newPalettes;

	String[] newHier;
	
	Rectangle2D zoomEx, oldZoomEx;
	
	/**
	 * Stays -1 until setNewDepth is called.
	 */
	int newDepth = -1;
	
	int numSteps, curStep;
	
	TransitionType transitionType;

	public PATransition(int numSteps, TransitionType transitionType)
	{
		this.numSteps = numSteps;
		curStep = 0;
		this.transitionType = transitionType;
	}
	
	public void setNewDepth(int newDepth)
	{
		this.newDepth = newDepth;
	}
	
	public int getNewDepth()
	{
		return this.newDepth;
	}

	public void setNewShapeData(PAShapeData[] newShapeData)
	{
		this.newShapeData = newShapeData;
	}
	
	public void setNewColourData(PAAttribData[] newColourData)
	{
		this.newColourData = newColourData;
	}
	
	public void setNewPalettes(Palette[] newPalettes)
	{
		this.newPalettes = newPalettes;
	}

	public Rectangle2D getOldZoomExtent()
	{
		return oldZoomEx;
	}
	
	/**
	 * If either area of the panel is null, both zoom extents keep their earlier values. Otherwise
	 * the old extent is the panel's screen rectangle mapped linearly from drawArea into coordArea.
	 */
	public void setNewZoomExtent(PAAbstractPanel panel, Rectangle2D newZoomExtent)
	{
		if(panel.drawArea == null || panel.coordArea == null){
			// Area extents are not defined yet, so nothing can be changed
			return;
		}
		else{
			this.zoomEx = newZoomExtent;
			
			// Example: drawArea x 100 and width 200, coordArea x 0 and width 50; screen x 0 maps
			// to -25, and a panel width of 400 maps to 100.
			float curCornerX = PApplet.map(0, panel.drawArea.getX(panel), panel.drawArea.getX(panel)+panel.drawArea.getWidth(panel), (float)panel.coordArea.getX(), (float)(panel.coordArea.getX() + panel.coordArea.getWidth()));
			float curCornerY = PApplet.map(0, panel.drawArea.getY(panel), panel.drawArea.getY(panel)+panel.drawArea.getHeight(panel), (float)panel.coordArea.getY(), (float)(panel.coordArea.getY() + panel.coordArea.getHeight()));
			float curCornerWidth = PApplet.map(panel.getWidth(), 0, panel.drawArea.getWidth(panel), 0, (float)panel.coordArea.getWidth());
			float curCornerHeight = PApplet.map(panel.getHeight(), 0, panel.drawArea.getHeight(panel), 0, (float)panel.coordArea.getHeight());

			this.oldZoomEx = new Rectangle2D.Float(curCornerX, curCornerY, curCornerWidth, curCornerHeight);
		}
	}
	
	public Rectangle2D getNewZoomExtent()
	{
		return zoomEx;
	}

	public void nextStep()
	{
		curStep++;
	}
	/**
	 * The check is strictly greater, so with numSteps 10, steps 0 to 10 all run. That is 11
	 * frames, and the last has stage() equal to 1.
	 */
	public boolean done()
	{
		if(curStep>numSteps) return true;
		return false;
	}
	
	/**
	 * The linear fraction done; curStep 3 of numSteps 10 gives 0.3. With numSteps 0 this is 0/0,
	 * which is NaN in float arithmetic.
	 */
	public float stage()
	{
		return (float)curStep/(float)numSteps;
	}
	public int curStep()
	{
		return curStep;
	}
	
	public TransitionType getTransitionType()
	{
		return transitionType;
	}
	
	public void setTransitionType(TransitionType type)
	{
		transitionType = type;
	}
	
	public PAShapeData[] getNewShapeData()
	{
		return newShapeData;
	}
	
	public PAAttribData[] getNewColourData()
	{
		return newColourData;
	}
	
	public Palette[] getNewPalettes()
	{
		return newPalettes;
	}
	
	public int getNumSteps()
	{
		return numSteps;
	}

	public String[] getNewHier()
	{
		return newHier;
	}

	public void setNewHier(String[] newHier)
	{
		this.newHier = newHier;
	}
}
