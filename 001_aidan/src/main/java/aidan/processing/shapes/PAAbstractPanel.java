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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PGraphicsJava2D;
import processing.core.PImage;

/**
 * A rectangle that draws layers of shapes in its own coordinate system, mapped onto a draw area
 * that can be panned and zoomed. It has optional off-screen buffers for the content, the
 * highlighted shapes, the overlay and an overview.
 */
public abstract class PAAbstractPanel extends PARectangle implements
		MouseWheelListener {

	/** The current area of the coord system being shown */
	protected Rectangle2D coordArea = null;

	/** The size of the panel on the applet */
	protected Rectangle2D panelArea = null;

	/** The size of the drawn coord system on the screen */
	protected ZoomArea drawArea = null;

	/**
	 * Limit the zoom/pan, so it's never significantly off-screen
	 */
	protected boolean limitZoomPan = true;

	/** The old coord area */
	protected Rectangle2D oldCoordArea = null;

	/** Flags */
	private boolean needToUpdateDrawArea, needToRebuildSpatialIndex = true;

	/**
	 * Turn the spatial index on/off - it is on by default
	 */
	protected boolean noSpatialIndex = false;

	/** The GeoSpatialIndexes */
	private LinkedHashMap<String, PASpatialIndex> spatialIndexes = new LinkedHashMap<String, PASpatialIndex>();

	/** The resolution of the spatial index */
	protected int spatialIndexRes = 10;

	/**
	 * The shapes in this panel, organised through a series of layers, where
	 * each layer is given a String as an ID, the number of layers is not
	 * limited Default layer is called "default"
	 */
	protected Map<String, List<PAShape>> shapes;

	/** Visibility of the layers */
	protected HashMap<String, Boolean> layerVisibilities = new HashMap<String, Boolean>();

	/** Whether or not the panel is zoomable or pannable */
	private boolean isZoomable, isPannable;

	/** The coordinate types, see the constants below */
	protected int coordType;

	/** The PAShapeListener of the content shapes */
	protected ArrayList<PAShapeListener> contentShapeListeners;

	/**
	 * The Renderer that is used: processing.core.PGraphics2D or
	 * processing.core.PGraphicsJava2D
	 */
	String renderer;

	/** The border colour of the highlighted shapes */
	protected int highlightedShapeBorderColour = applet.color(0, 0, 255, 255);

	/** The border width of the highlighted shapes */
	protected float highlightedShapeBorderWidth = 2.0f;

	/** The blends */
	protected int highlightedShapeFillBlend = applet.color(0, 0, 0, 0),
			unhighlightedShapeFillBlend = applet.color(0, 0, 0, 0);

	/** The highlighted shapes */
	protected Collection<PAShape> highlightedShapes;

	/** Flag used to stop the mouse events happening (synchronisation) */
	private boolean isProcessingMouse = false;

	/** Record the next frame to PDF? */
	private boolean recordNextFrameToPDF = false;

	/** Name of the PDF to capture to */
	private String pdfName = null;

	/** The buffers */
	private PGraphics bufferContent = null, bufferHighlighted = null,
			bufferOverlay, // hold the content, highlighted and overlay
							// graphics
			bufferOverview = null; // hold a small view of the content

	/**
	 * If the flag below is on, then sort the returned shapes before they are
	 * returned. This is normally only needed when drawing (and with shapes that
	 * have some transparency in the drawn objects). If the flag is off the
	 * shapes are returned unordered.
	 */
	boolean sortReturnedShapesInView = false;

	/** Flags */
	boolean useBufferForContent = true, useBufferForHighlighted = false,
			useBufferForOverlay = false, useBufferForOverview = false,
			drawNextFrameDirectly = false;

	/** Flags to redraw one or more components */
	private boolean needToRedraw = true, needToRedrawContent = true,
			needToRedrawHighlighted = true, needToRedrawOverlay = true,
			needToRedrawOverview = true;

	/**
	 * To store the shapes in the coordinate area
	 */
	boolean needToUpdateShapesInViewList;
	ArrayList<PAShape> shapesInView = null;

	/** The alpha value of the fill of the highlighted shapes */
	private int highlightedShapeFillAlpha = 255;

	/**
	 * Constructor
	 * 
	 * @param x
	 *            the top left position in applet's coordinates
	 * @param y
	 *            the top left position in applet's coordinates
	 * @param w
	 *            the drawn width if used with COORD_ABS, or the width of panel
	 *            if used with COORD_STRETCH or COORD_NOSTRETCH
	 * @param h
	 *            the drawn height if used with COORD_ABS, or the height of
	 *            panel if used with COORD_STRETCH or COORD_NOSTRETCH
	 * @param coordType
	 *            the type of coordinate system being used
	 */
	public PAAbstractPanel(int x, int y, int w, int h, int coordType) {
		this(x, y, w, h, coordType, 0);
	}

	/**
	 * Constructor
	 * 
	 * @param x
	 *            the top left position in applet's coordinates
	 * @param y
	 *            the top left position in applet's coordinates
	 * @param w
	 *            the drawn width if used with COORD_ABS, or the width of panel
	 *            if used with COORD_STRETCH or COORD_NOSTRETCH
	 * @param h
	 *            the drawn height if used with COORD_ABS, or the height of
	 *            panel if used with COORD_STRETCH or COORD_NOSTRETCH
	 * @param coordType
	 *            what type of coordinate system to use for the shapes on this
	 *            object
	 * @param align
	 *            alignment of the shape
	 */
	public PAAbstractPanel(int x, int y, int w, int h, int coordType, int align) {
		this(x, y, w, h, coordType, align, PApplet.JAVA2D);
	}

	/**
	 * Constructor
	 * 
	 * @param x
	 *            the top left position in applet's coordinates
	 * @param y
	 *            the top left position in applet's coordinates
	 * @param w
	 *            the drawn width if used with COORD_ABS, or the width of panel
	 *            if used with COORD_STRETCH or COORD_NOSTRETCH
	 * @param h
	 *            the drawn height if used with COORD_ABS, or the height of
	 *            panel if used with COORD_STRETCH or COORD_NOSTRETCH
	 * @param coordType
	 *            what type of coordinate system to use for the shapes on this
	 *            object
	 * @param align
	 *            alignment of the shape
	 * @param renderer
	 *            the PGraphics used
	 */
	public PAAbstractPanel(int x, int y, int w, int h, int coordType,
			int align, String renderer) {
		super(x, y, w, h, align);

		this.renderer = renderer;

		// Set the fill colour to default as white and border 0
		setFillColour(applet.color(255, 255, 255, 200));
		setBorderWidth(0);

		// Registered on the applet, so this receives wheel events for the whole sketch;
		// mouseWheelMoved filters them by position.
		applet.addMouseWheelListener(this);

		// Initialise the panel rectangle area
		panelArea = rectangle;

		shapes = java.util.Collections
				.synchronizedMap(new LinkedHashMap<String, List<PAShape>>());

		// Lets the panel pan and zoom when it is dragged.
		addShapeListener(new PanelListener());

		isZoomable = false;
		isPannable = false;

		contentShapeListeners = null;

		// Initialise the highlighted shapes
		highlightedShapes = Collections
				.synchronizedCollection(new ArrayList<PAShape>());

		this.coordType = coordType;

		// Initialise the coordinate area
		if (coordType == COORD_ABS) {
			// Coordinate units start equal to pixels, with the draw area placed on the panel.
			// Relative types leave both areas null until the first add or setCoordArea, and
			// drawShape draws nothing until then.
			coordArea = new Rectangle2D.Float(0, 0, w, h);
			drawArea = new ZoomArea(x, y, w, h, this);
		}
	}

	public void addContentShapeListener(PAShapeListener shapeListener) {
		// Created on first use; shapes receive null until a listener is added.
		if (contentShapeListeners == null)
			contentShapeListeners = new ArrayList<PAShapeListener>();
		contentShapeListeners.add(shapeListener);
	}

	/**
	 * Flag everything to redraw
	 */
	public void flagToRedraw() {
		needToRedraw = true;
		needToUpdateShapesInViewList = true;
	}

	/**
	 * Flag the content shapes to redraw
	 */
	public void flagToRedrawContent() {
		needToRedrawContent = true;
	}

	/**
	 * Flag the highlighted shapes to redraw
	 */
	public void flagToRedrawHighlighted() {
		needToRedrawHighlighted = true;
	}

	/**
	 * Flag the overlay shapes to redraw
	 */
	public void flagToRedrawOverlay() {
		needToRedrawOverlay = true;
	}

	@Override
	protected void drawShape() {
		// Check the coord area exists
		if (coordArea == null) {
			// Not even the surround is drawn while the coordinate area is missing.
			return;
		}

		// Reset the matrix
		applet.resetMatrix();

		// Draw the surround (will probably get covered up in a moment, but
		// will be needed if some of the components are cached)
		super.drawShape();

		// If it is needed to reset the drawing area, then do that now
		if (needToUpdateDrawArea) {
			updateDrawAreaAspect();
		}

		// Update everything in the buffers if necessary
		if ((useBufferForContent || useBufferForHighlighted || useBufferForOverlay || useBufferForOverview)
				&& (needToRedraw || needToRedrawContent
						|| needToRedrawHighlighted || needToRedrawOverlay || needToRedrawOverview)
				&& !drawArea.beingPannedZoomed) {
			// Update the overview iff necessary
			if (useBufferForOverview && needToRedrawOverview) {
				// Cleared only here; the reset after the buffer passes leaves this flag alone.
				needToRedrawOverview = false;

				// Check to see if it is necessary to create the buffers
				if (bufferOverview == null) {
					bufferOverview = applet.createGraphics(
							(int) rectangle.getWidth(),
							(int) rectangle.getHeight(), renderer);
				}

				// Draw the overview to the buffer

				PGraphics oldG = applet.g;
				// Applet drawing calls go to applet.g, so swapping it sends the background, the
				// transforms and the shapes into the buffer instead of the screen.
				applet.g = bufferOverview;

				bufferOverview.beginDraw();

				// A new buffer does not inherit the screen's smoothing.
				if (oldG.smooth)
					applet.g.smooth();

				// Clear the graphics buffer
				applet.background(fillColour);

				if (recordNextFrameToPDF)
					applet.beginRecord("processing.pdf.PGraphicsPDF", pdfName);

				// Make the parameters appropriate for drawing the overview
				transformToDrawOnOverview();

				// Draw the shapes
				drawTheShapes(false); // don't just draw shapes in view

				applet.resetMatrix();

				// Clean up
				bufferOverview.endDraw();

				if (recordNextFrameToPDF) {
					applet.endRecord();
					// Whichever buffer pass runs first while a capture is pending records the PDF
					// and clears this flag, so later passes in the same frame are not recorded.
					// Recording happens only inside these buffer passes.
					recordNextFrameToPDF = false;
				}

				// Restores the screen graphics. Until this line every applet drawing call,
				// including background and translate, goes into the buffer.
				applet.g = oldG;
			}

			// Update the content graphics iff necessary
			if (useBufferForContent && (needToRedraw || needToRedrawContent)) {
				// Check to see if it is necessary to create the buffers
				if (bufferContent == null) {
					bufferContent = applet.createGraphics(
							(int) rectangle.getWidth(),
							(int) rectangle.getHeight(), renderer);
				}

				// Draw the content to the buffer

				PGraphics oldG = applet.g;
				applet.g = bufferContent;

				bufferContent.beginDraw();

				if (oldG.smooth)
					applet.g.smooth();

				// Clear the graphics buffer
				applet.background(fillColour);

				if (recordNextFrameToPDF)
					applet.beginRecord("processing.pdf.PGraphicsPDF", pdfName);

				// Make the parameters appropriate
				transformToDrawOnBuffer();

				// Draw the shapes
				drawTheShapes(true);

				applet.resetMatrix();

				bufferContent.endDraw();

				if (recordNextFrameToPDF) {
					applet.endRecord();
					recordNextFrameToPDF = false;
				}

				applet.g = oldG;
			}

			// Check to see if it is necessary to create and then update the
			// highlighted buffer
			//
			// Note that this buffer will always need updating if the previous
			// buffers have been updated
			if (useBufferForHighlighted
					&& (needToRedraw || needToRedrawHighlighted)) {
				// Check to see if this buffer exists, if not create it
				if (bufferHighlighted == null) {
					bufferHighlighted = applet.createGraphics(
							(int) rectangle.getWidth(),
							(int) rectangle.getHeight(), renderer);
				}

				PGraphics oldG = applet.g;
				applet.g = bufferHighlighted;

				bufferHighlighted.beginDraw();

				if (oldG.smooth)
					applet.g.smooth();

				// Cleared to alpha 0 so the content drawn beneath shows through.
				applet.background(applet.color(255, 0, 0, 0));

				if (recordNextFrameToPDF)
					applet.beginRecord("processing.pdf.PGraphicsPDF", pdfName);

				// Make the drawing parameters the same as that of the
				// highlighted buffer
				transformToDrawOnBuffer();

				// Draw the highlighted shapes to the buffer
				drawTheHighlightedShapes();

				applet.resetMatrix();

				bufferHighlighted.endDraw();

				if (recordNextFrameToPDF) {
					applet.endRecord();
					recordNextFrameToPDF = false;
				}

				applet.g = oldG;
			}

			// Check to see if it is necessary to create and then update the
			// overlay buffer
			//
			// Note that this buffer will always need updating if the previous
			// buffers have been updated
			if (useBufferForOverlay && (needToRedraw || needToRedrawOverlay)) {
				// Check to see if this buffer exists, if not create it
				if (bufferOverlay == null) {
					bufferOverlay = applet.createGraphics(
							(int) rectangle.getWidth(),
							(int) rectangle.getHeight(), renderer);
				}

				PGraphics oldG = applet.g;
				applet.g = bufferOverlay;

				bufferOverlay.beginDraw();

				if (oldG.smooth)
					applet.g.smooth();

				applet.background(applet.color(255, 0, 0, 0));

				if (recordNextFrameToPDF)
					applet.beginRecord("processing.pdf.PGraphicsPDF", pdfName);

				// Make the drawing parameters the same as that of the
				// highlighted buffer
				transformToDrawOnBuffer();

				// Need to allow shapes to draw their highlighted overlays
				synchronized (shapeListeners) {
					// The overlay is whatever the panel's own shape listeners draw in shapeDrawn.
					if (shapeListeners != null) {
						for (Iterator<PAShapeListener> it2 = shapeListeners
								.iterator(); it2.hasNext();)
							it2.next().shapeDrawn(this);
					}
				}

				applet.resetMatrix();

				bufferOverlay.endDraw();

				if (recordNextFrameToPDF) {
					applet.endRecord();
					recordNextFrameToPDF = false;
				}

				applet.g = oldG;
			}

			// Reset the various flags after drawing them to the buffers
			needToRedraw = false;
			needToRedrawHighlighted = false;
			needToRedrawContent = false;
			needToRedrawOverlay = false;

		}

		// Saved the original clip area
		Graphics2D g2 = null;
		try {
			g2 = ((PGraphicsJava2D) applet.g).g2;
		} catch (ClassCastException e) {
			PApplet.println(e.getStackTrace());
		}

		// The clip is set on the Java2D Graphics2D, so the main renderer must be a
		// PGraphicsJava2D.
		Shape oldclip = g2.getClip();

		// Limit the clip to the area the panel is drawn into on screen
		g2.setClip((int) panelArea.getX() + 1, (int) panelArea.getY() + 1,
				(int) panelArea.getWidth() - 1, (int) panelArea.getHeight() - 1);

		// Draw the background
		applet.noStroke();
		applet.fill(this.fillColour);
		applet.rect((float) panelArea.getX(), (float) panelArea.getY(),
				(float) panelArea.getWidth(), (float) panelArea.getHeight());

		// Draw the content: check whether the buffers should be used or
		// whether it is required to draw them directly
		if (useBufferForContent && !drawNextFrameDirectly) {
			// Draw the overview (but only if a buffer is also being used for the
			// main contents)
			if (useBufferForOverview) {
				applet.imageMode(PApplet.CORNER);
				// The overview covers the full coordinate area, so it is stretched into the
				// current draw area.
				applet.image(bufferOverview, drawArea.getX(this),
						drawArea.getY(this), drawArea.getWidth(this),
						drawArea.getHeight(this));
			}

			if (drawArea.beingPannedZoomed) {
				// Make the parameters appropriate
				transformToDrawBufferZoomPan();
			}

			// Draw the main content to the screen
			applet.imageMode(PApplet.CORNER);
			applet.image(bufferContent, (float) panelArea.getX(),
					(float) panelArea.getY());

			// Draw non-highlighted shape overlays
			if (applet.alpha(unhighlightedShapeFillBlend) != 0) {
				applet.fill(unhighlightedShapeFillBlend);
				applet.noStroke();
				applet.rect(getX(), getY(), getWidth(), getHeight());
			}

			// Undoes the zoom-pan stretch before the later layers are drawn.
			applet.resetMatrix();
		} else {
			// Draw directly to the screen
			transformToDrawDirectly();

			drawTheShapes(true);

			applet.resetMatrix();

			// Draw non-highlighted shape overlays
			if (applet.alpha(unhighlightedShapeFillBlend) != 0) {
				applet.fill(unhighlightedShapeFillBlend);
				applet.noStroke();
				applet.rect(getX(), getY(), getWidth(), getHeight());
			}
		}

		// If required, draw the highlighted shape buffer
		if (useBufferForHighlighted && !drawNextFrameDirectly) {
			if (drawArea.beingPannedZoomed) {
				// Make the parameters appropriate
				transformToDrawBufferZoomPan();
			}

			applet.imageMode(PApplet.CORNER);
			applet.image(bufferHighlighted, (float) panelArea.getX(),
					(float) panelArea.getY());

			applet.resetMatrix();
		} else {
			transformToDrawDirectly();

			drawTheHighlightedShapes();

			applet.resetMatrix();
		}

		// If required, draw the overlay buffer
		if (useBufferForOverlay && !drawNextFrameDirectly) {
			if (drawArea.beingPannedZoomed) {
				// Make the parameters appropriate
				transformToDrawBufferZoomPan();
			}

			applet.imageMode(PApplet.CORNER);
			applet.image(bufferOverlay, (float) panelArea.getX(),
					(float) panelArea.getY());

			applet.resetMatrix();
		} else {
			transformToDrawDirectly();

			// Need to allow shapes to draw their highlighted overlays
			synchronized (shapeListeners) {
				if (shapeListeners != null) {
					for (Iterator<PAShapeListener> it2 = shapeListeners
							.iterator(); it2.hasNext();)
						it2.next().shapeDrawn(this);
				}
			}
			applet.resetMatrix();
		}

		// Draw the being panned zoomed border
		if (drawArea.beingPannedZoomed) {
			applet.stroke(80);
			applet.strokeWeight(1);
			applet.noFill();
			applet.rect(drawArea.getX(this), drawArea.getY(this),
					drawArea.getWidth(this) - 2, drawArea.getHeight(this) - 2);
		}

		// Re-set the clip
		g2.setClip(oldclip);

		// The direct mode lasts for one frame only.
		drawNextFrameDirectly = false;
	}

	/**
	 * Sets the flag for whether to use a buffer for the content (true by
	 * default).
	 */
	public void setUseBufferForContentFlag(boolean flag) {
		useBufferForContent = flag;
	}

	/**
	 * Sets the flag for whether to use a buffer for the highlighted shapes
	 * (false by default).
	 */
	public void setUseBufferForHighlightedFlag(boolean flag) {
		useBufferForHighlighted = flag;
	}

	/**
	 * Return the highlighted shapes
	 */
	public Collection<PAShape> getHighlightedShapes() {
		// This is the live synchronized collection; iterate it inside a synchronized block on it,
		// as drawTheHighlightedShapes does.
		return highlightedShapes;
	}

	/**
	 * Sets the flag for whether to use a buffer for the overlay (false by
	 * default).
	 */
	public void setUseBufferForOverlayFlag(boolean flag) {
		useBufferForOverlay = flag;
	}

	/**
	 * Sets the flag for whether to use a buffer for the overview (false by
	 * default).
	 */
	public void setUseBufferForOverviewFlag(boolean flag) {
		useBufferForOverview = flag;
	}

	/**
	 * Do not draw the next time through the draw loop using any of the buffers.
	 */
	public void drawNextFrameDirectly() {
		drawNextFrameDirectly = true;
	}

	/**
	 * Set up the parameters for drawing on the screen
	 */
	public void transformToDrawDirectly() {
		float scaleX = (float) (drawArea.getWidth(this) / coordArea.getWidth());
		float scaleY = (float) (drawArea.getHeight(this) / coordArea
				.getHeight());

		// Screen x = drawArea x + (coord x - coordArea x) * scale. Example: coordArea x 200 width
		// 1000 drawn at x 30 width 500 gives scale 0.5 and translate -70, so coord 200 appears at
		// 30.
		float translateX = (float) (drawArea.getX(this) - coordArea.getX()
				* scaleX);
		float translateY = (float) (drawArea.getY(this) - coordArea.getY()
				* scaleY);

		applet.translate(translateX, translateY);
		applet.scale(scaleX, scaleY);
	}

	/**
	 * Set up the arguments for drawing on the buffer
	 */
	public void transformToDrawOnBuffer() {
		float scaleX = (float) (drawArea.getWidth(this) / coordArea.getWidth());
		float scaleY = (float) (drawArea.getHeight(this) / coordArea
				.getHeight());

		// The buffer's origin is the panel's top-left corner, so the panel position is subtracted
		// here and added back when the image is drawn at panelArea.
		float translateX = (float) (drawArea.getX(this) - panelArea.getX() - coordArea
				.getX() * scaleX);
		float translateY = (float) (drawArea.getY(this) - panelArea.getY() - coordArea
				.getY() * scaleY);

		applet.translate(translateX, translateY);
		applet.scale(scaleX, scaleY);
	}

	/**
	 * Set up the arguments for drawing on the overview buffer
	 */
	public void transformToDrawOnOverview() {
		float scaleX = (float) (panelArea.getWidth() / coordArea.getWidth());
		float scaleY = (float) (panelArea.getHeight() / coordArea.getHeight());

		// Fits the whole coordinate area to the panel size and ignores the zoom, so the overview
		// always shows every shape.
		float translateX = (float) (0.0 - coordArea.getX() * scaleX);
		float translateY = (float) (0.0 - coordArea.getY() * scaleY);

		applet.translate(translateX, translateY);
		applet.scale(scaleX, scaleY);
	}

	/**
	 * Set the transform for the screen between the old and the current draw
	 * area
	 */
	public void transformToDrawBufferZoomPan() {
		// Set up the parameters for drawing on the screen
		float scaleX = drawArea.getWidth(this)
				/ drawArea.oldDrawArea.getWidth(this);
		float scaleY = drawArea.getHeight(this)
				/ drawArea.oldDrawArea.getHeight(this);

		// Maps the draw area the buffers were drawn for onto the current one. Example: old x 100
		// width 400 and new x 50 width 800 give scale 2 and translate 50 - 200 = -150, so old x
		// 100 lands at 50.
		float translateX = drawArea.getX(this) - drawArea.oldDrawArea.getX(this)
				* scaleX;
		float translateY = drawArea.getY(this) - drawArea.oldDrawArea.getY(this)
				* scaleY;

		applet.translate(translateX, translateY);
		applet.scale(scaleX, scaleY);
	}

	/**
	 * Draw the mapping directly
	 */
	public void drawDirectly() {
		// Check that are shapes to draw
		if (!shapes.isEmpty()) {
			// Save the old clip
			Graphics2D g2 = null;

			try {
				g2 = ((PGraphicsJava2D) applet.g).g2;
			} catch (ClassCastException e) {
				PApplet.println(e);
			}

			Shape oldclip = g2.getClip();

			// Limit the clip
			g2.setClip((int) panelArea.getX() + 1, (int) panelArea.getY() + 1,
					(int) panelArea.getWidth() - 1,
					(int) panelArea.getHeight() - 1);

			// Store the old matrix
			applet.pushMatrix();

			// Set the parameters for drawing the shapes
			transformToDrawDirectly();

			// Draw the map directly
			drawTheShapes(true);

			// Re-set the matrix to what it was
			applet.popMatrix();

			// Re-set the clip
			g2.setClip(oldclip);
		}
	}

	/**
	 * Resize the panel and re-create any existing buffers at the new size
	 */
	public void resize(int newW, int newH) {
		// panelArea is this same rectangle object, so it follows the new size. Only buffers
		// already created are recreated here; the rest are created at their first use.
		rectangle.setFrame(getX(), getY(), newW, newH);

		if (bufferContent != null) {
			bufferContent = applet.createGraphics((int) rectangle.getWidth(),
					(int) rectangle.getHeight(), renderer);
		}

		if (bufferHighlighted != null) {
			bufferHighlighted = applet.createGraphics(
					(int) rectangle.getWidth(), (int) rectangle.getHeight(),
					renderer);
		}

		if (bufferOverlay != null) {
			bufferOverlay = applet.createGraphics((int) rectangle.getWidth(),
					(int) rectangle.getHeight(), renderer);
		}

		if (bufferOverview != null) {
			bufferOverview = applet.createGraphics((int) rectangle.getWidth(),
					(int) rectangle.getHeight(), renderer);
		}

		flagToRedraw();
	}

	/**
	 * Draw the shapes directly to the current PGraphics
	 */
	public void drawTheShapes(boolean onlyThoseInView) {
		getCoordAreaInView();

		List<PAShape> shapes;

		// With a zoom level below 0.7 (draw area narrower than 70% of the panel) and only in-view
		// shapes wanted, the cached in-view list is drawn. Otherwise every shape from getAllShapes
		// is drawn.
		if (onlyThoseInView && getZoomLevel() < 0.7f) {
			shapes = getShapesInView();
		} else {
			shapes = getAllShapes();
		}

		synchronized (shapes) {
			for (Iterator<PAShape> it = shapes.iterator(); it.hasNext();) {
				PAShape shape = it.next();

				// Determine the colours
				int fillColour = shape.fillColour;
				int borderColour = shape.borderColour;

				// Determine the stroke weight (taking into account all the
				// scaling factors)
				float borderWidth = scaleStrokeWeight(shape.borderWidth);

				// Draw the shape
				shape.draw(borderWidth, fillColour, borderColour,
						contentShapeListeners);
			}
		}
	}

	/**
	 * Draw the highlighted shapes...
	 */
	public void drawTheHighlightedShapes() {
		// Draw the highlighted shapes
		synchronized (highlightedShapes) {
			for (Iterator<PAShape> it = highlightedShapes.iterator(); it
					.hasNext();) {
				PAShape shape = it.next();

				// Determine the colours
				int fillColour = PApplet.blendColor(shape.fillColour,
						this.highlightedShapeFillBlend, PApplet.BLEND);
				// Replaces the alpha byte of the blended ARGB colour. Only the low 8 bits of
				// highlightedShapeFillAlpha survive the shift: 128 gives 0x80, but 256 gives 0 and
				// so a transparent fill.
				fillColour = (fillColour & 0xFFFFFF)
						| (highlightedShapeFillAlpha << 24);

				int borderColour = highlightedShapeBorderColour;

				// Determine the stroke weight (taking into account all the
				// scaling factors)
				float borderWidth = scaleStrokeWeight(this.highlightedShapeBorderWidth);

				// Draw the shape
				shape.draw(borderWidth, fillColour, borderColour,
						contentShapeListeners);
			}
		} // end synchronize
	}

	/**
	 * Add a shape to the panel and set up the necessary listeners as well.
	 * Calculates if the shape extends outside the current coordinate area, if
	 * it does it extends the coordinate area to fit the shape, but doesn't move
	 * the zoom.
	 * 
	 * @param shape
	 *            the GeoShape to add
	 * @param layerName
	 *            the layer to add the shape to
	 */
	public void add(PAShape shape, String layerName) {
		this.needToUpdateDrawArea = true;
		flagToRedraw(); // require a re-draw and a new list of the shapes in view

		// Check whether this shape is in the coordinate area, if not then
		// adjust
		Rectangle2D shapeBounds = shape.getShape().getBounds2D();

		// For the coordinate types: adjust if necessary
		if (coordType != COORD_ABS) {
			// The first shape on a relative panel sets the coordinate area to its own bounds.
			// COORD_ABS keeps the area set in the constructor.
			if (coordArea == null) {
				coordArea = new Rectangle2D.Float((float) shapeBounds.getX(),
						(float) shapeBounds.getY(),
						(float) shapeBounds.getWidth(),
						(float) shapeBounds.getHeight());
			}

			// Check whether the coordinate area contains the bounds of this
			// shape
			if (!coordArea.contains(shapeBounds)) {
				// Change the coordinate area to contain the shape
				coordArea.add(shapeBounds);

				// A rebuild is flagged here only when the area grows. Otherwise
				// needToUpdateDrawArea, set above, flags it once updateDrawAreaAspect runs.
				this.needToRebuildSpatialIndex = true;
			}

			// Otherwise the current co-ordinate area holds this shape
		}

		List<PAShape> layer = shapes.get(layerName);
		if (layer == null) {
			addEmptyLayer(layerName);
			layer = shapes.get(layerName);
		}

		layer.add(shape);
	}

	/**
	 * Add empty layer
	 * 
	 * @param layerName
	 *            the name of the layer
	 */
	public void addEmptyLayer(String layerName) {
		// put replaces an existing layer's list, so calling this for an existing name discards its
		// shapes. The layer starts visible.
		shapes.put(layerName, new ArrayList<PAShape>());
		layerVisibilities.put(layerName, true);
	}

	/**
	 * Add the shape onto the default layer
	 */
	public void add(PAShape shape) {
		add(shape, "default");
	}

	/**
	 * Set the layer visbility.
	 * 
	 * @param layerName
	 *            the name of the layer
	 * @param visibility
	 *            the layer's visibility
	 */
	public void setLayerVisibility(String layerName, boolean visibility) {
		if (layerVisibilities.containsKey(layerName)) {
			layerVisibilities.put(layerName, visibility);
		} else {
			System.out.println("No layer with this name exists");
		}

		flagToRedraw();
	}

	/**
	 * Return the layer's visibility.
	 * 
	 * @param layerName
	 *            the name of the layer
	 */
	public boolean getLayerVisibility(String layerName) {
		// For an unknown layer get returns null, which throws NullPointerException on unboxing.
		return layerVisibilities.get(layerName);
	}

	/**
	 * Remove the shape from the panel, only do from the default layer
	 */
	public void remove(PAShape shape) {
		remove(shape, "default");
	}

	/**
	 * Remove the shape from the panel
	 * 
	 * @param shape
	 *            the shape
	 * @param layerName
	 *            the layer to remove it from
	 */
	public void remove(PAShape shape, String layerName) {
		this.needToUpdateDrawArea = true;
		flagToRedraw(); // require a re-draw and a new list of the shapes in view
		needToRebuildSpatialIndex = true;

		// Remove the shape from the layer
		if (shapes.containsKey(layerName)) {
			// The shape is removed only from the named layer. An unknown layer name is ignored,
			// though the index is still flagged for a rebuild.
			shapes.get(layerName).remove(shape);
		}
	}

	/*********************************************************************************
	 * Methods for panning
	 *********************************************************************************/
	/**
	 * Pan the drawn image
	 */
	public void pan(float dx, float dy) {
		needToUpdateShapesInViewList = true;
		if (coordArea == null)
			return;

		// Calculate the new positions
		double newX = drawArea.getX(this) + dx;
		double newY = drawArea.getY(this) + dy;
		double newW = drawArea.getWidth(this);
		double newH = drawArea.getHeight(this);

		// Check to see whether the new positions would be too far off-screen
		if (limitZoomPan) {
			// Same 50 pixel rule as in zoom. Example: panel x 0 width 800 with draw width 1000
			// clamps newX to between -950 and 750.
			if ( newX < (panelArea.getX() - newW + 50)) {
				newX = panelArea.getX() - newW + 50; // leave 50 pixels on the screen
			}

			if (newX > (panelArea.getX() + panelArea.getWidth() - 50)) {
				newX = panelArea.getX() + panelArea.getWidth() - 50;
			}

			if (newY < (panelArea.getY() - newH + 50)) {
				newY = panelArea.getY() - newH + 50;
			}

			if (newY > (panelArea.getY() + panelArea.getHeight() - 50)) {
				newY = panelArea.getY() + panelArea.getHeight() - 50;
			}
		}

		// Zoom the area
		drawArea.setFrame((float) newX, (float) newY, (float) newW,
				(float) newH, this);
	}

	/**
	 * Zoom the drawn image
	 */
	public void zoom(int centreX, int centreY, int amount) {
		needToUpdateShapesInViewList = true;
		if (coordArea == null)
			return;

		// Check to see whether the current zoom is in an area larger than the
		// panel in some direction, if so then zoom faster
		if (drawArea.getHeight(this) > panelArea.getHeight()) {
			// Increase the speed of the zoom by the value in height times to the width
			amount *= (int) (drawArea.getHeight(this) / panelArea.getHeight());
		}

		// Calculate the amount in each direction
		float amountX, amountY;

		// The longer side gets the full amount and the other side a share by the aspect ratio, so
		// the draw area keeps its shape. Example: 800 by 400 with amount 80 grows 80 wide and 40
		// high. When the draw area is taller than the panel, the amount has already been
		// multiplied by the whole-number height ratio: 1500 over 600 gives 2.
		if (drawArea.getWidth(this) > drawArea.getHeight(this)) {
			amountX = amount;
			amountY = amount
					/ (drawArea.getWidth(this) / drawArea.getHeight(this));
		} else {
			amountX = amount / (drawArea.getHeight(this) / drawArea.getWidth(this));
			amountY = amount;
		}

		// Calculate the proportion of the drawing rectangle the mouse is at
		double xFactor = PApplet.norm(centreX, drawArea.getX(this),
				drawArea.getX(this) + drawArea.getWidth(this));
		double yFactor = PApplet.norm(centreY, drawArea.getY(this),
				drawArea.getY(this) + drawArea.getHeight(this));

		// Splits the growth by the cursor's relative position so the point under the cursor stays
		// put. Example: with the cursor a quarter of the way across and amountX 80, the left grows
		// 20 and the right 60.
		double leftAdd = amountX * xFactor;
		double topAdd = amountY * yFactor;
		double rightAdd = amountX * (1 - xFactor);
		double bottomAdd = amountY * (1 - yFactor);

		// Calculate the new positions
		double newX = drawArea.getX(this) - leftAdd;
		double newY = drawArea.getY(this) - topAdd;
		double newW = drawArea.getWidth(this) + leftAdd + rightAdd;
		double newH = drawArea.getHeight(this) + topAdd + bottomAdd;

		// Check to see whether the new positions would be too far off-screen
		if (limitZoomPan) {
			// Keeps at least 50 pixels of the draw area inside the panel on each axis. Example:
			// panel x 0 width 800 with draw width 1000 clamps newX to between -950 and 750. A zoom
			// whose result is 200 pixels or less, or 80 panel sizes or more, on either side is
			// dropped below, clamp included.
			if (newX < (panelArea.getX() - newW + 50)) {
				newX = panelArea.getX() - newW + 50; // leave 50 pixels on the screen
			}

			if (newX > (panelArea.getX() + panelArea.getWidth() - 50)) {
				newX = panelArea.getX() + panelArea.getWidth() - 50;
			}

			if (newY < (panelArea.getY() - newH + 50)) {
				newY = panelArea.getY() - newH + 50;
			}

			if (newY > (panelArea.getY() + panelArea.getHeight() - 50)) {
				newY = panelArea.getY() + panelArea.getHeight() - 50;
			}
		}

		// Only zoom if the zoom area is neither too small nor too large
		if (!limitZoomPan
				|| (newW > 200 && newH > 200 && newW < panelArea.getWidth() * 80 && newH < panelArea.getHeight() * 80)) {
			// Zoom the area
			drawArea.setFrame((float) newX, (float) newY, (float) newW,
					(float) newH, this);
		}
	}

	public void resetZoom() {
		needToUpdateShapesInViewList = true;
		// Check the coordinate area has been initialised
		if (coordArea == null) {
			return;
		}

		// Check that the drawArea is initialised
		if (drawArea == null) {
			drawArea = new ZoomArea();
			// The no-argument ZoomArea creates no oldDrawArea, so one is made here.
			drawArea.oldDrawArea = new ZoomArea();
		}

		// Every type other than COORD_REL_STRETCH_TO_FIT, including COORD_ABS, takes the else
		// branch.
		if (coordType == COORD_REL_STRETCH_TO_FIT) {
			// Set drawn area to be same as panel area
			drawArea.setFrame(panelArea, this);

			// Set the old area to the new drawn area as well
			drawArea.oldDrawArea.setFrame(panelArea, this);
		} else { // must be coordType == COORD_REL_NOSTRETCH
			double combinedAspectRatio = coordArea.getWidth()
					/ coordArea.getHeight();

			double x = panelArea.getX();
			double y = panelArea.getY();
			double w = panelArea.getWidth();
			double h = panelArea.getHeight();

			// Letterboxes the coordinate area, centred in the panel. Example: an 800 by 600 panel
			// with aspect 2 gives h 400 and a y offset of 100.
			if ((w / combinedAspectRatio) > h) {
				x += (w - (h * combinedAspectRatio)) / 2;
				w = h * combinedAspectRatio;
			} else if ((h * combinedAspectRatio) > w) {
				y += (h - (w / combinedAspectRatio)) / 2;
				h = w / combinedAspectRatio;
			}

			drawArea.setFrame((float) x, (float) y, (float) w, (float) h, this);

			// Set the old rec to be the same
			drawArea.oldDrawArea.setFrame((float) x, (float) y, (float) w,
					(float) h, this);
		}

		// Backing up the current coord area
		if (oldCoordArea == null) {
			oldCoordArea = new Rectangle2D.Float();
		}

		// Saved so that updateDrawAreaAspect can keep the view in place when coordArea grows.
		oldCoordArea.setFrame(coordArea);

		flagToRedraw();
	}

	/**
	 * Use the spatial index?
	 */
	public void setUseSpatialIndex(boolean flag) {
		noSpatialIndex = !flag;
	}

	/**
	 * Is the panel zoomable or not?
	 */
	public boolean isZoomable() {
		return isZoomable;
	}

	/**
	 * Is the panel pannable or not?
	 */
	public boolean isPannable() {
		return isPannable;
	}

	/**
	 * Set whether the panel is zoomable or not.
	 */
	public void setZoomable(boolean isZoomable) {
		this.isZoomable = isZoomable;
	}

	/**
	 * Set whether the panel is zoomable and pannable.
	 */
	public void setZoomPannable(boolean isZoomPannable) {
		this.isZoomable = isZoomPannable;
		this.isPannable = isZoomPannable;
	}

	/**
	 * Set whether the panel is pannable or not.
	 */
	public void setPannable(boolean isPannable) {
		this.isPannable = isPannable;
	}

	/**
	 * Set the coord type.
	 */
	public void setCoord(int coordType) {
		// Changes only the type; the areas are updated at the next add or setCoordArea.
		this.coordType = coordType;
	}

	@Override
	public void mouseEvent(MouseEvent e) {
		super.mouseEvent(e);

		// Check the mouse isn't busy
		if (isProcessingMouse) {
			return;
		}

		if (drawArea == null) {
			return;
		}

		// && binds tighter than ||, so the gesture ends on a release, or on a move with neither
		// button down. A wheel zoom has no release and ends on the next plain move.
		if (drawArea.beingPannedZoomed
				&& (e.getID() == MouseEvent.MOUSE_RELEASED || e.getID() == MouseEvent.MOUSE_MOVED
						&& !isLeftMouseDown() && !isRightMouseDown())) {
			drawArea.beingPannedZoomed = false;

			needToRedraw = true;
			// Syncing the old area to the new one makes the buffer transform the identity until
			// the next gesture. needToRedraw above makes the buffers redraw at the new view.
			drawArea.oldDrawArea.setFrame(drawArea, this);

			applet.loop();
		} else if (coordArea != null && drawArea != null
				&& !drawArea.beingPannedZoomed
				&& panelArea.contains(applet.mouseX, applet.mouseY)) {
			// Blocks nested calls while the shapes handle this event; the flag is reset at the end
			// of the method.
			isProcessingMouse = true;

			// Convert the position of the cursor into a position in the
			// panel's coordinate system
			float x = transformXToPanelX(e.getX());
			float y = transformYToPanelY(e.getY());

			// Create the PAMouseEvent
			PAMouseEvent mouseEvent = new PAMouseEvent(x, y, e.getButton(),
					e.getID());

			// Get a list of shapes around the cursor position
			List<PAShape> shapes = getShapes(x, y);

			// Pass the mouse event onto the content shapes
			synchronized (shapes) {
				Iterator<PAShape> it = shapes.iterator();
				if (it != null && !drawArea.beingPannedZoomed) {
					while (it.hasNext()) {
						PAShape contentShape = it.next();
						contentShape.mouseEvent(mouseEvent, contentShapeListeners);
					}
				}
			}
		}

		// Release the mouse processing flag
		isProcessingMouse = false;
	}

	/**
	 * Transform a PApplet X position into an X position relative to the panel
	 * 
	 * TODO must take into account the asymmetry of the zoom location if a COORD_ABS is being used
	 */
	public float transformXToPanelX(int x) {
		if (drawArea == null)
			return x;

		// Linear map from the draw area onto coordArea. Example: a draw area at x 100 width 400
		// over coords 0 to 1000 maps screen 300 to 500. Without a draw area the value is returned
		// as is.
		return PApplet.map(x, drawArea.getX(this), drawArea.getX(this)
				+ drawArea.getWidth(this), (float) coordArea.getX(),
				(float) (coordArea.getX() + coordArea.getWidth()));
	}

	/**
	 * Transform a PApplet Y position into a Y position relative to the panel
	 * 
	 * TODO must take into account the asymmetry of the zoom location if a COORD_ABS is being used
	 */
	public float transformYToPanelY(int y) {
		if (drawArea == null)
			return y;

		return PApplet.map(y, drawArea.getY(this), drawArea.getY(this)
				+ drawArea.getHeight(this), (float) coordArea.getY(),
				(float) (coordArea.getY() + coordArea.getHeight()));
	}

	/**
	 * * @return List<PAGeoShape> returns a list of shapes around the given
	 * point
	 */
	public List<PAShape> getShapes(float x, float y) {
		ArrayList<PAShape> ar = new ArrayList<PAShape>();

		// If the use of the SpatialIndex is turned off, return all the shapes
		if (noSpatialIndex) {
			// With the index off, every layer is returned, including invisible ones, and the point
			// is ignored.
			for (Iterator<List<PAShape>> it = shapes.values().iterator(); it
					.hasNext();)
				ar.addAll(it.next());

			return ar;
		}

		// Check that the GeoSpatialIndex has been created
		if (needToRebuildSpatialIndex) {
			rebuildSpatialIndex();
		}

		// Work through the spatial indexes if the layer is visible
		for (Iterator<String> it = spatialIndexes.keySet().iterator(); it
				.hasNext();) {
			// Only layers that have an index entry are searched here; the index is rebuilt above
			// when flagged.
			String layerName = it.next();

			if (layerVisibilities.get(layerName)) {
				if (spatialIndexExists(layerName))
					ar.addAll(spatialIndexes.get(layerName)
							.getShapesFromSpatialIndex(x, y));
				else
					ar.addAll(shapes.get(layerName));
			}
		}

		// Return the correct arraylist
		return ar;
	}

	/**
	 * @return true if being zoomed or panned
	 */
	public boolean isBeingZoomdPanned() {
		return drawArea.beingPannedZoomed;
	}

	/**
	 * Clears the shape from the panel
	 */
	public void clear() {
		clear(false);
		spatialIndexes.clear();
	}

	/**
	 * Clears the given layer of shapes from the panel
	 * 
	 * @param layerName
	 *            the layer to clear
	 */
	public void clear(String layerName) {
		if (shapes.containsKey(layerName)) {
			// The layer stays, with its visibility, but empty.
			shapes.get(layerName).clear();

			// Check if there are any spatial indexes to clear as well
			if (spatialIndexes.containsKey(layerName))
				spatialIndexes.get(layerName).clear();
			needToUpdateShapesInViewList = true;
		}
	}

	/**
	 * Clears the shape from the panel, but doesn't reset the PARectangle
	 * otherwise the panel tries to re-align before replacement objects are
	 * added
	 */
	public void clear(boolean dontResetBounds) {
		shapes.clear();
		highlightedShapes.clear();
		spatialIndexes.clear();

		// Relative panels drop their coordinate area, so the next add starts it again from that
		// shape's bounds. COORD_ABS keeps its fixed area. Layer visibilities are kept.
		if (!dontResetBounds && (coordType == COORD_REL_NOSTRETCH || coordType == COORD_REL_STRETCH_TO_FIT)) {
			coordArea = null;
		}
	}

	/**
	 * Clears the highlighted shapes
	 */
	public void clearSelected() {
		highlightedShapes.clear();
		needToRedrawHighlighted = true;
	}

	/**
	 * Set the colour used by draw the current highlighted shape (the Geo shape
	 * is filled by a blend of its fillColour and the highlightedShapeFillColour
	 */
	public void setHighlightedShapeFillBlend(int colour) {
		highlightedShapeFillBlend = colour;
		needToRedrawHighlighted = true;
	}

	/**
	 * Set the alpha value of highlighted shapes (this is in addition to
	 * highlightedShapeFillBlend).
	 */
	public void setHighlightedShapeFillAlpha(int alphaValue) {
		highlightedShapeFillAlpha = alphaValue;
		needToRedrawHighlighted = true;
	}

	/**
	 * Set the colour drawn over the panel's content, beneath the highlighted
	 * shapes
	 */
	public void setUnhighlightedShapeFillBlend(int colour) {
		this.unhighlightedShapeFillBlend = colour;
		needToRedrawHighlighted = true;
	}

	/**
	 * Set the border colour of the highlighted shapes
	 */
	public void setHighlightedShapeBorderColour(int colour) {
		highlightedShapeBorderColour = colour;
		needToRedrawHighlighted = true;
	}

	/**
	 * Set the border width of the highlighted shape
	 */
	public void setHighlightedShapeBorderWidth(float width) {
		highlightedShapeBorderWidth = width;
		needToRedrawHighlighted = true;
	}

	/**
	 * Add a shape to highlight it.
	 */
	public void addShapeToHighlight(PAShape shape) {
		highlightedShapes.add(shape);
		needToRedrawHighlighted = true;
	}

	/**
	 * Remove a shape from the highlighted shapes.
	 */
	public void removeShapeToHighlight(PAShape shape) {
		highlightedShapes.remove(shape);
		needToRedrawHighlighted = true;
	}

	/**
	 * Checks to see whether the shape is Highlighted
	 */
	public boolean isShapeHighlighted(PAShape shape) {
		return highlightedShapes.contains(shape);
	}

	/**
	 * Return the zoom level, where 1 is the normal level
	 */
	public float getZoomLevel() {
		// The zoom level is 1 when the draw area is as wide as the panel; 1600 in an 800 panel
		// gives 2. It is 0 until both areas exist.
		if (drawArea != null && panelArea != null)
			return (float) (drawArea.getWidth(this) / panelArea.getWidth());
		else
			return 0;
	}

	/*********************************************************************************
	 * Methods called by the listener
	 *********************************************************************************/
	public class PanelListener extends PAShapeAdapter {
		@Override
		public void shapeDragged(PAShape shape, float dx, float dy) {
			// This listener is added only to the panel itself, so the shape is this panel.
			if (isPannable && ((PAAbstractPanel) shape).isLeftMouseDown()) {
				drawArea.beingPannedZoomed = true;
				pan(dx, dy);

				applet.loop();
			} else if (((PAAbstractPanel) shape).isZoomable && ((PAAbstractPanel) shape).isRightMouseDown()) {
				int x = (int) ((PAAbstractPanel) shape).getMouseDownPosX();
				int y = (int) ((PAAbstractPanel) shape).getMouseDownPosY();

				drawArea.beingPannedZoomed = true;
				// The cast truncates dy before scaling: dy -5 gives +40 and zooms in, while dy 0.6
				// gives 0.
				zoom(x, y, (int) dy * -1 * 8);

				applet.loop();
			}
		}
	}

	/**
	 * Called when the mouse wheel is moved on an object, check whether the
	 * mouse is over this object and if so zoom
	 */
	public void mouseWheelMoved(MouseWheelEvent evt) {
		int x = evt.getX();
		int y = evt.getY();

		// Check to see whether the mouse is over this object or not, if it is then do the zoom
		if (getShape().contains(x, y) && isZoomable && drawArea != null) {
			// Example: rotation -1 with scroll amount 3 gives +240, which grows the draw area.
			drawArea.beingPannedZoomed = true;
			zoom(x, y, evt.getWheelRotation() * -80 * evt.getScrollAmount());
			applet.loop();
		}
	}

	/**
	 * Return true iff the spatial index for the given layer exists
	 */
	public boolean spatialIndexExists(String layerName) {
		if (spatialIndexes.get(layerName) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return the shapes of the given layer currently in the area
	 */
	public List<PAShape> getShapesInView(String layerName) {
		if (needToRebuildSpatialIndex) {
			rebuildSpatialIndex();
		}

		ArrayList<PAShape> ar = new ArrayList<PAShape>();

		if (shapes.containsKey(layerName)) {
			// Return the GeoSpatialIndex search, or all the non-indexed shapes if
			// the index isn't in use
			if (spatialIndexes.containsKey(layerName))
				ar.addAll(spatialIndexes.get(layerName).getShapesInView());
			else
				ar.addAll(shapes.get(layerName));

			if (sortReturnedShapesInView)
				Collections.sort(ar); // the correct selection for translucent
										// shapes
		}

		return ar;
	}

	/**
	 * If just one layer, then return that layer (using the returned reference),
	 * else return all the shapes, but only the shapes on the layers that are
	 * visible.
	 * 
	 * Note that if there is more than one layer of shapes, then the order of
	 * the shapes won't be as ordered as they might have been drawn in the area.
	 */
	public List<PAShape> getAllShapes() {
		// With exactly one layer this is the panel's own list, so changes to it change the panel.
		if (shapes.size() == 1)
			return shapes.values().iterator().next();
		else
			return getAllShapes(false);
	}

	/**
	 * Return a new list with references to the shapes (so adding a shape to
	 * the list will not result in it being added to the panel), only from the
	 * visible layers unless told otherwise.
	 * 
	 * @param includeInvisibleLayers
	 *            should return the shapes from invisible layers too
	 * 
	 */
	public List<PAShape> getAllShapes(boolean includeInvisibleLayers) {
		List<PAShape> returnList = new ArrayList<PAShape>();

		for (Iterator<String> it = shapes.keySet().iterator(); it.hasNext();) {
			String layerName = it.next();

			if (includeInvisibleLayers
					|| (!includeInvisibleLayers && layerVisibilities
							.get(layerName)))
				returnList.addAll(shapes.get(layerName));
		}

		return returnList;
	}
	
	/**
	 * Return all the shapes on the given layer
	 * 
	 * @param layer the layer to get the shapes from
	 */
	public List<PAShape> getAllShapes(String layer) {
		return shapes.get(layer);
	}

	/**
	 * Returns a list of the shapes in view on the visible layers
	 * 
	 * @return List<PAShape>
	 */
	public List<PAShape> getShapesInView() {
		if (needToRebuildSpatialIndex) {
			rebuildSpatialIndex();
		}

		// Cached until flagToRedraw (also called by add and remove), clearing a layer, pan, zoom or
		// resetZoom sets the update flag; all callers share this list.
		if (shapesInView == null || needToUpdateShapesInViewList) {
			needToUpdateShapesInViewList = false;

			// Add all the shapes from all the layers
			synchronized (shapes) {
				shapesInView = new ArrayList<PAShape>();

				for (Iterator<String> it = shapes.keySet().iterator(); it
						.hasNext();) {
					String layerName = it.next();

					// Check that the layers is visible
					if (layerVisibilities.get(layerName)) {
						// Return the GeoSpatialIndex search, or all the
						// non-indexed shapes if the index isn't in use
						// TODO could check to make sure the shape being added
						// is unique to be extra safe

						synchronized (shapes) {
							if (spatialIndexExists(layerName))
								shapesInView.addAll(spatialIndexes.get(
										layerName).getShapesInView());
							else
								shapesInView.addAll(shapes.get(layerName));
						}
					}
				}
			}

			if (sortReturnedShapesInView) {
				System.out.println("Starting sorting...");
				// Sorting requires PAShape to be Comparable.
				Collections.sort(shapesInView); // the correct selection for
												// translucent shapes
				System.out.println("Ending sorting...");
			}
		}

		return shapesInView;
	}

	/**
	 * Capture the next frame to a pdf file called capture.pdf
	 */
	public void capturePDF() {
		capturePDF("capture.pdf");
	}

	/**
	 * Capture the next frame to a pdf file of the given name
	 */
	public void capturePDF(String filename) {
		flagToRedraw(); // make sure everything is re-drawn
		recordNextFrameToPDF = true;
		pdfName = filename;
		// loop() makes sure a frame is drawn even if the sketch was paused with noLoop.
		this.applet.loop();
	}

	/**
	 * Return the suggested stroke weight after taking into account the
	 * current zoom level
	 * 
	 * @param strokeWeight
	 *            the stroke weight to scale
	 */
	public float scaleStrokeWeight(float strokeWeight) {
		// Divides by pixels per coordinate unit, undoing the scale() applied before drawing so
		// lines keep their screen width. Example: 500 pixels for 1000 units is 0.5, so a weight of
		// 2 becomes 4 units, which draws as 2 pixels. Without a coordinate area the weight is
		// returned unchanged.
		float returnValue = strokeWeight;

		if (coordArea != null) {
			// Constrain so the lines don't become visible/
			// disappear too quickly
			returnValue = PApplet.constrain(strokeWeight, 0, 3);

			// TODO check whether strokeWeight is being used properly here
			// Calculate how much to adjust the stroke weight
			returnValue = (float) (strokeWeight / (drawArea
					.getWidth(this) / coordArea.getWidth()));
		}

		return returnValue;
	}

	/**
	 * Convert a horizontal pixel length into a length in the coordinate system
	 * 
	 * @param l
	 *            the length to convert
	 */
	public float getXPixelLength(float l) {
		// Example: at 500 pixels for 1000 units, 10 pixels is 20 units.
		return (float) (l * (coordArea.getWidth() / drawArea.getWidth(this)));
	}

	/**
	 * Convert a vertical pixel length into a length in the coordinate system
	 * 
	 * @param l
	 *            the length to convert
	 */
	public float getYPixelLength(float l) {
		return (float) (l * (coordArea.getHeight() / drawArea.getHeight(this)));
	}

	/**
	 * Set the spatial index resolution
	 */
	public void setSpatialIndexResolution(int resolution) {
		this.spatialIndexRes = resolution;
		needToRebuildSpatialIndex = true;
	}

	/**
	 * Set the coord area to the given rectangle
	 */
	public void setCoordArea(Rectangle2D area) {
		if (coordArea == null)
			coordArea = new Rectangle2D.Float();

		// Copies the values, so the caller's rectangle is not kept.
		coordArea.setFrame(area);

		updateDrawAreaAspect();
	}

	/**
	 * Private method for updating the drawn area.
	 * 
	 * This convoluted method is needed due to a whole host of differences in
	 * how objects are initialised - the result of expanding the options
	 */
	private void updateDrawAreaAspect() {
		this.needToUpdateDrawArea = false;
		this.needToRebuildSpatialIndex = true;

		// Adjust the drawn area so it maintains the aspect ratio
		if (coordType == COORD_REL_NOSTRETCH || coordType == COORD_REL_STRETCH_TO_FIT) { // 1 and 2
			// If the draw area hasn't been initialised, then sort that out
			if (drawArea == null) {
				// this will handle the drawArea
				resetZoom();
			}
			// Otherwise there is a current drawArea being maintained
			else {
				// Maintain this, by scaling
				if (oldCoordArea != null) {
					double xScale, yScale;
					double x, y, w, h;

					// Coordinate units per pixel of the current draw area, measured with the area
					// as it was before the change.
					xScale = oldCoordArea.getWidth() / drawArea.getWidth(this);
					yScale = oldCoordArea.getHeight() / drawArea.getHeight(this);

					// Keeps the previous view in the same screen place while the coordinate area
					// changes. Example: old coords x 0 width 1000 drawn at x 100 width 500 give 2
					// units per pixel; a new area x -200 width 1200 then gives x 0 and width 600,
					// so coordinate 0 still sits at screen 100.
					x = drawArea.getX(this)
							- ((oldCoordArea.getX() - coordArea.getX()) / xScale);
					y = drawArea.getY(this)
							- ((oldCoordArea.getY() - coordArea.getY()) / yScale);

					w = drawArea.getWidth(this)
							- ((oldCoordArea.getWidth() - coordArea.getWidth()) / xScale);
					h = drawArea.getHeight(this)
							- ((oldCoordArea.getHeight() - coordArea
									.getHeight()) / yScale);

					drawArea.setFrame((float) x, (float) y, (float) w,
							(float) h, this);

					// Set the old rec to be the same
					drawArea.oldDrawArea.setFrame((float) x, (float) y,
							(float) w, (float) h, this);

					// Backing up the current coord area
					oldCoordArea.setFrame(coordArea);
				}
				// Otherwise this must be the first time the coordArea has been set
				else {
					resetZoom();
				}
			}
		}

		// Note if coordType == COORD_ABS then use the old drawArea in the shape
	}

	/**
	 * Put all the shape into the spatial index
	 */
	public void rebuildSpatialIndex() {
		if (noSpatialIndex)
			return;
		
		// Update the drawn area first if it is out of date
		if (this.needToUpdateDrawArea) {
			updateDrawAreaAspect();
		}

		// Must stay after updateDrawAreaAspect, which sets this flag to true. If it were cleared
		// before that call, the flag would stay set and every later query would rebuild again.
		needToRebuildSpatialIndex = false;

		// Need to construct a new GeoSpatialIndex for each layer
		for (Iterator<String> it = shapes.keySet().iterator(); it.hasNext();) {
			String layerName = it.next();

			// Initialise the spatial index
			PASpatialIndex spatialIndex = new PASpatialIndex(this,
					spatialIndexRes);

			spatialIndexes.put(layerName, spatialIndex);

			// Now add the shapes
			for (Iterator<PAShape> it1 = shapes.get(layerName).iterator(); it1
					.hasNext();)
				spatialIndex.updateSpatialIndex(it1.next());
		}
	}

	/**
	 * Return the current coordinate area in the drawn area
	 */
	public Rectangle2D getCoordAreaInView() {
		if (drawArea == null)
			return null;

		// Maps the panel edges back into coordinates; when zoomed out, the result extends beyond
		// coordArea. Example: coords 0 to 1000 drawn from x 100 width 400, in a panel from 0 to
		// 800, give x -250 to 1750.
		float x1 = PApplet.map((float) panelArea.getX(),
				drawArea.getX(this), drawArea.getX(this)
						+ drawArea.getWidth(this), (float) coordArea.getX(),
				(float) (coordArea.getX() + coordArea.getWidth()));

		float y1 = PApplet.map((float) panelArea.getY(),
				drawArea.getY(this), drawArea.getY(this)
						+ drawArea.getHeight(this), (float) coordArea.getY(),
				(float) (coordArea.getY() + coordArea.getHeight()));

		float x2 = PApplet.map(
				(float) (panelArea.getX() + panelArea.getWidth()),
				drawArea.getX(this), drawArea.getX(this)
						+ drawArea.getWidth(this), (float) coordArea.getX(),
				(float) (coordArea.getX() + coordArea.getWidth()));

		float y2 = PApplet.map(
				(float) (panelArea.getY() + panelArea.getHeight()),
				drawArea.getY(this), drawArea.getY(this)
						+ drawArea.getHeight(this), (float) coordArea.getY(),
				(float) (coordArea.getY() + coordArea.getHeight()));

		return new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1);
	}

	/**
	 * Return an image of this panel
	 */
	public PImage getImage() {
		int screenImageW = (int) getWidth();
		int screenImageH = (int) getHeight();

		// Trims the capture to the applet window when the panel extends past its right or bottom
		// edge.
		if (getX() + getWidth() > applet.width) {
			screenImageW = applet.width - (int) getX();
		}

		if (getY() + getHeight() > applet.height) {
			screenImageH = applet.height - (int) getY();
		}

		PImage returnImage = applet.createImage(screenImageW, screenImageH,
				PApplet.ARGB);

		returnImage.copy(applet.g, (int) getX(), (int) getY(), screenImageW,
				screenImageH, 0, 0, screenImageW - 1, screenImageH - 1);

		return returnImage;
	}

	/**
	 * A class that represents the current area of the coordinate system being
	 * drawn.
	 * 
	 * This is a relative rectangle, so it's coords are relative to the panel
	 * though they are converted to being absolute coords to aid with drawing
	 */
	public class ZoomArea {
		/**
		 * The rectangle is relative to the panel's top-left corner. The getters add the panel
		 * position back, so moving the panel moves the drawn area with it.
		 */
		private Rectangle2D rectangle2D = new Rectangle2D.Float(); // detailing
																	// the
																	// extent
																	// of the
																	// drawn
																	// system
		private boolean beingPannedZoomed; // flag showing whether the coord
											// system is being panned zoomed or
											// not
		private ZoomArea oldDrawArea;

		public ZoomArea() {

		}

		public ZoomArea(float x, float y, float w, float h,
				PAAbstractPanel panel) {
			setFrame(x, y, w, h, panel);

			oldDrawArea = new ZoomArea();
		}

		public float getX(PAAbstractPanel panel) {
			return (float) rectangle2D.getX() + panel.getX();
		}

		public float getY(PAAbstractPanel panel) {
			return (float) rectangle2D.getY() + panel.getY();
		}

		/**
		 * Width and height ignore the panel argument, so zoomTo can pass null here; the x and y
		 * getters need it.
		 */
		public float getWidth(PAAbstractPanel panel) {
			return (float) rectangle2D.getWidth();
		}

		public float getHeight(PAAbstractPanel panel) {
			return (float) rectangle2D.getHeight();
		}

		public void setFrame(float x, float y, float w, float h,
				PAAbstractPanel panel) {
			rectangle2D.setFrame(x - panel.getX(), y - panel.getY(), w, h);
		}

		public void setFrame(Rectangle2D r, PAAbstractPanel panel) {
			rectangle2D.setFrame(r.getX() - panel.getX(), r.getY()
					- panel.getY(), r.getWidth(), r.getHeight());
		}

		public void setFrame(ZoomArea zoomArea, PAAbstractPanel panel) {
			// Copies the raw relative rectangle, since both areas belong to the same panel.
			rectangle2D.setFrame(zoomArea.rectangle2D);
		}

	}

	static class IDComparator<T1, T2> implements Comparator<T1> {
		
		public int compare(T1 o1, T1 o2) {
			// A shape with a null id compares equal to any shape.
			if (((PAShape) o1).getId() == null) return 0;
			if (((PAShape) o2).getId() == null) return 0;
			
			return ((PAShape) o1).getId().compareTo(((PAShape) o2).getId());
		}
	
	}

	public ZoomArea getDrawArea() {
		return drawArea;
	}

	public Rectangle2D getCoordArea() {
		return coordArea;
	}


	public Rectangle2D getPanelArea() {
		return panelArea;
	}

	/**************************************************************************
	 * Zoom to the specified extent.
	 * @param zoomExtent the extent to zoom to, in terms of the current zoom coord system
	 **************************************************************************/
	public void zoomTo(Rectangle2D zoomExtent) {
		if (coordArea == null) {
			return;
		}
		
		if (zoomExtent == null) {
			resetZoom();
			return;
		}

		// Calculate the extent of zoomExtent such that it maintains this aspect ratio
		float zoomExtentAspectRatio = (float)(zoomExtent.getWidth() / zoomExtent.getHeight());
		// The width and height getters ignore their panel argument, so null is accepted.
		float drawAreaAspectRatio = drawArea.getWidth(null) / drawArea.getHeight(null);
		float thisAspectRatio = getWidth() / getHeight();
		
		// An extent narrower than the panel is fitted by height, and a wider one by width. The
		// other side is widened about its centre to the draw area's aspect ratio.
		float viewPortX, viewPortY, viewPortW, viewPortH, newZoomExtentX, newZoomExtentY, newZoomExtentW, newZoomExtentH;
		
		// if the aspect size of width/height is narrower than this aspect ratio
		if (zoomExtentAspectRatio < thisAspectRatio) {
			// base on the height
			viewPortH = getHeight();
			viewPortY = getY();
			viewPortW = getHeight()*drawAreaAspectRatio;
			viewPortX = getX() + getWidth()/2 - viewPortW/2;
				
			newZoomExtentH = (float)zoomExtent.getHeight();
			newZoomExtentY = (float) zoomExtent.getY();
			newZoomExtentW = (float) zoomExtent.getHeight() * drawAreaAspectRatio;
			newZoomExtentX = (float) (zoomExtent.getX() +zoomExtent.getWidth()/2 - newZoomExtentW/2);
		}
		// else base on the width
		else {
			viewPortW = getWidth();
			viewPortX = getX();
			viewPortH = getWidth()/drawAreaAspectRatio;
			viewPortY = getY() + getHeight()/2 - viewPortH/2;
			
			newZoomExtentW = (float) zoomExtent.getWidth();
			newZoomExtentX = (float) zoomExtent.getX();
			newZoomExtentH = (float) zoomExtent.getWidth() / drawAreaAspectRatio;
			newZoomExtentY = (float) (zoomExtent.getY() + zoomExtent.getHeight() / 2 - newZoomExtentH / 2);
		}
		
		// Convert this coordArea from the coord area of the old value to the new value
		float x = PApplet.map((float) coordArea.getX(), newZoomExtentX, newZoomExtentX+newZoomExtentW, viewPortX, viewPortX+viewPortW);
		float y = PApplet.map((float) coordArea.getY(), newZoomExtentY, newZoomExtentY+newZoomExtentH, viewPortY, viewPortY+viewPortH);
		// Lengths scale by viewport over extent. Example: an extent 250 units wide in an 800 pixel
		// viewport gives 3.2 pixels per unit, so 1000 units of coordinate area become 3200 pixels.
		float w = PApplet.map((float) coordArea.getWidth(), 0, newZoomExtentW, 0, viewPortW);
		float h = PApplet.map((float) coordArea.getHeight(), 0, newZoomExtentH, 0, viewPortH);
		drawArea.setFrame(x, y, w, h, this);

		flagToRedraw();
	}

	public void setSortReturnedShapesInView(boolean sortReturnedShapesInView) {
		this.sortReturnedShapesInView = sortReturnedShapesInView;
	}

	/**
	 * The extent of the coordinate system to draw.
	 */
	public static final int COORD_ABS = 0, COORD_REL_NOSTRETCH = 1,
			COORD_REL_STRETCH_TO_FIT = 2;
	
}
