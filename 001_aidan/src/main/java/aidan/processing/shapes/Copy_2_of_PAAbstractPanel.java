package aidan.processing.shapes;

import aidan.processing.datastructures.PASpatialIndex;
import aidan.processing.mouse.PAMouseEvent;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PGraphicsJava2D;
import processing.core.PImage;

/**
 * Draws layers of shapes from coordArea (drawing coordinates) into drawArea (screen) via an
 * offscreen buffer. Highlighted shapes are drawn live on top.
 */
public abstract class Copy_2_of_PAAbstractPanel extends PARectangle implements MouseWheelListener {

	// Area in drawing coordinates
	protected Rectangle2D coordArea = null;

	// Area on the screen
	protected Rectangle2D panelArea = null;

	//The area that the zoom area view takes up
	protected ZoomArea drawArea = null;
	/**
	 * When true, pan and zoom keep part of drawArea on screen and bound its size.
	 */
	protected boolean limitZoomPan = true;


	// An area used for storing the old drawing coordinate area
	protected Rectangle2D oldCoordArea = null;

	//Marker that the drawArea needs updating, normally because the coordArea has changed..
	private boolean needToUpdateDrawArea;
	/**
	 * Starts true so the first lookup builds the index.
	 */
	private boolean needToRebuildSpatialIndex = true;

	//Flag to allow forgetting about the spatial index, which is quite a lot of extra work each time panel is edited. 
	//Useful for panels that don't want to listen to shapes usually (not on mouse events etc)
	protected boolean noSpatialIndex = false;
	private LinkedHashMap<String, PASpatialIndex> spatialIndexes;

	//The desired resolution of the spatial index (number of tiles in the x direction)
	protected int spatialIndexRes = 10;

	//Array of layers of Shapes
	protected LinkedHashMap<String, List<PAShape>> shapes;

	//Visibility of each layer
	protected HashMap<String, Boolean> layerVisibilities;

	/**
	 * Both start false; wheel and drag do nothing until enabled.
	 */
	private boolean isZoomable;
	private boolean isPannable;

	//Int identifying the type of coordinate system we are using
	protected int coordType;

	//This set to be allowed to listen to shapes inside of the panel
	protected HashSet<PAShapeListener> contentShapeListeners;

	//The renderer we are using to display the shape (drawPath)
	String renderer;

	//The appearance of highlighted shapes. 
	//Shapes can be highlighted individually using addShapeToHighlight and then all drawn in the highlighted style by drawTheHighlightedShapes
	protected int highlightedShapeBorderColour = applet.color(0, 0, 255, 255);
	protected float highlightedShapeBorderWidth = 2;
	protected int highlightedShapeFillBlend = applet.color(0, 0, 0, 0); 
	protected int unhighlightedShapeFillBlend = applet.color(0, 0, 0, 0); 
	
	//Collections of shapes to be highlighted when drawing
	protected Collection<PAShape> highlightedShapes;

	/**
	 * Stops re-entry into mouseEvent while shapes handle an event.
	 */
	private boolean isProcessingMouse = false;

	private boolean recordNextFrameToPDF = false;
	private String pdfName = null;

	//The buffer where the drawing is done for display
	private PGraphics buffer = null;

	//Marked that we need to redraw the shapes in the buffer, (normally due to zooming/panning)
	private boolean needToRedraw = true;

	//constants for drawing coordinate systems. 
	//Absolute coords means that the axes are the pixels of the computer screen
	//Relative means that relative coordinates are used, with the upper left as (0,0) 
	//and if the shape has be drawn to relative coordinates, ie using getShape, 
	//then these will get scaled up when the coordinate area is increased in size.
	//If noStretch is true, it will not stretch to fit the panel and will keep an even scale.
	//If noStretch is false, it will stretch to fit, possibly deforming the original drawShape.
	public static final int COORD_ABS = 0; 
	public static final int COORD_REL_NOSTRETCH = 1; 
	public static final int COORD_REL_STRETCH_TO_FIT = 2; 

	/**
	 * Constructor that sets up a blank panel. coordArea is set blank, so that it is resized
	 * to the extent of the objects first added to it. This is useful if you want an object
	 * to fill the panel. Make sure you set the panel position before adding any shapes!
	 * @param originX
	 * @param originY
	 * @param w
	 * @param h
	 * @param coordType
	 */
	public Copy_2_of_PAAbstractPanel(int originX, int originY, int w, int h, int coordType){
		this(originX, originY, w, h, coordType, PApplet.CORNER);
	}
	
	/**
	 * Constructor that sets up a blank panel. coordArea is set blank, so that it is resized
	 * to the extent of the objects first added to it. This is useful if you want an object
	 * to fill the panel. Make sure you set the panel position before adding any shapes!
	 * @param originX
	 * @param originY
	 * @param w
	 * @param h
	 * @param coordType
	 * @param align
	 */
	public Copy_2_of_PAAbstractPanel(int originX, int originY, int w, int h, int coordType, int align){
		this(originX, originY, w, h, coordType, align, "processing.core.PGraphicsJava2D");
	}

	/**
	 * co+stretch == fits to a co-ordinate plane which has width and height equal to w h
	 * @param originX
	 * @param originY
	 * @param w
	 * @param h
	 * @param coordType
	 * @param align
	 * @param renderer
	 */
	public Copy_2_of_PAAbstractPanel(int originX, int originY, int w, int h, int coordType, int align, String renderer){
		super(originX, originY, w, h, align);
		
		 spatialIndexes = new LinkedHashMap<String, PASpatialIndex>();
		 layerVisibilities = new HashMap<String, Boolean>();
		this.renderer = renderer;
		// The panel fill also clears the buffer on every redraw.
		this.setFillColour(applet.color(255,255,255,200));
		this.setBorderWidth(0);


		//We can apply a mouse wheel listener to the window instead of just the panel - much more reliable.
		//The mouse wheel method needs to check if the mouse is over the panel - I did this using a box.
		applet.addMouseWheelListener(this);

		//Create the area on the screen
		panelArea = rectangle;
		//Initialise the shapes collection
		shapes = new LinkedHashMap<String, List<PAShape>>();


		//add a listener to this shape for pans and zooms
		this.addShapeListener(new PanelListener());

		isZoomable = false;
		isPannable = false;

		//Defaults to not listening to the shapes inside
		contentShapeListeners = null;

		//The collection of shapes to be drawn highlighted
		highlightedShapes = Collections.synchronizedCollection(new HashSet<PAShape>());

		//Store the coord type
		this.coordType = coordType;
		
		// For relative coordinate types, coordArea and drawArea stay null until the first add or
		// setCoordArea.
		if (coordType == COORD_ABS){
			//If we are going to use the absolute coords of the screen, just set the coord area to the same as the panel
			coordArea = new Rectangle2D.Float(0,0,w, h);
			drawArea = new ZoomArea(originX, originY, w, h, this);
		}


		//Create an offscreen buffer whose size is the same as the panel size
		buffer = applet.createGraphics((int)rectangle.getWidth(), (int)rectangle.getHeight(), renderer);

	}

	/**
	 * Sets the upper level shape listener, which will be used to listen to shapes in the panel
	 * @param shapeListener
	 */
	public void addContentShapeListener(PAShapeListener shapeListener){
		// While null, shapes are drawn and sent events with no content listeners.
		if (contentShapeListeners == null){
			contentShapeListeners = new HashSet<PAShapeListener>();	
		}
		contentShapeListeners.add(shapeListener);
	}
	
	public void redraw()
	{
		needToRedraw = true;
	}

	//TODO - split the drawShape method into different types of coords, much faster
	/**
	 * Draws the shape, and if the mouse interacts with any of the included shapes lets those shape know
	 */
	@Override
	protected void drawShape(){

		
		// The panel background is drawn with no leftover transform.
		applet.resetMatrix();


		super.drawShape();

		// Only an empty layer map returns here; a layer with no shapes still continues.
		if (shapes.isEmpty()){
			return;
		}

		//If the drawing area is out on the screen, update it
		if (needToUpdateDrawArea){
			// Must run before the scales are worked out, since it may create drawArea through
			// resetZoom.
			updateDrawAreaAspect();
		}

		// The buffer is frozen while panning or zooming; the old image is stretched below and the
		// real redraw happens once the gesture ends.
		if (this.needToRedraw == true && ! drawArea.beingPannedZoomed){
			this.needToRedraw = false;
			//Draw the complete set of shapes of the buffer image

			float sX, sY, x, y;

			//Calculate the scale factors for the drawing area
			sX = (float) (drawArea.getWidth(this) / coordArea.getWidth());
			sY = (float) (drawArea.getHeight(this) / coordArea.getHeight());

			//The new translations
			x = (float) (drawArea.getX(this) - panelArea.getX() - coordArea.getX() * sX);
			y = (float) (drawArea.getY(this) - panelArea.getY() - coordArea.getY() * sY);


			// Processing calls such as background, translate and scale act on applet.g, so
			// swapping it sends them into the buffer. It must be restored at the end or later
			// drawing lands in the buffer.
			PGraphics oldG = applet.g;
			applet.g = buffer;
			
			buffer.beginDraw();

			applet.background(fillColour);
			
			if (recordNextFrameToPDF){
				// Recording starts after the background is cleared and before the transforms, so
				// the PDF gets the transformed shapes.
				applet.beginRecord("processing.pdf.PGraphicsPDF", pdfName);
			}
			
			//translate and scale the buffer
			applet.translate((float) (x), (float) (y));
			applet.scale((float) (sX), (float) (sY));

			//Draw the shapes
			drawTheShapes();

			buffer.endDraw();
			
			if (recordNextFrameToPDF){
				applet.endRecord();
				// Cleared so only one buffer redraw is recorded.
				recordNextFrameToPDF = false;
			}
			
			applet.g = oldG;

		}

		Graphics2D g2 = null;
		try{
			g2 = ((PGraphicsJava2D)applet.g).g2;
		}
		catch(ClassCastException e){
			PApplet.println(e);
		}

		//Set the clipping area to the panel area
		Shape oldclip = g2.getClip();
		// The clip starts one pixel inside the top-left edge and is one pixel narrower and shorter
		// than the panel.
		g2.setClip((int)panelArea.getX() + 1, (int)panelArea.getY() + 1, (int)panelArea.getWidth() - 1 , (int)panelArea.getHeight() - 1);


		// While panning or zooming, the frozen buffer is scaled from the frame it was drawn in
		// (oldDrawArea) to the current drawArea. With old width 400 and new width 800, sX = 2 and
		// x = newX - oldX * 2.
		if (drawArea.beingPannedZoomed){
			float sX, sY, x, y;
			//Calculate the scale factors for the drawing area
			sX = drawArea.getWidth(this) / drawArea.oldDrawArea.getWidth(this);
			sY = drawArea.getHeight(this) / drawArea.oldDrawArea.getHeight(this);

			//The new translations
			x = drawArea.getX(this) - drawArea.oldDrawArea.getX(this)*sX;
			y = drawArea.getY(this) - drawArea.oldDrawArea.getY(this)*sY;

			applet.noStroke();
			applet.fill(fillColour);
			//clear the old area
			applet.rect((float)panelArea.getX(), (float)panelArea.getY(), (float)panelArea.getWidth() , (float)panelArea.getHeight());
			applet.translate(x, y);
			applet.scale(sX, sY);
			applet.image(buffer, (float)panelArea.getX(), (float)panelArea.getY());
			applet.resetMatrix();
			applet.stroke(80);
			applet.strokeWeight(1);
			applet.noFill();
			applet.rect(drawArea.getX(this), drawArea.getY(this), drawArea.getWidth(this) - 2, drawArea.getHeight(this) - 2);
		}
		else{
			applet.image(buffer, (int)panelArea.getX(), (int)panelArea.getY());
		}
		
		applet.resetMatrix();
		
		// Dims everything behind the highlights; skipped while the blend's alpha is 0, the
		// default.
		if  (applet.alpha(unhighlightedShapeFillBlend) != 0){
			applet.fill(unhighlightedShapeFillBlend);
			applet.noStroke();
			applet.rect(getX(), getY(), getWidth(), getHeight());
		}
		
		
		// Highlights are drawn over the buffer image in screen coordinates, so highlighting needs
		// no buffer redraw.
		transformToDrawDirectly();
		drawTheHighlightedShapes();

		//Tell the shape listners its been drawn
		synchronized(shapeListeners){
			if (shapeListeners != null){
				Iterator iter = shapeListeners.iterator();
				while (iter.hasNext()){
					((PAShapeListener) iter.next()).shapeDrawn(this);
				}
			}
		}
		applet.resetMatrix();
		g2.setClip(oldclip);
	}
	

	/**
	 * The PGraphics transformations to draw this in relative space to the position
	 */
	public void transformToDrawDirectly(){
		// The same mapping as the buffer transform, without subtracting panelArea, since it draws
		// straight to the screen. It composes with the current matrix and does not reset it.
		float sX, sY, x, y;

		//Calculate the scale factors for the drawing area
		sX = (float) (drawArea.getWidth(this) / coordArea.getWidth());
		sY = (float) (drawArea.getHeight(this) / coordArea.getHeight());

		//The new translations
		x = (float) (drawArea.getX(this) - coordArea.getX() * sX);
		y = (float) (drawArea.getY(this) - coordArea.getY() * sY);


		//translate and scale the buffer
		applet.translate( x,  y);
		applet.scale( sX,  sY);

	}
	/**
	 * All code in this function is draw straight along the transformations, no 
	 * technical stuff going on (much faster)
	 */
	public void drawDirectly(){

		if (shapes.isEmpty()){
			return;
		}	

		Graphics2D g2 = null;
		try{
			g2 = ((PGraphicsJava2D)applet.g).g2;
		}
		catch(ClassCastException e){
			PApplet.println(e);
		}

		//Set the clipping area to the panel area
		Shape oldclip = g2.getClip();
		g2.setClip((int)panelArea.getX() + 1, (int)panelArea.getY() + 1, (int)panelArea.getWidth() - 1 , (int)panelArea.getHeight() - 1);

		// Restores the caller's matrix; this path bypasses the buffer.
		applet.pushMatrix();

		transformToDrawDirectly();


		drawTheShapes();


		applet.popMatrix();

		g2.setClip(oldclip);


	}

	public void drawTheShapes(){
		//Draw the shapes on the drawarea
		List<PAShape> shapes = getShapesInView();
		synchronized (shapes){
			for (Iterator<PAShape> it = shapes.iterator(); it.hasNext(); ) {
				PAShape shape = it.next();
				int fillColour = shape.fillColour;
				int borderColour = shape.borderColour;

				// Shape widths are in screen pixels and must be turned into coord units before the
				// scale is applied.
				float borderWidth = scaleStrokeWeight(shape.borderWidth);

				shape.draw(borderWidth, fillColour, borderColour, contentShapeListeners);
			}
		}
	}
	public void drawTheHighlightedShapes(){
		//Draw highlighted shapes directly over the top using normal coords
		synchronized (highlightedShapes) {
			for (Iterator<PAShape> it = highlightedShapes.iterator(); it.hasNext(); ) {

				PAShape shape = it.next();

				
				int fillColour = PApplet.blendColor(shape.fillColour, highlightedShapeFillBlend, PApplet.BLEND);
				int borderColour = highlightedShapeBorderColour;
				float borderWidth = scaleStrokeWeight(highlightedShapeBorderWidth);

				shape.draw(borderWidth, fillColour, borderColour, contentShapeListeners);
			}
		}
	
	}

	/**
	 * Sets the layer of the shape to the current layer
	 * @param shape
	 */
	public void add(PAShape shape, String layerName){
		needToUpdateDrawArea = true;
		needToRedraw = true;
	
		Rectangle2D shapeBounds = shape.getShape().getBounds2D();

		//Check that the bounds of the shapes fits into the bounds of the overall area,
		//If not, update the bounds of the overall area
		//noStretch coordinates use a set aspect ratio, a square of height == width for each index
		//stretch coordinates can change aspect ratio. A 2x2 box will be drawn into a same sized box
		//and a 2x1 box will be drawn into a box of width of twice the height

		if (coordType != COORD_ABS){
			if (coordArea == null){
				coordArea = new Rectangle2D.Float((float) shapeBounds.getX(), (float) shapeBounds.getY(), (float) shapeBounds.getWidth(), (float) shapeBounds.getHeight());
			}

			//Update the area that is currently selected to draw in
			if (!coordArea.contains(shapeBounds)){
				//The shapes will fit outside of the area selected
				coordArea.add(shapeBounds);
				needToRebuildSpatialIndex = true;
			}
		}
		
		//Add the shape to the list
		List<PAShape> layer=shapes.get(layerName);
		
		// A new layer is created visible.
		if (layer == null){
			addEmptyLayer(layerName);
			layer = shapes.get(layerName);
		}
	
		// A shape added twice is kept twice.
		layer.add(shape);

	}
	
	/**
	 * Adds a new layer with the given name
	 * @param layerName
	 */
	public void addEmptyLayer(String layerName){
		// An existing layer of the same name is replaced by an empty one.
		shapes.put(layerName, new ArrayList<PAShape>()); 
		layerVisibilities.put(layerName, true);
	}
	
	/**
	 * Adds shape to the default layer (name "default")
	 * @param shape
	 */
	public void add(PAShape shape){
		add(shape, "default");
	}

	/**
	 * Sets the visibility for the given layer.
	 * @param layerName
	 * @param visibility
	 */
	public void setLayerVisibility(String layerName, boolean visibility){
		// An unknown name creates no layer.
		if (layerVisibilities.containsKey(layerName)){
			layerVisibilities.put(layerName, visibility);
		}else{
			System.out.println("No layer with this name exists");
		}
		this.redraw();
	}
	
	/**
	 * Returns the visbility of the given layer
	 * @param layerName
	 * @return
	 */
	public boolean getLayerVisibility(String layerName){
		// Throws NullPointerException for an unknown layer, through unboxing.
		return layerVisibilities.get(layerName);
	}
	
	/**
	 * remove shape from the default layer (name "default")
	 * @param shape
	 */
	public void remove(PAShape shape){
		remove(shape, "default");
	}
	
	/**
	 * Remove the shape from the panel. Note that the bounds will now be out of date.
	 * @param shape
	 * @param layerName
	 */
	public void remove(PAShape shape, String layerName){
		// coordArea is never shrunk here. An unknown layer is ignored, and only the first equal
		// entry is removed.
		needToUpdateDrawArea = true;
		needToRebuildSpatialIndex = true;
		needToRedraw = true;
		
		if (shapes.containsKey(layerName)){
			shapes.get(layerName).remove(shape);
		}

		//TODO Update coordArea for no strech coords (Requires scanning all shapes)

	}

	/**
	 * Moves the coord area by the amount
	 * @param dx
	 * @param dy
	 */
	public void pan(float dx, float dy){

		// Ignored until coordinates exist.
		if (coordArea == null){
			return;
		}
		double x, y, w, h;

		x = drawArea.getX(this) + dx;
		y = drawArea.getY(this) + dy; 
		w = drawArea.getWidth(this);
		h = drawArea.getHeight(this);

		// Keeps at least 50 px of drawArea inside the panel on each axis. For a panel at x 0, 600
		// wide, and a drawArea 1000 wide, x stays within -950 to 550.
		if (limitZoomPan){
			if (x < panelArea.getX() - w + 50.0){
				x = panelArea.getX() - w+50.0;
			}
			if (x > panelArea.getX() + panelArea.getWidth() - 50.0){
				x = panelArea.getX() + panelArea.getWidth() - 50.0;
			}
			if (y < panelArea.getY() - h + 50.0){
				y = panelArea.getY() - h+50.0;
			}
			if (y > panelArea.getY() + panelArea.getHeight() - 50.0){
				y = panelArea.getY() + panelArea.getHeight()- 50.0;
			}
		}

		drawArea.setFrame((float)x, (float) y, (float) w, (float) h, this);
	}

	/**
	 * 
	 * @param centreX
	 * @param centreY
	 * @param amount
	 */
	public void zoom(int centreX, int centreY, int amount){
		//Don't zoom if the area has not been set yet
		if (coordArea == null ){
			return;
		}

		double x, y, w, h;
		float addW, addH;


		//Zooming amount on the basis of the height and width of the drawing area.
		//Amount is then adjusted if the drawarea is large compared to the screen,
		//Otherwise it zooms too fast.
		//Also, if it's wider than it is high, then we work out the amount that it has to be zoomed on in 
		//the y direction to keep it's aspect ratio

		if (drawArea.getHeight(this) > panelArea.getHeight())
		{
			// The factor is truncated to an int. A drawArea 1500 high on a 600 high panel gives 2,
			// not 2.5, and anything under twice the panel height leaves amount unchanged.
			amount *= (int) (drawArea.getHeight(this)/ panelArea.getHeight());
		}


		// The longer side gets the full amount and the other is cut by the aspect ratio. For
		// 800x400 and amount 80, addW = 80 and addH = 40.
		if (this.drawArea.getWidth(this) > this.drawArea.getHeight(this)){
			addW = (float) (amount);
			addH = (float) (amount / (this.drawArea.getWidth(this)/this.drawArea.getHeight(this)));
		}
		else{
			addW = (float) (amount / (this.drawArea.getHeight(this)/this.drawArea.getWidth(this)));
			addH = (float) (amount);
		}


		//Determine what proportionally of the zoom we should add to each side
		double minX, maxX, minY, maxY;

		minX = drawArea.getX(this);
		maxX = drawArea.getX(this) + drawArea.getWidth(this);
		// Fraction of the way across drawArea where the zoom centre lies, 0 at the left and 1 at
		// the right. Splitting the growth by it keeps the point under the cursor fixed: at 0.25
		// with addW 80, the left side gets 20 and the right 60.
		double xFactor = PApplet.norm(centreX, (float) minX, (float) maxX);

		minY = drawArea.getY(this);
		maxY = drawArea.getY(this) + drawArea.getHeight(this);
		double yFactor = PApplet.norm(centreY, (float) minY, (float) maxY);

		double leftAdd = addW * xFactor;
		double topAdd = addH * yFactor;
		double rightAdd = addW * (1 - xFactor);
		double bottomAdd = addH * (1 - yFactor);


		x = drawArea.getX(this) - leftAdd;
		y = drawArea.getY(this) - topAdd; 
		w = drawArea.getWidth(this) + leftAdd + rightAdd;
		h = drawArea.getHeight(this) + topAdd + bottomAdd;

		if (limitZoomPan){
			if (x < panelArea.getX() - w + 50.0){
				x = panelArea.getX() - w + 50.0;
			}
			if (x > panelArea.getX() + panelArea.getWidth() - 50.0){
				x = panelArea.getX() + panelArea.getWidth() - 50.0;
			}
			if (y < panelArea.getY() - h + 50.0){
				y = panelArea.getY() - h+50.0;
			}
			if (y > panelArea.getY() + panelArea.getHeight() - 50.0){
				y = panelArea.getY() + panelArea.getHeight()- 50.0;
			}
		}

		// Out-of-range results are dropped, not clamped: the step is ignored unless both sides end
		// up over 200 px and under 80 times the panel size.
		if (limitZoomPan == false || (w > 200.0 && h > 200.0 && w < panelArea.getWidth() * 80.0 && h < panelArea.getHeight() * 80.0)){
			//Set the new position for the drawing area
			this.drawArea.setFrame((float)x, (float) y, (float) w, (float) h, this);
		}

	}

	public void resetZoom()
	{
		if (drawArea == null){
			drawArea = new ZoomArea();
			drawArea.oldDrawArea = new ZoomArea();
		}

		// Stretch mode always fills the whole panel.
		if (coordType == COORD_REL_STRETCH_TO_FIT){
			drawArea.setFrame(panelArea, this);
			drawArea.oldDrawArea.setFrame(panelArea, this);
		}
		else
		{
			//If the panel is either too wide or too high then set the drawArea so that the original coord area has
			//been fully mapping onto the screen but with the same scaling in x and y so the aspect ratio is kept
			//the same
			double combinedAspectRatio = coordArea.getWidth() / coordArea.getHeight();
			double x = panelArea.getX();
			double y = panelArea.getY();
			double w = panelArea.getWidth();
			double h = panelArea.getHeight();
			
			if (w / combinedAspectRatio > h){
				//If the available area is too wide, trim it at the side so as to keep an even aspect ratio
				//and centre horizontally
				 x += (w - h * combinedAspectRatio) / 2;
				//gain in pixels
				w = h * combinedAspectRatio;
			}
			else if (h * combinedAspectRatio > w){
				//If the available area is too short, trim at the the bottom, centre vertically
				 y += (h - w / combinedAspectRatio) / 2;
				h = w / combinedAspectRatio;
			}
			
			drawArea.setFrame((float)x, (float) y, (float) w, (float) h, this);
			drawArea.oldDrawArea.setFrame((float)x, (float) y, (float) w, (float) h, this);
		}


		//now save the coords
		if (oldCoordArea == null){
			oldCoordArea = new Rectangle2D.Float();
		}
		// updateDrawAreaAspect measures later coordArea changes against this saved copy.
		oldCoordArea.setFrame(coordArea);

		//Redraw now the drawing area has changed
		redraw();

	}


	public boolean isZoomable(){ return ((boolean) isZoomable);}
	public boolean isPannable(){ return ((boolean) isPannable);}
	public void setZoomable(boolean isZoomable){
		this.isZoomable = isZoomable;
	}
	public void setPannable(boolean isPannable){
		this.isPannable = isPannable;	
	}

	/**
	 * Changes only the type; the existing coordArea and drawArea are kept.
	 */
	public void setCoord(int coordType){
		this.coordType = coordType;
	}
	@Override
	public void mouseEvent(MouseEvent e) {

		super.mouseEvent(e);



		//Stop any infinite loops?
		if (isProcessingMouse) return;

		// && binds tighter than ||, so the gesture ends on a release, or on a move with no button
		// down. A wheel zoom has no release, so it ends on the next plain move. The buffer is then
		// redrawn and oldDrawArea catches up.
		if (drawArea != null && drawArea.beingPannedZoomed && (e.getID() == MouseEvent.MOUSE_RELEASED || e.getID() == MouseEvent.MOUSE_MOVED && isLeftMouseDown() == false && isRightMouseDown() == false)){
			drawArea.beingPannedZoomed = false;
			needToRedraw = true;
			drawArea.oldDrawArea.setFrame(drawArea, this);
			applet.loop();
		}
		//TODO: This stops it from listening to shapes if the mouse button is down outside of the panel and then dragged in, 
		//slightly silly
		else if (coordArea == null || drawArea == null || drawArea.beingPannedZoomed || ! panelArea.contains(applet.mouseX, applet.mouseY)){
			//Draw area may not have been set yet, for large data sets, or the even may not interact with those being drawn
		}
		else{
			isProcessingMouse = true;
			
			//Convert the mouse event to the coordinates of the draw area
			float x = PApplet.map(e.getX(), (float)drawArea.getX(this), (float)(drawArea.getX(this) + drawArea.getWidth(this)), (float)coordArea.getX(), (float)(coordArea.getX() + coordArea.getWidth()));
			float y = PApplet.map(e.getY(), (float)drawArea.getY(this), (float)(drawArea.getY(this) + drawArea.getHeight(this)), (float)coordArea.getY(), (float)(coordArea.getY() + coordArea.getHeight()));
			PAMouseEvent mouseEvent = new PAMouseEvent(x, y, e.getButton(), e.getID());

			//look up the spatial index for this area and this resolution, and if there is a spatial index, update the list of shapes to check
			List<PAShape> shapes = getShapes(x,  y);
			synchronized(shapes){
				Iterator<PAShape> it = shapes.iterator();
				if (it != null && drawArea.beingPannedZoomed == false){
					while (it.hasNext()){
						it.next().mouseEvent(mouseEvent, contentShapeListeners);
					}
				}
			}
		}
		
		isProcessingMouse = false;      
	}
	
	
	public List<PAShape> getShapes(float x, float y){
		if (needToRebuildSpatialIndex){
			rebuildSpatialIndex();
		}
		

		ArrayList<PAShape> ar = new ArrayList<PAShape>();
		
		// Only layers present as keys in spatialIndexes are visited. A key mapped to null falls
		// back to the layer's full list.
		Iterator<String> it = spatialIndexes.keySet().iterator();
		while(it.hasNext()){
			String layerName = it.next();
			
			if (layerVisibilities.get(layerName) == true){
				if (spatialIndexExists(layerName)){
					ar.addAll(spatialIndexes.get(layerName).getShapesFromSpatialIndex(x, y));
				}else{
					ar.addAll(shapes.get(layerName));
				}
			}
		
		}
				
		return(ar);
	}
	
	
	public boolean isBeingZoomdPanned(){
		return (drawArea.beingPannedZoomed);
	}


	public void clear(){
		clear(false);
	
		spatialIndexes.clear();
	}
	
	/**
	 * Clears that layer
	 * @param layerName
	 */
	public void clear(String layerName){
		// Throws NullPointerException for an unknown layer. The layer and its visibility remain.
		shapes.get(layerName).clear();
		needToRedraw = true;
		
		if (spatialIndexes.containsKey(layerName)){
			spatialIndexes.get(layerName).clear();
		}
	}
	
	public void clear(boolean dontResetBounds){
		shapes.clear();
		highlightedShapes.clear();
		spatialIndexes.clear();
		
		// COORD_ABS always keeps its coordArea. Layer visibilities survive a clear.
		if (dontResetBounds == false && 
				(coordType == COORD_REL_NOSTRETCH || coordType == COORD_REL_STRETCH_TO_FIT)){
			 coordArea = null;
		}

	}
	
	public void clearSelected(){
		highlightedShapes.clear();
	}

	public void setHighlightedShapeFillBlend(int colour)
	{
		highlightedShapeFillBlend = colour;
	}
	
	public void setUnhighlightedShapeFillBlend(int colour)
	{
		unhighlightedShapeFillBlend = colour;
	}
	
	public void setHighlightedShapeBorderColour(int colour){
		highlightedShapeBorderColour = colour;
	}
	
	public void setHighlightedShapeBorderWidth(float width){
		highlightedShapeBorderWidth = width;
	}


	/**
	 * Each time a shape is highlighted, add it to a list, 
	 * then when the method is drawn we draw them highlighted
	 * @param shape
	 */
	public void addShapeToHighlight(PAShape shape) {
		highlightedShapes.add(shape);
	}

	public void removeShapeToHighlight(PAShape shape){
		highlightedShapes.remove(shape);
	}
	
	public boolean isShapeHighlighted(PAShape shape)
	{
		return highlightedShapes.contains(shape);
	}

	/**
	 * 1 means drawArea is as wide as the panel, and 2 means zoomed in twofold.
	 */
	public float getZoomLevel(){
		return (float) (drawArea.getWidth(this) / panelArea.getWidth());
	}
	public void mouseWheelMoved (MouseWheelEvent evt)
	{
		int x = evt.getX();
		int y = evt.getY();

		if (getShape().contains(x, y) && isZoomable && drawArea != null){
			drawArea.beingPannedZoomed = true;
			// The wheel listener covers the whole window, hence the bounds test. Wheel rotation -1
			// with scroll amount 3 gives amount 240, and a positive amount enlarges drawArea,
			// which zooms in.
			zoom(x, y, (int) (evt.getWheelRotation() * -80 * evt.getScrollAmount()));
			applet.loop();
		}
	}


	public boolean spatialIndexExists(String layerName)
	{
		if (spatialIndexes.get(layerName) != null){ 
			return true;
		}else{
			return false;
		}
	}
	
	public List<PAShape> getShapesInView(String layerName){
		if (needToRebuildSpatialIndex){
			rebuildSpatialIndex();
		}

		ArrayList<PAShape> ar = new ArrayList<PAShape>();
		shapes.keySet().iterator();

		ar.addAll(spatialIndexes.get(layerName).getShapesInView());
		
		if (sortReturnedShapesInView){
			Collections.sort(ar);
		}
		
		return(ar);
	}
	
	/**
	 * Looks up a quad tree to find the visible set of shapes on the panel, using 
	 * the position in the drawing area to be translated to the coordinates of the shapes.
	 * Need to find the cell indexes of the active area, 
	 * then collect all of the shapes in those cells*
	 * 
	 * @return
	 */
	
	public List<PAShape> getShapesInView(){
		if (needToRebuildSpatialIndex){
			rebuildSpatialIndex();
		}

		ArrayList<PAShape> ar = new ArrayList<PAShape>();
		Iterator<String> it = shapes.keySet().iterator();

		while(it.hasNext()){
			String layerName = it.next();

			if (layerVisibilities.get(layerName) == true){
				if (spatialIndexExists(layerName)){
					ar.addAll(spatialIndexes.get(layerName).getShapesInView());
				}else{
					ar.addAll(shapes.get(layerName));
				}
			}
		}
		
		if (sortReturnedShapesInView){
			Collections.sort(ar);
		}
		
		return(ar);
	}
	
	/**
	 * Records the next frame to a PDF in the default file called capture.pdf
	 */
	public void capturePDF(){
		capturePDF("capture.pdf");
	}
	
	/**
	 * Records the next frame to an pdf file named via the filename parameter
	 * @param filename
	 */
	public void capturePDF(String filename){
		// The file is written during the next buffer redraw, which needs needToRedraw to be set.
		recordNextFrameToPDF = true;
		needToRedraw = true;
		pdfName  = filename;
		applet.loop();
	}



	/**
	 * Scales the stroke weight
	 * @param strokeWeight
	 * @return
	 */
	public float scaleStrokeWeight(float strokeWeight){
		// Converts a screen pixel width into coord units, so the stroke keeps its on-screen width
		// after scaling. Coord width 100 on a drawArea 500 wide turns 2 px into 0.4. It is
		// returned unchanged until coordArea exists.
		float returnValue = strokeWeight;
		if (coordArea != null){

		if (renderer == "processing.core.PGraphics3D"){		
			returnValue = PApplet.constrain(strokeWeight, 0, 3);
		}
		else{
			returnValue = (float) (strokeWeight * (coordArea.getWidth() / drawArea.getWidth(this)));
		}
		}
		return returnValue;
	}
	
	/**
	 * Length in coord units of l screen pixels, by the same ratio as scaleStrokeWeight.
	 */
	public float getXPixelLength(float l){
		return ((float) (l * (coordArea.getWidth() / drawArea.getWidth(this))));
	}
	
	public float getYPixelLength(float l){
		return ((float) (l * (coordArea.getHeight() / drawArea.getHeight(this))));
	}

	public void setSpatialIndexResolution(int resolution) {
		this.spatialIndexRes = resolution;
		this.needToRebuildSpatialIndex = true;
	}

	/**
	 * A small inner class for handling pans and zooms
	 *
	 */

	public class PanelListener extends PAShapeAdapter {


		@Override
		public void shapeDragged(PAShape shape, float dx, float dy) {
			// The cast relies on this listener being attached only to this panel, as the
			// constructor does. A left drag pans. A right drag zooms about the mouse-down point at
			// 8 units per pixel, and dragging upward zooms in.
			if (isPannable && ((Copy_2_of_PAAbstractPanel)shape).isLeftMouseDown()){
				drawArea.beingPannedZoomed = true;
				pan(dx, dy);
				applet.loop();
			}
			else if (((Copy_2_of_PAAbstractPanel)shape).isZoomable && ((Copy_2_of_PAAbstractPanel)shape).isRightMouseDown()){
				int x = (int) ((Copy_2_of_PAAbstractPanel)shape).getMouseDownPosX();
				int y = (int) ((Copy_2_of_PAAbstractPanel)shape).getMouseDownPosY();	
				drawArea.beingPannedZoomed = true;
				zoom(x, y, (int) dy * -1 * 8);
				applet.loop();
			}
		}



	}
	
	/**
	 * Used to set the coordinates to work in
	 * @param area
	 */
	public void setCoordArea(Rectangle2D area)
	{
		if (coordArea == null){
			coordArea = new Rectangle2D.Float();
		}
		
		// Copies the frame values, so later changes to area have no effect.
		coordArea.setFrame(area);
		updateDrawAreaAspect();
		
	}

	/**
	 * This is called to update the coordinate area aspect ratio of the drawing area, normally because the
	 * coordArea parameters have changed. This should only ever be dome where the data coordinate ranges have
	 * changed, because otherwise it is applied needlessly and just ends up screwing up the aspect ratio of the map.
	 */
	private void updateDrawAreaAspect(){
		needToUpdateDrawArea = false;
		needToRebuildSpatialIndex = true;

		if (coordType == COORD_REL_NOSTRETCH || coordType == COORD_REL_STRETCH_TO_FIT){
			double rawAspectRatio=coordArea.getWidth()/coordArea.getHeight();

			// The first time coordinates exist, the fit is computed from scratch.
			if (drawArea == null){
				resetZoom();
				return;
			}

			//Now we have to adjust them by the same amounts that had to modify the drawing area for aspect ratio
			//so scale up the differences in the coordinates up and down - this will preserve the spatial
			//half of the drawing being done still between whatever is added around it

			//Scale the required changes in coordArea values to lay between the drawarea values
			//And then change the dimensions of the drawing area in the opposite of the direction they
			//must scale to perform the same scaling locally ie. so it looks like the original drawing
			//has scaled upwards. I've done this by changing the left, right, up or down
			//side of the drawing area, so that the original drawing still fills
			//the original area on the screen. no idea about rotation. Not good.
			if (oldCoordArea != null){
				//Scale the required changes in coordArea values to lay between the drawarea values
				//and then apply those changes to the sides of the drawarea in the opposite sense
				double multX,multY;

				double x, y, w, h;
				
				// Keeps existing content at the same screen place when coordArea changes. With old
				// coord x 0, width 100 and drawArea width 500, multX = 0.2. A new coord x of -20
				// and width 120 moves drawArea 100 px left and makes it 100 px wider.
				multX = oldCoordArea.getWidth() / drawArea.getWidth(this);
				multY = oldCoordArea.getHeight() / drawArea.getHeight(this);

				x = drawArea.getX(this) - (oldCoordArea.getX() - coordArea.getX()) / multX;
				y = drawArea.getY(this) - (oldCoordArea.getY() - coordArea.getY()) / multY;
				w = drawArea.getWidth(this) - (oldCoordArea.getWidth() - coordArea.getWidth()) / multX;
				h = drawArea.getHeight(this) - (oldCoordArea.getHeight() - coordArea.getHeight()) / multY;

				drawArea.setFrame((float)x, (float) y, (float) w, (float) h, this);
				drawArea.oldDrawArea.setFrame((float)x, (float) y, (float) w, (float) h, this);
				
				oldCoordArea.setFrame(coordArea);
			}
			else{
				resetZoom();
			}
		}

	}

	/**
	 * Spatial index rebuilding is not supported by this panel; always throws.
	 */
	public void rebuildSpatialIndex(){
		throw new Error("Unresolved compilation problem: \n\tThe constructor PASpatialIndex(Copy_2_of_PAAbstractPanel.ZoomArea, Rectangle2D, Rectangle2D, Copy_2_of_PAAbstractPanel, int) is undefined\n");
	}

	
	public PImage getImage(){
	     

	     PImage returnImage = null;
		 
		 try {
			returnImage = (PImage) buffer.get().clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		 

		return returnImage;
	}
	
	public ZoomArea getZoomArea(){
		return drawArea;
	}
	
	public void setZoomArea(ZoomArea zoomArea){
		drawArea = zoomArea;
	}
	
	public class ZoomArea{
		
		/**
		 * The rectangle stores the the panels current drawing coord information, but
		 * the position will be stored rleative to the panel's position, so that
		 * when the panel moves the ZoomArea moves with it.
		 */
		private Rectangle2D rectangle2D = new Rectangle2D.Float();
		

		/**
		 * While true, drawShape does not redraw the buffer.
		 */
		private boolean beingPannedZoomed; 
		/**
		 * The frame the buffer was last drawn in.
		 */
		private ZoomArea oldDrawArea;
		/**
		 * Leaves oldDrawArea null; callers must set it, as resetZoom does.
		 */
		public ZoomArea(){}

		public ZoomArea(float x, float y, float w, float h, Copy_2_of_PAAbstractPanel panel){
			setFrame(x, y, w, h, panel);
			oldDrawArea = new ZoomArea();
		}
		
		/**
		 * The frame is kept relative to the panel, and getX and getY add the panel position back,
		 * so moving the panel carries the zoom area with it.
		 */
		public float getX(Copy_2_of_PAAbstractPanel panel){
			return (float) rectangle2D.getX() + panel.getX();
		}
		
		public float getY(Copy_2_of_PAAbstractPanel panel){
			return (float) rectangle2D.getY() + panel.getY();
		}

		public float getWidth(Copy_2_of_PAAbstractPanel panel) {
			return (float) rectangle2D.getWidth();
		}

		public float getHeight(Copy_2_of_PAAbstractPanel panel) {
			return (float) rectangle2D.getHeight();
		}

		public void setFrame(float x, float y, float w, float h, Copy_2_of_PAAbstractPanel panel) {
			rectangle2D.setFrame(x - panel.getX(), y - panel.getY(), w , h);
		}

		public void setFrame(Rectangle2D r, Copy_2_of_PAAbstractPanel panel){
			rectangle2D.setFrame(r.getX() - panel.getX(), r.getY() - panel.getY(), r.getWidth() , r.getHeight());
		}

		/**
		 * Copies the relative frame directly, since both areas belong to the same panel.
		 */
		public void setFrame(ZoomArea zoomArea, Copy_2_of_PAAbstractPanel panel){
			rectangle2D.setFrame(zoomArea.rectangle2D);
		}
		

	}

	
	/**
	 * Compares two to PAShapes by comparing their id strings
	 *
	 */
	static class IDComparator<T1, T2> implements Comparator<T1> { 
		
	    
	  public int compare(T1 o1, T1 o2) { 
		  // A shape with a null id compares equal to any shape.
		  if (((PAShape) o1).getId() == null){ return 0;}
		  if (((PAShape) o2).getId() == null){ return 0;}
		  return ((PAShape) o1).getId().compareTo(((PAShape) o2).getId());
	  }
	}
	
	/**
	 * Off by default; when on, returned shapes are sorted.
	 */
	boolean sortReturnedShapesInView = false;
	public void setSortReturnedShapesInView(boolean b){
		sortReturnedShapesInView = b;
	}
}
