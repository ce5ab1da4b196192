/*
 * Shows hierarchical shape data one level at a time, colours each shape from per-level attribute
 * data through a per-level palette, labels shapes, and animates changes of data, level or zoom.
 * changeData() is the entry point for new data: INSTANT swaps everything at once, FADE swaps at
 * once and then blends a snapshot of the old image out over the new one, and MORPH shows
 * interpolating shapes for ids shared by old and new data and swaps in the new data only when the
 * transition ends. drawShape() advances the running transition once per frame, recolours the
 * current level when its flag is set, and keeps the sketch looping until the transition clears.
 * The shape, colour, palette, flag and labeller arrays are all indexed by level.
 */
package aidan.processing.panels;

import aidan.colour.Palette;
import aidan.colour.PaletteContinuous;
import aidan.colour.PaletteDiverging;
import aidan.colour.PaletteNominal;
import aidan.colour.PaletteSequential;
import aidan.processing.datastructures.PAAttribData;
import aidan.processing.datastructures.PAShapeData;
import aidan.processing.datastructures.PASpatialIndex;
import aidan.processing.shapes.PALabeller;
import aidan.processing.shapes.PAPolygonMorph;
import aidan.processing.shapes.PARectangle;
import aidan.processing.shapes.PARectangleMorph;
import aidan.processing.shapes.PAShape;
import aidan.processing.shapes.PAShapeAdapter;
import aidan.processing.shapes.PATransition;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import processing.core.PApplet;
import processing.core.PImage;

/**
 * A flexible panel to display PA* shapes, and monitor user interaction with these shapes
 *
 */

public class PADataPanel extends PAPanel 
{	
	/**
	 * Index of the displayed level into shapeData, colourData, palettes and needToReColour.
	 */
	private int curLevel = 0;
	/**
	 * -1 means no highlight; otherwise labels on this level are drawn in full colour, others
	 * faded, and levels up to max(curLevel, highlightLevel) are labelled.
	 */
	private int highlightLevel = -1;
	private boolean showLabels = true;
	/**
	 * Built over the shapes of every level, so the label listener can find shapes in view at
	 * context levels as well as the current one.
	 */
	private PASpatialIndex spatialIndexAll;

	/**
	 * Indexed by level; a null or missing entry means that level gets no labels.
	 */
	private PALabeller[] shapeLabellers = new PALabeller[0];
	/**
	 * One flag per level; drawShape() reads needToReColour[curLevel], so the array must be longer
	 * than curLevel. Length 1 covers level 0 before any data arrives.
	 */
	private boolean[] needToReColour = new boolean[1];
	
	private Palette[] palettes;
	private PAAttribData[] colourData;
	private PAShapeData[] shapeData;
	/**
	 * Snapshot of the panel taken when a FADE starts, drawn over the new content with falling
	 * alpha.
	 */
	private PImage oldBuffer; //used for fade animation
	/**
	 * Non-null exactly while a transition is running; INSTANT transitions clear it before
	 * changeData() returns.
	 */
	private PATransition transitionState;
	
	boolean onlyLabelCurLevel = false;
	
	String[] hier;
	
	/**
	 * Alpha (0-255) applied to every fill set by reColourCurLevel().
	 */
	int contentColourTransparency = 200;
	/**
	 * Set by finishTransition(); the next drawShape() then ends the transition as if it were done.
	 */
	boolean finishTransitionNow = false;
	
	/**
	 * Creates an empty panel; data is supplied later through changeData().
	 */
	public PADataPanel(int x, int y, int w, int h, String renderer) {
		this(x, y, w, h, null, null, null, renderer, COORD_REL_NOSTRETCH);
	}
	
	public PADataPanel(int x, int y, int w, int h, PAShapeData[] shapeData, PAAttribData[] colourData, Palette[] palettes, String renderer) {
		this(x, y, w, h, shapeData, colourData, palettes, renderer, COORD_REL_NOSTRETCH);	
	}
	
	/**
	 * Basic constructor.
	 * @param x PApplet window x coordinate
	 * @param y PApplet window y coordinate
	 * @param w width
	 * @param h height
	 * @param renderer PApplet rendered to use for this panel (JAVA2D, P2D or P3D)
	 */

	public PADataPanel(int x, int y, int w, int h, PAShapeData[] shapeData, PAAttribData[] colourData, Palette[] palettes, String renderer, int coordMode)
	{
		super(x, y, w, h, coordMode, renderer);
		
		fillColour = 255;
		
		addShapeListener(new DataPanelListener());

		shapeLabellers = new PALabeller[1];
		// Initial data goes through an INSTANT transition so the same replacement path is used;
		// any of the three arrays left null is simply not replaced.
		PATransition transition = new PATransition(0, PATransition.TransitionType.INSTANT);
		transition.setNewColourData(colourData);
		transition.setNewShapeData(shapeData);
		transition.setNewPalettes(palettes);
		changeData(transition);
	}
	
	private void reColourCurLevel()
	{
		// Without colour data the fills stay as they are; clearing the flag stops drawShape()
		// calling this every frame.
		if (colourData == null) {
			needToReColour[curLevel] = false;
			return;
		}
		
		// Outside a MORPH each shape of the current level gets its final colour; during a MORPH
		// colours are blended between the old and the new palettes and data.
		if (!this.inTransition() || transitionState.getTransitionType() != PATransition.TransitionType.MORPH)
		{
			PAShapeData shapes = shapeData[curLevel];
			Iterator<String> it = shapes.getIds().iterator();
			while (it.hasNext())
			{
				String id = it.next();
				PAShape node = shapes.get(id);
				
				// Colour values are looked up by the same id that keys the shape.
				Object value = colourData[curLevel].get(id);		

				Color colour = null;
				// Shapes with no value get light grey at the panel alpha; a palette that returns
				// null for a value gives flat grey 150.
				if (value == null) {
					colour = new Color(200, 200, 200, contentColourTransparency);
				} else
					colour = palettes[curLevel].getColour(colourData[curLevel].get(id));
							
				if (colour != null)
					node.setFillColour(applet.color(colour.getRed(), colour.getGreen(), colour.getBlue(), contentColourTransparency));
				else
					node.setFillColour(150);
			}
			needToReColour[curLevel] = false;
			
		} else {
			// If the transition supplies no new palettes or colour data, use the 
			// starting ones to determine new colours
			Palette[] palettes1 = palettes;
			Palette[] palettes2 = transitionState.getNewPalettes();
			
			if (palettes2 == null)
				palettes2 = palettes1;
			
			PAAttribData[] colourData1 = colourData;
			PAAttribData[] colourData2 = transitionState.getNewColourData();
			
			if (colourData2 == null)
				colourData2 = colourData1;
			// If neither the panel nor the transition has colour data there is nothing to blend,
			// and the fills are left unchanged.
			if (colourData1 == null || colourData2 == null) return;

			// The flag is not cleared in this branch, so blending reruns every frame; when the
			// MORPH ends, the new colour data and palettes replace the old ones, every flag is set
			// again, and the non-morph branch then sets the final colours and clears the flag.
			Iterator<PAShape> it = getShapesInView().iterator();
			while (it.hasNext())
			{
				PAShape shape = it.next();
				String id = shape.getId();
				Color colour1 = palettes1[curLevel].getColour(colourData1[curLevel].get(id));
				Color colour2 = palettes2[curLevel].getColour(colourData2[curLevel].get(id));
				if (colour1 != null && colour2 != null) {

					// lerp gives start + (end - start) * stage: a red going from 0 to 200 at stage
					// 0.25 becomes 50.
					int colour = applet.color(
							 applet.lerp(colour1.getRed(),   colour2.getRed(),   transitionState.stage()),
							 applet.lerp(colour1.getGreen(), colour2.getGreen(), transitionState.stage()),
							 applet.lerp(colour1.getBlue(),  colour2.getBlue(),  transitionState.stage()),
							contentColourTransparency);
					shape.setFillColour(applet.color(applet.red(colour), applet.green(colour), applet.blue(colour), contentColourTransparency));
				} else
					shape.setFillColour(applet.color(200, contentColourTransparency));
			}
		}
	}
	
	public int getContentColourTransparency()
	{
		return contentColourTransparency;
	}
	
	/**
	 * Only fills set afterwards use the new alpha; call reColour() to apply it to the shapes
	 * already coloured.
	 */
	public void setContentColourTransparency(int contentTransparency)
	{
		contentColourTransparency = contentTransparency;
	}
	
	/**
	 * Setting this parameter to true means the datapanel will only label shapes from the current level. 
	 * If false (default is false), 
	 * the datapanel will label all shapes in the hier, both from the current level, and those currently 
	 * providing context (grey/faded out)
	 * @param onlyLabelCurLevel
	 */
	public void setOnlyLabelCurLevel(boolean onlyLabelCurLevel)
	{
		this.onlyLabelCurLevel = onlyLabelCurLevel;
		
	}

	/**
	 * Replaces the "datapanel" shape group with the shapes of the chosen level. A level that is
	 * current or out of range is ignored, but a redraw is still flagged.
	 */
	public void changeLevel(int level)
	{
		if (level != curLevel && level >= 0 && level < shapeData.length )
		{
			curLevel = level;
			clear("datapanel");
			Iterator<String> it = shapeData[level].getIds().iterator();
			while (it.hasNext())
				add(shapeData[level].get(it.next()), "datapanel");
	
			// When called from within changeData() a transition is already set, so no second FADE
			// is started; the level change then rides the running transition.
			if (!this.inTransition())
				changeData(new PATransition(10, PATransition.TransitionType.FADE));
		} 
		
		flagToRedraw();
	}
	
	/**
	 * Same as changeLevel(int) but the caller picks the transition type, and clear() empties every
	 * shape group and nulls coordArea before the new level is added.
	 */
	public void changeLevel(int level, PATransition.TransitionType transition)
	{
		if (level != curLevel && level >= 0 && level < shapeData.length )
		{
			curLevel = level;
			
			clear();
			Iterator<String> it = shapeData[level].getIds().iterator();
			while (it.hasNext())
				add(shapeData[level].get(it.next()), "datapanel");
			
			if (!this.inTransition())
				changeData(new PATransition(10, transition));
			
		} 
	}
	
	
	public void highLightLevel(int level)
	{
		
		// Levels at or beyond shapeData.length leave the highlight unchanged; a redraw is flagged
		// either way.
		if (level < shapeData.length)
			highlightLevel = level;
		
		flagToRedraw();
	}
	
	/**
	 * Replaces the selection with the current level's shapes whose colour value lies in [rangeMin,
	 * rangeMax], both ends included; shapes without a value are skipped.
	 */
	public void highlightShapesOnColourData(float rangeMin, float rangeMax)
	{
		clearSelected();	
		Iterator<String> it = shapeData[curLevel].getIds().iterator();
		while (it.hasNext())
		{
			String id = it.next();
			if (colourData[curLevel].containsKey(id))
			{
				double v = (double)colourData[curLevel].get(id);	
				if (v >= rangeMin && v <= rangeMax)
				addShapeToHighlight(shapeData[curLevel].get(id));
			}
		}
		
	}
	
	public void unhighLightLevel()
	{
		highlightLevel = -1;
		flagToRedraw();
	}
	
	public boolean showingLabels()
	{
		return showLabels;
	}
	
	public void showLabels(boolean showLabels)
	{
		this.showLabels = showLabels;
		flagToRedrawOverlay();
	}
	
	public Palette getCurPalette()
	{
		return palettes[curLevel];
	}
	
	public void setLabeller(int level, PALabeller shapeLabeller)
	{
		// Grows the array to level + 1 and keeps existing entries: length 1 and level 3 gives
		// length 4, with slots 1 and 2 null.
		if (level > shapeLabellers.length -1)
		{
			PALabeller[] shapeLabellers = new PALabeller[level + 1];
			System.arraycopy(this.shapeLabellers, 0, shapeLabellers, 0, this.shapeLabellers.length);
			this.shapeLabellers = shapeLabellers;
			
		}
		this.shapeLabellers[level] = shapeLabeller;

	}
	
	protected PALabeller getLabeller(int level)
	{
		PALabeller labeller = null;
		// Levels beyond the array have no labeller and get null.
		if (level < shapeLabellers.length)
			labeller = shapeLabellers[level];
		
		return labeller;
	}
	
	public boolean inTransition()
	{
		if (transitionState != null)
			return true;
		return false;
	}
	
	/**
	 * Installs new per-level shapes, shows a level from them, rebuilds the all-level spatial index
	 * and marks every level for recolouring.
	 */
	private void replaceShapeData(PAShapeData[] shapeData, int newDepth)
	{	
		
		this.shapeData = shapeData;
		int level;
		// newDepth -1 keeps the current level, which is then clamped to the last level: curLevel 4
		// with 3 levels gives 2. An empty array leaves level 0.
		if (newDepth >= 0)
			level = newDepth;
		else
			level = curLevel;

		if (level != 0 && level > shapeData.length - 1)
			level = shapeData.length - 1;

		// Forces changeLevel() to treat the target as a change, so the shapes are re-added even
		// when the level number stays the same.
		curLevel = -1;
		
		changeLevel(level);
		spatialIndexAll = new PASpatialIndex( this, 10);
		// A set, so a shape object held by more than one level is indexed once.
		HashSet<PAShape> shapeSet = new HashSet<PAShape>();
		
		for (int i = 0; i < shapeData.length; i++)
			shapeSet.addAll(shapeData[i].getShapes());
		spatialIndexAll.buildSpatialIndex(shapeSet);
			
		// Trigger the relevant level of shapes to be redrawn when draw() is called next
		needToReColour = new boolean[shapeData.length];
		for (int i = 0; i < needToReColour.length; i++)
			needToReColour[i] = true;

	}
	
	private void replaceColourData(PAAttribData[] colourData)
	{

		this.colourData = colourData;
		
		// Trigger the relevant level of shapes to be redrawn when draw() is called next
		needToReColour = new boolean[colourData.length];
		for (int i = 0; i < needToReColour.length; i++)
			needToReColour[i] = true;
		
	}
	
	private void replacePalettes(Palette[] newPalettes)
	{
		// Assume new palettes, replace the old ones
		this.palettes = transitionState.getNewPalettes();
		
		needToReColour = new boolean[palettes.length];
		for (int i = 0; i < needToReColour.length; i++)
			needToReColour[i] = true;
	}

	public void finishTransition()
	{
		// The ending is applied on the next drawShape(), not here; with no transition running this
		// does nothing.
		if (inTransition())
		{
			finishTransitionNow = true;
		}
	}
	
	/** 
	 * removes shape data from datapanel 
	 */
	public void clear()
	{
		// Beyond removing the shapes, coordArea is nulled.
		super.clear();
		coordArea = null;
		
	}
	
	public void changeData(PATransition transition)
	{
		// Set before any replacement so that changeLevel(), called below, sees a running
		// transition and starts no FADE of its own.
		transitionState = transition;
		
		// A MORPH needs current shapes to start from and the same level at both ends; otherwise it
		// is run as a FADE.
		if (transition.getTransitionType() == PATransition.TransitionType.MORPH && shapeData == null)
			transition.setTransitionType(PATransition.TransitionType.FADE);
		if (transition.getTransitionType() == PATransition.TransitionType.MORPH && transition.getNewDepth() != -1 && transition.getNewDepth() != getCurLevel())
			transition.setTransitionType(PATransition.TransitionType.FADE);
			
		
		
		
		// The type checks are separate ifs in the order INSTANT, MORPH, FADE, so a MORPH that
		// changes to FADE below also runs the FADE block.
		if (transition.getTransitionType() == PATransition.TransitionType.INSTANT)
		{
			// This is simplest as just replace all the data members with the new stuff supplied, 
			// or leave it the same if there is none supplied
			
			if (transitionState.getNewShapeData() != null) {
				replaceShapeData(transitionState.getNewShapeData(), transition.getNewDepth());			
			}
			
			if (transitionState.getNewColourData() != null) {
				replaceColourData(transitionState.getNewColourData());
			}
			if (transitionState.getNewPalettes() != null)
				replacePalettes(transitionState.getNewPalettes());	
			
			if (transitionState.getNewZoomExtent() != null)
				zoomTo(transitionState.getNewZoomExtent());
			
			
			transitionState = null;
			
		}
		
		
		if (transition.getTransitionType() == PATransition.TransitionType.MORPH)
		{
			// For the morph transition, we need to morph the colour and shape components.
			
			if (transitionState.getNewShapeData() != null)
			{ 
				// Morph the shape data, and at the end of the transition, set the new shape data to the morphed data

				// Work out which shapes are common to both the old and the new shape data
				boolean noMorphShapes = true;
				
				// Only levels present in both old and new data are morphed: 3 old and 2 new levels
				// give 2.
				PAShapeData[] morphShapes = new PAShapeData[PApplet.min(shapeData.length,transition.getNewShapeData().length)];
				
				for (int i = 0; i < morphShapes.length; i++)
					morphShapes[i] = new PAShapeData();

				for (int i = 0; i < morphShapes.length; i++)
				{
					morphShapes[i] = new PAShapeData();

					Iterator<String> it = shapeData[i].getIds().iterator();
					while (it.hasNext())
					{
						String id = it.next();

						PAShape startShape = shapeData[i].get(id);
						PAShape endShape =  transition.getNewShapeData()[i].get(id);
						
						if (startShape != null && endShape != null)
						{
							PAShape morphShape;
							// Two rectangles morph as a rectangle; any other pair is morphed as
							// polygons.
							if (startShape instanceof PARectangle && endShape instanceof PARectangle)
							    morphShape = new PARectangleMorph(startShape, endShape, transitionState);
							else
							    morphShape = new PAPolygonMorph(startShape, endShape, transitionState);
							
							morphShapes[i].put(id, morphShape);
							noMorphShapes = false;
						}
					}
				}
			
				// The morph shapes are shown for the whole transition; drawShape() installs the
				// real new shapes when it ends.
				if (!noMorphShapes) 
					replaceShapeData(morphShapes, -1);
				else
					// Unable to morph (no common shape object id) - so fade to the new data	
					transition.setTransitionType(PATransition.TransitionType.FADE);
				
				hier = transition.getNewHier();
			} 

			// Colour data and palettes are not replaced yet; reColourCurLevel() blends towards
			// them each frame while every flag stays set.
			if (transitionState.getNewColourData() != null || transitionState.getNewPalettes() != null)
			{
				// Trigger the relevant level of shapes to be redrawn when draw is called next
				needToReColour = new boolean[shapeData.length];
				for (int i = 0; i < needToReColour.length; i++)
					needToReColour[i] = true;
			}

		}
		
		if (transition.getTransitionType() == PATransition.TransitionType.FADE)
		{
			// Taken before any data is replaced, so the snapshot shows the old state.
			oldBuffer = this.getImage();
			
			if (transitionState.getNewShapeData() != null) {
				replaceShapeData(transitionState.getNewShapeData(), transition.getNewDepth());			
			}
			else if (transition.getNewDepth() != -1)
				changeLevel(transition.getNewDepth());	
			
			if (transitionState.getNewColourData() != null) {
				replaceColourData(transitionState.getNewColourData());
			}
			if (transitionState.getNewPalettes() != null)
				replacePalettes(transitionState.getNewPalettes());	
			
			if (transitionState.getNewZoomExtent() != null)
				zoomTo(transitionState.getNewZoomExtent());
		}
		
		flagToRedraw();
		
	}
	
	public void drawShape() 
	{
		if (this.inTransition()) 
		{				
			// Morph shapes move every step, so the content must be redrawn each frame.
			if (transitionState.getTransitionType() == PATransition.TransitionType.MORPH)
				flagToRedraw();
			
			transitionState.nextStep();
			
			// If there is a morph in terms of the extents of the shape panel, adjust the scale and translation
			if (transitionState.getNewZoomExtent() != null && ! transitionState.done())
			{
				Rectangle2D oldZoomExtent = transitionState.getOldZoomExtent();
				Rectangle2D newZoomExtent = transitionState.getNewZoomExtent();
				
				
				// Zoom extent is blended per component: an x going from 0 to 100 at stage 0.5
				// becomes 50.
				float x = PApplet.lerp((float)oldZoomExtent.getX(), (float)newZoomExtent.getX(), transitionState.stage());
				float y = PApplet.lerp((float)oldZoomExtent.getY(), (float)newZoomExtent.getY(), transitionState.stage());
				float w = PApplet.lerp((float)oldZoomExtent.getWidth(), (float)newZoomExtent.getWidth(), transitionState.stage());
				float h = PApplet.lerp((float)oldZoomExtent.getHeight(), (float)newZoomExtent.getHeight(), transitionState.stage());

				zoomTo(new Rectangle2D.Float(x, y, w, h));
			}
			
			if (transitionState.done() || finishTransitionNow)
			{
				finishTransitionNow = false;
				
				// FADE and INSTANT have already swapped their data; a MORPH swaps its new shapes,
				// colour data and palettes in here, replacing the morph shapes.
				if (transitionState.getTransitionType() == PATransition.TransitionType.MORPH)
				{
					if (transitionState.getNewShapeData() != null)
						replaceShapeData(transitionState.getNewShapeData(), -1);
					
					if (transitionState.getNewColourData() != null)
						replaceColourData(transitionState.getNewColourData());
					
					if (transitionState.getNewPalettes() != null)
						replacePalettes(transitionState.getNewPalettes());
				}
					
				transitionState = null;
			}
			
			applet.loop(); //redraw every frame until the transition has finished
		}

		// Checked after the transition step so data swapped in this frame gets its colours before
		// drawing.
		boolean needToRecolour = needToReColour[curLevel];
		if (needToRecolour)
			reColourCurLevel();
		
		super.drawShape();
		applet.resetMatrix();
		
		// Drawn after resetMatrix() so the snapshot sits at the panel position in window
		// coordinates; its alpha falls from 255 towards 1, e.g. about 128 at stage 0.5.
		if (this.inTransition() && transitionState.getTransitionType() == PATransition.TransitionType.FADE)
		{

			applet.pushMatrix();
			applet.resetMatrix();
			
			applet.tint(255, applet.lerp(255, 1, transitionState.stage())); 

			applet.noStroke(); 
			applet.imageMode(applet.CORNER);
			applet.image(oldBuffer, getX(), getY());
			applet.noTint();
			applet.popMatrix();
		}
	}


	
	// Colour generation for local, extreme distributions
	public static PaletteSequential[] generateSeqPalettesLocallyMinMax(PaletteSequential.ColourSchemeSeq scheme, PaletteContinuous.Scaling scaling, PAAttribData[] colourData)
	{
		// Each level's palette spans that level's smallest to largest value; a level with no
		// values keeps a null palette.
		PaletteSequential[] palettes = new PaletteSequential[colourData.length];
		for (int i = 0; i < palettes.length; i++)
		{
			double[] values = colourData[i].getValuesAsNumbers();
			if (values.length > 0) {
				Arrays.sort(values);
				palettes[i] = new PaletteSequential(scheme, values[0], values[values.length - 1], scaling);
			}
		}
		return palettes;	
	}

	/**
	 * Same as above, but built from an ordinal colour scheme.
	 */
	public static PaletteSequential[] generateSeqPalettesLocallyMinMax(PaletteNominal.ColourSchemeOrdinal scheme, PaletteContinuous.Scaling scaling, PAAttribData[] colourData)
	{
		PaletteSequential[] palettes = new PaletteSequential[colourData.length];
		for (int i = 0; i < palettes.length; i++)
		{
			double[] values = colourData[i].getValuesAsNumbers();
			if (values.length > 0) {
				Arrays.sort(values);
				palettes[i] = new PaletteSequential(scheme, values[0], values[values.length - 1], scaling);
			}
		}
		return palettes;	
	}
	
	/**
	 * Each level's range is made symmetric about zero using the larger magnitude: values from -3
	 * to 5 give a palette from -5 to 5.
	 */
	public static PaletteDiverging[] generateDivPalettesLocallyMinMax(PaletteDiverging.ColourSchemeDiv scheme, PaletteContinuous.Scaling scaling, PAAttribData[] colourData)
	{
		PaletteDiverging[] palettes = new PaletteDiverging[colourData.length];
		for (int i = 0; i < palettes.length; i++)
		{
			double[] values = colourData[i].getValuesAsNumbers();
			if (values.length > 0) {
				Arrays.sort(values);
				double max = Math.max(Math.abs(values[0]), Math.abs(values[values.length -1]));		
				palettes[i] = new PaletteDiverging(scheme, max * -1, max, scaling);
			}
		}
		return palettes;	
	}
	
	public static PaletteDiverging[] generateDivPalettesLocallyMinMax(PaletteNominal.ColourSchemeOrdinal scheme, PaletteContinuous.Scaling scaling, PAAttribData[] colourData)
	{
		PaletteDiverging[] palettes = new PaletteDiverging[colourData.length];
		for (int i = 0; i < palettes.length; i++)
		{
			double[] values = colourData[i].getValuesAsNumbers();
			if (values.length > 0) {
				Arrays.sort(values);
				
				double max = Math.max(Math.abs(values[0]), Math.abs(values[values.length - 1]));
				
				palettes[i] = new PaletteDiverging(scheme, max * -1, max, scaling);
			}
		}
		return palettes;	
	}
	
	/**
	 * Generates n palettes based on the minimum and maximum percentile breakpoints of all values in each respective node
	 * @param scheme
	 * @param scaling
	 * @param colourData
	 * @param minPercentile
	 * @param maxPercentile
	 */
	public static PaletteSequential[] generateSeqPalettesLocallyMinMaxPercentiles(PaletteSequential.ColourSchemeSeq scheme, PaletteContinuous.Scaling scaling, PAAttribData[] colourData, int minPercentile, int maxPercentile)
	{
		PaletteSequential[] palettes = new PaletteSequential[colourData.length];
		for (int i = 0; i < palettes.length; i++)
		{
			double[] values = colourData[i].getValuesAsNumbers();
			Arrays.sort(values);
			// Index = percentile / 100 * count, truncated. With 10 values, 5 and 95 give indices 0
			// and 9. A percentile of 100 takes the last value, and an empty level gets no palette.
			if (values.length > 0)
				palettes[i] = new PaletteSequential(scheme, values[Math.min(values.length - 1, (int)(minPercentile/100f * values.length))], values[Math.min(values.length - 1, (int)(maxPercentile/100f * values.length))], scaling);
		}
		return palettes;	
	}

	/**
	 * Generates n palettes based on the minimum and maximum percentile breakpoints of all values in each respective node
	 * @param scheme
	 * @param scaling
	 * @param colourData
	 * @param minPercentile
	 * @param maxPercentile
	 */
	public static PaletteDiverging[] generateDivPalettesLocallyMinMaxPercentiles(PaletteDiverging.ColourSchemeDiv scheme, PaletteContinuous.Scaling scaling, PAAttribData[] colourData, int minPercentile, int maxPercentile)
	{
		// Picks values at the two percentiles with the same index rule as the sequential version,
		// then makes the range symmetric about zero using the larger magnitude; levels with no
		// values keep a null palette.
		PaletteDiverging[] palettes = new PaletteDiverging[colourData.length];
		for (int i = 0; i < palettes.length; i++)
		{
			double[] values = colourData[i].getValuesAsNumbers();
			Arrays.sort(values);
			if (values.length == 0) continue;
			
			double max = Math.max(Math.abs(values[Math.min(values.length - 1, (int)(minPercentile/100f * values.length))]), Math.abs(values[Math.min(values.length - 1, (int)(maxPercentile/100f * values.length))]));
				
			palettes[i] = new PaletteDiverging(scheme, max * -1, max, scaling);
		}
		return palettes;	
	}


	
	public int getCurLevel()
	{
		return curLevel;
	}
	
	/**
	 * Marks every level, so the current level is recoloured on the next draw and others when they
	 * are next shown.
	 */
	public void reColour()
	{
		for (int i = 0; i < needToReColour.length; i++)
		{
			needToReColour[i] = true;
			flagToRedrawContent();
		}
		
	}
	
	/**
	 * Draws labels after the panel draws; the listener is registered on the panel itself, so the
	 * shape it receives is cast back to PADataPanel.
	 */
	class DataPanelListener extends PAShapeAdapter
	{     

		public void shapeDrawn(PAShape shape)
		{
			if (shapeData == null) return;
			
			boolean noLabellers = true;
			
			// Labels are drawn only when they are switched on or a level is highlighted.
			if (showLabels || highlightLevel != -1)
			{	
				float zoomLevel = ((PADataPanel) shape).getZoomLevel();
			
				// Stroke widths are scaled for the zoom for each level that has a labeller; if no
				// level has one there is nothing to draw.
				float[] shapeBorderWidths = new float[shapeData.length];
				for (int i = 0; i < shapeBorderWidths.length; i++)
				{
					if (getLabeller(i) != null)
					{
						noLabellers = false;
						shapeBorderWidths[i] = ((PADataPanel) shape).scaleStrokeWeight(getLabeller(i).getShapeBorderWidth());
					}

				}
				
				if (noLabellers) return;
				

				Iterator<? extends PAShape> it = spatialIndexAll.getShapesInView().iterator();
				while (it.hasNext())
				{
					PAShape sh = it.next();
					// A shape's level and label come from its id: "A;B;C" gives level 2 and label
					// "C".
					String[] parts = PApplet.split(sh.getId(), ";");
					int level = parts.length - 1;
					
					if (onlyLabelCurLevel && level == curLevel || !onlyLabelCurLevel)
					{
						String label = parts[parts.length-1];
						
						// Skips levels deeper than both the current and the highlighted level,
						// levels without a labeller and labels starting with "_".
						if (level > PApplet.max(curLevel, highlightLevel) || ((PADataPanel) shape).getLabeller(level) == null || label.startsWith("_")) continue;

							// Without a highlight the current level is labelled unfaded and
							// shallower levels by zoom; with one the highlighted level is full
							// colour and the rest faded.
							if (highlightLevel == -1)
							{
								if (level == curLevel)
								   	((PADataPanel) shape).shapeLabellers[level].drawLabel(label, sh, zoomLevel, shapeBorderWidths[level], PALabeller.LabelDisplayType.DONT_FADE_HIZ);
								else
									((PADataPanel) shape).shapeLabellers[level].drawLabel(label, sh, zoomLevel, shapeBorderWidths[level], PALabeller.LabelDisplayType.ZOOM_DEPENDENT);

							} else {
								if (level == highlightLevel)
									((PADataPanel) shape).shapeLabellers[level].drawLabel(label, sh, zoomLevel, shapeBorderWidths[level], PALabeller.LabelDisplayType.FULL_COLOUR);
								else
									((PADataPanel) shape).shapeLabellers[level].drawLabel(label, sh, zoomLevel, shapeBorderWidths[level], PALabeller.LabelDisplayType.FADED_COLOUR);						
							}
						
					}
				}
				
			} 
		}
	}
}
