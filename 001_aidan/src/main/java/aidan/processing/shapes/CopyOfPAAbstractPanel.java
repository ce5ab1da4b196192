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
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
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
 * Panel whose shapes live in a coordinate space (coordArea) shown inside the panel's pixel
 * rectangle (drawArea), with layers, highlighting, pan and zoom. Content is rendered into an
 * offscreen buffer, and while a pan or zoom is in progress that buffer is stretched instead of
 * redrawn.
 */
public abstract class CopyOfPAAbstractPanel extends PARectangle implements MouseWheelListener {

	protected Rectangle2D coordArea = null; // The area to draw the content from in non absolute mode (in pixels)
	protected Rectangle2D panelArea = null;
	protected ZoomArea drawArea = null;
	protected boolean limitZoomPan = true;
	protected Rectangle2D oldCoordArea = null;
	private boolean needToUpdateDrawArea;
	private boolean needToRebuildSpatialIndex = true;
	protected boolean noSpatialIndex = false;
	private LinkedHashMap<String, PASpatialIndex> spatialIndexes = new LinkedHashMap();
	protected int spatialIndexRes = 10;
	protected LinkedHashMap<String, List<PAShape>> shapes; // A list of the shapes that make up the content of this panel
	protected HashMap<String, Boolean> layerVisibilities = new HashMap<String, Boolean>();
	private boolean isZoomable, isPannable;
	protected int coordType;
	protected HashSet<PAShapeListener> contentShapeListeners; // A list of the shape listeners that are added to the
																// components shapes that are part of this panel
	String renderer; // Which renderer to use

	// Highlighting
	protected int highlightedShapeBorderColour = applet.color(0, 0, 255, 255);
	protected float highlightedShapeBorderWidth = 2.0f;
	protected int highlightedShapeFillBlend = applet.color(0, 0, 0, 0);
	protected int unhighlightedShapeFillBlend = applet.color(0, 0, 0, 0);
	protected HashSet<PAShape> highlightedShapes;

	private boolean isProcessingMouse = false;

	private boolean recordNextFrameToPDF = false;
	private String pdfName = null;
	private PGraphics buffer = null;

	boolean sortReturnedShapesInView = false;

	public static final int COORD_ABS = 0;
	public static final int COORD_REL_NOSTRETCH = 1;
	public static final int COORD_REL_STRETCH_TO_FIT = 2;

	public CopyOfPAAbstractPanel(int x, int y, int w, int h, int coordType) {
		this(x, y, w, h, coordType, 0);
	}

	public CopyOfPAAbstractPanel(int x, int y, int w, int h, int coordType, int align) {
		this(x, y, w, h, coordType, align, "processing.core.PGraphicsJava2D");
	}

	public CopyOfPAAbstractPanel(int x, int y, int w, int h, int coordType, int align, String renderer) {
		super(x, y, w, h, align);
		this.renderer = renderer;
		setFillColour(applet.color(255, 255, 255, 200));
		setBorderWidth(0.0f);
		// Wheel events come from the whole applet, so mouseWheelMoved filters them by the panel's
		// shape.
		applet.addMouseWheelListener(this);
		panelArea = rectangle; // These areas contain their position
		shapes = new LinkedHashMap();
		addShapeListener(new PanelListener());
		isZoomable = false;
		isPannable = false;
		contentShapeListeners = null;
		highlightedShapes = new HashSet();

		this.coordType = coordType; // If 0 then use absolute coords 1 then use coordArea as source with aspect otherwise
									// just fill
		if (coordType == 0) {
			// Absolute mode fixes coordArea to the panel size at the origin. Relative modes leave
			// coordArea and drawArea null until the first add.
			coordArea = new Rectangle2D.Float(0, 0, w, h);
			drawArea = new ZoomArea(x, y, w, h, this);
		}

		// The buffer is sized once, from the panel size at construction.
		buffer = applet.createGraphics((int) rectangle.getWidth(), (int) rectangle.getHeight(), renderer);

	}

	// Add a listener that is passed on to the contained shapes when they are drawn
	// and when they receive mouse events
	public void addContentShapeListener(PAShapeListener shapeListener) {
		// A null set means the contained shapes are given no listeners.
		if (contentShapeListeners == null) {
			this.contentShapeListeners = new HashSet();
		}
		contentShapeListeners.add(shapeListener);
	}

	@Override
	protected void drawShape() {
		super.drawShape();
		if (needToUpdateDrawArea) {
			updateDrawAreaAspect();
		}

		// Draw the graphics
		if (drawArea != null && !drawArea.beingPannedZoomed && !shapes.isEmpty()) {
			// Maps coordArea onto drawArea. The panel offset is subtracted because the buffer's
			// origin is the panel's top-left. Example: drawArea x 150, panel x 100, coordArea x
			// 10, scale 2 gives translateX = 150 - 100 - 20 = 30.
			float scaleX = (float) (drawArea.getWidth(this) / coordArea.getWidth());
			float scaleY = (float) (drawArea.getHeight(this) / coordArea.getHeight());

			float translateX = (float) (drawArea.getX(this) - panelArea.getX() - coordArea.getX() * scaleX);
			float translateY = (float) (drawArea.getY(this) - panelArea.getY() - coordArea.getY() * scaleY);

			PGraphics oldG = applet.g;
			// Swapping applet.g makes the applet's drawing calls below write into the buffer. It
			// must be restored before leaving this branch.
			applet.g = buffer;
			buffer.beginDraw();

			applet.background(fillColour);

			if (recordNextFrameToPDF) {
				// Recording starts after the background call above, so only the transformed shapes
				// are recorded. The flag is cleared after one frame.
				applet.beginRecord("processing.pdf.PGraphicsPDF", pdfName);
			}

			applet.translate(translateX, translateY);
			applet.scale(scaleX, scaleY);

			drawTheShapes();

			buffer.endDraw();

			if (recordNextFrameToPDF) {
				applet.endRecord();
				recordNextFrameToPDF = false;
			}

			applet.g = oldG;
		}
		if (!shapes.isEmpty()) {
			Graphics2D g2 = null;
			try {
				// The clip is set through the Java2D object, so this path expects applet.g to be a
				// PGraphicsJava2D.
				g2 = ((PGraphicsJava2D) applet.g).g2;
			} catch (java.lang.ClassCastException e) {
				PApplet.println(e);
			}
			Shape oldclip = g2.getClip();
			// The clip is inset by one pixel so the content does not paint over the panel's edge.
			g2.setClip((int) panelArea.getX() + 1, (int) panelArea.getY() + 1, (int) panelArea.getWidth() - 1,
					(int) panelArea.getHeight() - 1);

			if (drawArea.beingPannedZoomed) {
				// Work out what to draw to make it scale and translate on the fly
				// Now draw the graphics at a centre relative to this position
				float scaleX = drawArea.getWidth(this) / drawArea.oldDrawArea.getWidth(this);
				// The buffer still holds the frame drawn at oldDrawArea, so it is scaled by new
				// size / old size. Example: old width 400, new width 800 gives scale 2.
				float scaleY = drawArea.getHeight(this) / drawArea.oldDrawArea.getHeight(this);
				float translateX = drawArea.getX(this) - drawArea.oldDrawArea.getX(this) * scaleX;
				float translateY = drawArea.getY(this) - drawArea.oldDrawArea.getY(this) * scaleY;

				// Blank the whole panel first, because a shrunk buffer leaves uncovered space.
				applet.noStroke();
				applet.fill(fillColour);
				applet.rect((float) panelArea.getX(), (float) panelArea.getY(), (float) panelArea.getWidth(),
						(float) panelArea.getHeight());

				applet.translate(translateX, translateY);

				applet.scale(scaleX, scaleY);

				applet.image(buffer, (float) panelArea.getX(), (float) panelArea.getY());

				applet.resetMatrix(); // Clear the matrix transformations to draw the zoom rect
				applet.stroke(80);
				applet.strokeWeight(1.0f);
				applet.noFill();

				applet.rect(drawArea.getX(this), drawArea.getY(this), drawArea.getWidth(this) - 2,
						drawArea.getHeight(this) - 2); // All these maths ops seem to move it to the right place against
														// the mouse pointer
			} else {
				applet.image(buffer, (int) (panelArea.getX()), (int) (panelArea.getY()));
			}

			g2.setClip(oldclip);
		}

	}

	public void drawDirectly() {
		if (!shapes.isEmpty()) {
			Graphics2D g2 = null;
			try {
				g2 = ((PGraphicsJava2D) applet.g).g2;
			} catch (java.lang.ClassCastException e) {
				PApplet.println(e);
			}
			// Unlike drawShape, this draws straight onto the main graphics, so the translation is
			// not made relative to the panel.
			Shape oldclip = g2.getClip();
			g2.setClip((int) panelArea.getX() + 1, (int) panelArea.getY() + 1, (int) panelArea.getWidth() - 1,
					(int) panelArea.getHeight() - 1);

			applet.pushMatrix();

			float scaleX = (float) (drawArea.getWidth(this) / coordArea.getWidth());
			float scaleY = (float) (drawArea.getHeight(this) / coordArea.getHeight());

			float translateX = (float) (drawArea.getX(this) - (coordArea.getX()) * scaleX);
			float translateY = (float) (drawArea.getY(this) - (coordArea.getY()) * scaleY);

			applet.translate(translateX, translateY);

			applet.scale(scaleX, scaleY);

			drawTheShapes();

			applet.popMatrix();

			g2.setClip(oldclip);
		}

	}

	public void drawTheShapes() {
		// Draw all the shapes
		
		List<PAShape> shapes = getShapesInView();
		// Unhighlighted shapes are drawn first, so highlighted ones end up on top. Highlighted
		// shapes are skipped here so they are not drawn twice.
		Iterator<PAShape> it = shapes.iterator();

		try {
			while (it.hasNext()) {
				PAShape shape = it.next();
				if (!highlightedShapes.contains(shape)) {
					int fillColour = shape.fillColour, borderColour = shape.borderColour;
					float borderWidth = scaleStrokeWeight(shape.borderWidth);

					// The blend is applied only when its alpha is non-zero, so the transparent
					// default leaves fill colours untouched.
					if (applet.alpha(unhighlightedShapeFillBlend) != 0)
						fillColour = applet.blendColor(shape.fillColour, unhighlightedShapeFillBlend, applet.BLEND);
					
					shape.draw(borderWidth, fillColour, borderColour, contentShapeListeners);
				}
			}
		} catch (java.util.ConcurrentModificationException exc) {
			// A concurrent change ends this pass early. The remaining shapes are drawn on a later
			// frame.
			PApplet.println(exc);
		}

		// Draw any shapes that are to be highlighted
		try {
			Iterator<PAShape> it2 = highlightedShapes.iterator();
			while (it2.hasNext()) {
				PAShape shape = it2.next();

				// Highlighted shapes are always blended and always use the highlight border,
				// whatever their own border is.
				int fillColour = applet.blendColor(shape.fillColour, highlightedShapeFillBlend, applet.BLEND);
				int borderColour = highlightedShapeBorderColour;
				float borderWidth = scaleStrokeWeight(highlightedShapeBorderWidth);
				
				shape.draw(borderWidth, fillColour, borderColour, contentShapeListeners);
			}
			
			// After all the shapes have drawn do the drawn listeners
			if (shapeListeners != null) {
				Iterator<PAShapeListener> it3 = shapeListeners.iterator();
				while (it3.hasNext()) {
					PAShapeListener shapeListener = it3.next();
					shapeListener.shapeDrawn(this);					
				}				
			}
		} catch (java.lang.NullPointerException e) {
			// On any failure in this pass, every highlight is dropped.
			highlightedShapes.clear();
			PApplet.println(e);
		} catch (java.util.ConcurrentModificationException e) {
			highlightedShapes.clear();
			PApplet.println(e);
		}
	}

	public void add(PAShape shape, String layerName) {
		needToUpdateDrawArea = true;
		Rectangle2D shapeBounds = shape.getShape().getBounds2D();
		// In absolute mode coordArea is fixed by the constructor and never grows here.
		if (coordType != COORD_ABS) {
			// Update the range of coordinates in this plot
			if (coordArea == null) { // If first time make it be as large as the first shape, then correct if larger, i
										// guess this means centring isn't possible
				coordArea = new Rectangle2D.Float((float) shapeBounds.getX(), (float) shapeBounds.getY(),
						(float) shapeBounds.getWidth(), (float) shapeBounds.getHeight());
			}

			// A shape that coordArea does not wholly contain extends it.
			if (!coordArea.contains(shapeBounds)) {
				coordArea.add(shapeBounds);
				needToRebuildSpatialIndex = true;				
			}
		}

				// Layers are created on first use. Because shapes is a LinkedHashMap, layers are
				// drawn in creation order, with later layers on top.
				List<PAShape> layer = shapes.get(layerName);
				if (layer == null) {
					addEmptyLayer(layerName);
					layer = shapes.get(layerName);
				}

				// Add the shape to the layer
				layer.add(shape);
			}

	public void addEmptyLayer(String layerName) {
		// Calling this with an existing name replaces that layer's list with an empty one.
		shapes.put(layerName, new ArrayList<PAShape>());
		layerVisibilities.put(layerName, true);// Default new layers to be visible
	}
	
	public void add(PAShape shape) {
		add(shape, "default");
	}

	public void setLayerVisibility(String layerName, boolean visibility) {
		if (layerVisibilities.containsKey(layerName)) {
			layerVisibilities.put(layerName, visibility);
		} else {
			System.out.println("No layer with this name exists");
		}
	}

	public boolean getLayerVisibility(String layerName) {
		// The name must be a known layer, because unboxing a missing entry throws
		// NullPointerException.
		return layerVisibilities.get(layerName);
	}

	public void remove(PAShape shape) {
		remove(shape, "default");
	}

	public void remove(PAShape shape, String layerName) {
		needToUpdateDrawArea = true;
		// Both flags are set even when the layer does not exist.
		needToRebuildSpatialIndex = true;
		if (shapes.containsKey(layerName)) {
			shapes.get(layerName).remove(shape);
		}		
	}

	public void pan(float dx, float dy) {
		if (coordArea == null)
			return; // If not other content

		// While coordArea is null there is no drawArea to move, hence the early return above.
		double newX = drawArea.getX(this) + dx;
		double newY = drawArea.getY(this) + dy;
		double newW = drawArea.getWidth(this);
		double newH = drawArea.getHeight(this);

		// Keep always 50 pixels on within the panel in zoom and pan
		if (limitZoomPan) {
			// Keeps at least 50 pixels of drawArea inside the panel. Example: panel x 100, width
			// 500, drawArea width 800 keeps newX between -650 and 550.
			if (newX < panelArea.getX() - newW + 50)
				newX = panelArea.getX() - newW + 50;
			if (newX > panelArea.getX() + panelArea.getWidth() - 50)
				newX = panelArea.getX() + panelArea.getWidth() - 50;
			if (newY < panelArea.getY() - newH + 50)
				newY = panelArea.getY() - newH + 50;
			if (newY > panelArea.getY() + panelArea.getHeight() - 50)
				newY = panelArea.getY() + panelArea.getHeight() - 50;
		}

		drawArea.setFrame((float) newX, (float) newY, (float) newW, (float) newH, this);
	}

	public void zoom(int centreX, int centreY, int amount) { // DEBUG Limit the limit of the zoom to within the coord
																// area
		if (coordArea == null)
			return; // If not other content
		// Check if this is draw area was set larger than the panel, in which case need
		// to correct the zooming
		if (drawArea.getHeight(this) > panelArea.getHeight())
			amount *= (int) (drawArea.getHeight(this) / panelArea.getHeight());
		// A positive amount grows drawArea, which zooms in. The amount goes to the longer side,
		// and the shorter side is scaled by the aspect so the shape is kept. Example: 800x400 and
		// amount 80 gives amountX 80, amountY 40.
		float amountX;
		float amountY;
		if (drawArea.getWidth(this) > drawArea.getHeight(this)) {
			amountX = amount;
			amountY = amount / (drawArea.getWidth(this) / drawArea.getHeight(this));
		} else {
			amountX = amount / (drawArea.getHeight(this) / drawArea.getWidth(this));
			amountY = amount;
		}

		// The growth is split around the cursor's fractional position so the point under it stays
		// still. Example: xFactor 0.25 and amountX 80 adds 20 on the left and 60 on the right.
		double xFactor = PApplet.norm(centreX, drawArea.getX(this), drawArea.getX(this) + drawArea.getWidth(this));
		double yFactor = PApplet.norm(centreY, drawArea.getY(this), drawArea.getY(this) + drawArea.getHeight(this));
		double leftAdd = amountX * xFactor;
		double topAdd = amountY * yFactor;
		double rightAdd = amountX * (1 - xFactor);
		double bottomAdd = amountY * (1 - yFactor);
		double newX = drawArea.getX(this) - leftAdd;
		double newY = drawArea.getY(this) - topAdd;
		double newW = drawArea.getWidth(this) + leftAdd + rightAdd;
		double newH = drawArea.getHeight(this) + topAdd + bottomAdd;
		// Keep always 50 pixels on within the panel in zoom and pan
		if (limitZoomPan) {
			if (newX < panelArea.getX() - newW + 50)
				newX = panelArea.getX() - newW + 50;
			if (newX > panelArea.getX() + panelArea.getWidth() - 50)
				newX = panelArea.getX() + panelArea.getWidth() - 50;
			if (newY < panelArea.getY() - newH + 50)
				newY = panelArea.getY() - newH + 50;
			if (newY > panelArea.getY() + panelArea.getHeight() - 50)
				newY = panelArea.getY() + panelArea.getHeight() - 50;
		}

		// When the limits reject the new frame, the zoom step is dropped rather than clamped.
		if (!limitZoomPan // Check isn't limited or within
				|| (	newW > 200 
						&& newH > 200 
						&& newW < panelArea.getWidth() * 80) && newH < panelArea.getHeight() * 80) {
			// Some kind of maximum zoom limit
			drawArea.setFrame((float) newX, (float) newY, (float) newW, (float) newH, this);
		}
	}

	public void resetZoom() {
		if (drawArea == null) {
			drawArea = new ZoomArea();
			drawArea.oldDrawArea = new ZoomArea();
		}

		// Stretch mode fills the whole panel. The other modes letterbox coordArea's aspect ratio,
		// centred. This branch needs coordArea to be non-null.
		if (coordType == COORD_REL_STRETCH_TO_FIT) {
			drawArea.setFrame(panelArea, this);
			drawArea.oldDrawArea.setFrame(panelArea, this);
		} else {
			// This keeps aspect but makes decorations fill whats left

			// 4 possibilities
			// horizontal line
			// vertical line
			// tall rectangle
			// wide rectangle

			double combinedAspectRatio = coordArea.getWidth() / coordArea.getHeight();

			double x = panelArea.getX();
			double y = panelArea.getY();
			double w = panelArea.getWidth();
			double h = panelArea.getHeight();

			// Example: a 600x400 panel with aspect 1 gives x += 100 and w = 400.
			if (w / combinedAspectRatio > h) {
				x += (w - h * combinedAspectRatio) / 2;
				w = h * combinedAspectRatio;
			} else if (h * combinedAspectRatio > w) {
				y += (h - w / combinedAspectRatio) / 2;
				h = w / combinedAspectRatio;
			}

			drawArea.setFrame((float) x, (float) y, (float) w, (float) h, this);
			drawArea.oldDrawArea.setFrame((float) x, (float) y, (float) w, (float) h, this);
		}

		// This is remembered so updateDrawAreaAspect can shift drawArea when coordArea later
		// changes.
		if (oldCoordArea == null)
			oldCoordArea = new Rectangle2D.Float();
		oldCoordArea.setFrame(coordArea);
	}

	public boolean isZoomable() {
		return isZoomable;
	}

	public boolean isPannable() {
		return isPannable;
	}

	public void setZoomable(boolean isZoomable) {
		this.isZoomable = isZoomable;
	}

	public void setPannable(boolean isPannable) {
		this.isPannable = isPannable;
	}

	public void setCoord(int coordType) {
		this.coordType = coordType;
	}

	@Override
	public void mouseEvent(MouseEvent e) {
		super.mouseEvent(e);

		// Guards against re-entry while events are passed on to the contained shapes.
		if (isProcessingMouse)
			return;

		// This is to make it so the graphics are redrawn in the final position when
		// mouse is released
		if (drawArea != null && drawArea.beingPannedZoomed && (e.getID() == MouseEvent.MOUSE_RELEASED || e.getID() == MouseEvent.MOUSE_MOVED // This
																														// is
																														// in
																														// case
																														// the
																														// mouse
																														// is
																														// dragged
																														// outside
																														// of
																														// the
																														// window
						&& !isLeftMouseDown() && !isRightMouseDown())) { 
			// Ends a pan or zoom on release, or on a buttonless move if the drag ended outside the
			// window. Syncing oldDrawArea makes the next preview start from this frame, and loop()
			// redraws the buffer at the final position.
			drawArea.beingPannedZoomed = false;
			drawArea.oldDrawArea.setFrame(drawArea, this);
			applet.loop();
		} else if (coordArea != null && drawArea != null && !drawArea.beingPannedZoomed
				&& panelArea.contains(applet.mouseX, applet.mouseY)) {
			isProcessingMouse = true;
			// Work out the mouse position in the coordinate system of the plot
			float x = PApplet.map(e.getX(), drawArea.getX(this), drawArea.getX(this) + drawArea.getWidth(this),
					(float) coordArea.getX(), (float) (coordArea.getX() + coordArea.getWidth()));
			// This is the inverse of the draw transform. Example: drawArea x 100, width 400,
			// coordArea x 0, width 20, and mouse x 300 gives 10.
			float y = PApplet.map(e.getY(), drawArea.getY(this), drawArea.getY(this) + drawArea.getHeight(this),
					(float) coordArea.getY(), (float) (coordArea.getY() + coordArea.getHeight()));

			PAMouseEvent mouseEvent = new PAMouseEvent(x, y, e.getButton(), e.getID());
			Iterator<PAShape> it = this.getShapes(x, y).iterator();
			if (it != null && !drawArea.beingPannedZoomed) { // If drawing check hasn't been started already,
																// because this can be reset when an event has
																// occured
				while (it.hasNext()) {
					try {
						PAShape contentShape = it.next();
						contentShape.mouseEvent(mouseEvent, contentShapeListeners);
					} catch (java.util.ConcurrentModificationException ex) {
						System.out.println(ex);
					}
				}
			}
		}
		isProcessingMouse = false;
	}

	public class PanelListener extends PAShapeAdapter {
		@Override
		public void shapeDragged(PAShape shape, float dx, float dy) {

			// This listener is only added to the panel itself, so the cast is to this panel.
			if (isPannable && ((CopyOfPAAbstractPanel) shape).isLeftMouseDown()) { // Ensures the panel is being dragged by
																				// the
																				// left button if the drag is to pan.
				drawArea.beingPannedZoomed = true;
				pan(dx, dy);
				applet.loop();
			} else if (((CopyOfPAAbstractPanel) shape).isZoomable && ((CopyOfPAAbstractPanel) shape).isRightMouseDown()) {
				// This needs to be the mouse down position not the current mouse position
				int x = (int) ((CopyOfPAAbstractPanel) shape).getMouseDownPosX();
				// Zoom is centred on the press position, not the current one, so the centre does
				// not drift during the drag.
				int y = (int) ((CopyOfPAAbstractPanel) shape).getMouseDownPosY();

				drawArea.beingPannedZoomed = true;
				// The cast binds to dy alone, so drags under one pixel give 0. Dragging up zooms
				// in. Example: dy -2.7 gives 16.
				zoom(x, y, (int) dy * -1 * 8); // DEBUG The final argument shouldn't be hard coded
				applet.loop();
			}
		}


	}

	// Highlighted shapes are drawn differently and resides in a separate collection
	public void setHighlightedShapeFillBlend(int colour) {
		this.highlightedShapeFillBlend = colour;
	}

	public void setUnhighlightedShapeFillBlend(int colour) {
		this.unhighlightedShapeFillBlend = colour;
	}

	public void setHighlightedShapeBorderColour(int colour) {
		this.highlightedShapeBorderColour = colour;
	}

	public void setHighlightedShapeBorderWidth(float width) {
		this.highlightedShapeBorderWidth = width;
	}

	public void addShapeToHighlight(PAShape shape) {
		highlightedShapes.add(shape);
	}

	public void removeShapeToHighlight(PAShape shape) {
		highlightedShapes.remove(shape);
	}

	public boolean isShapeHighlighted(PAShape shape) {
		return highlightedShapes.contains(shape);
	}

	/**
	 * Stored relative to the parent panel's position so that moving the panel moves the zoom area.
	 * The getters add the offset back, and width and height are not offset.
	 */
	public class ZoomArea {
		private Rectangle2D rectangle2D = new Rectangle2D.Float();
		private boolean beingPannedZoomed;
		private ZoomArea oldDrawArea;

		public ZoomArea() {

		}

		// The coordinates inputted relative to the whole canvas which the panel may not take up the
		// whole of
		// These coordinates are then stored relative to the panel
		public ZoomArea(float x, float y, float w, float h, CopyOfPAAbstractPanel parent) {
			setFrame(x, y, w, h, parent);
			oldDrawArea = new ZoomArea();
			oldDrawArea.setFrame(x, y, w, h, parent);
			PApplet.println("asa");
		}

		// Different get and set method that adjusts for the populating aspects parent
		public float getX(CopyOfPAAbstractPanel parent) {
			return (float) rectangle2D.getX() + parent.getX();
		}

		public float getY(CopyOfPAAbstractPanel parent) {
			return (float) rectangle2D.getY() + parent.getY();
		}

		public float getWidth(CopyOfPAAbstractPanel parent) {
			return (float) rectangle2D.getWidth();
		}

		public float getHeight(CopyOfPAAbstractPanel parent) {
			return (float) rectangle2D.getHeight();
		}

		public void setFrame(float x, float y, float w, float h, CopyOfPAAbstractPanel parent) {
			rectangle2D.setFrame((float) (x - parent.getX()), (float) (y - parent.getY()), (float) w, (float) h);
		}

		public void setFrame(Rectangle2D r, CopyOfPAAbstractPanel parent) {
			// Scale and transform the rectangle to be the parents frame of reference
			rectangle2D.setFrame(r.getX() - parent.getX(), r.getY() - parent.getY(), r.getWidth(), r.getHeight());
		}

		public void setFrame(ZoomArea zoomArea, CopyOfPAAbstractPanel parent) {
			// This copies the raw relative rectangle, so no parent offset is applied.
			rectangle2D.setFrame(zoomArea.rectangle2D);
		}

	}

	public List<PAShape> getShapes(float x, float y) {
		if (needToRebuildSpatialIndex) {
			rebuildSpatialIndex();
		}
		ArrayList<PAShape> ar = new ArrayList<PAShape>();
		Iterator<String> it= spatialIndexes.keySet().iterator();
		while (it.hasNext()) {
			String layerName = it.next();
			// A layer missing from layerVisibilities unboxes null here.
			if (layerVisibilities.get(layerName)) { // Only get the shape if it is visible
				if (spatialIndexExists(layerName)) {
					ar.addAll(spatialIndexes.get(layerName).getShapesFromSpatialIndex(x, y));
				} else { // Otherwise all the shapes are added
					ar.addAll(shapes.get(layerName));
				}
			}
		}
		return ar;
	}

	public void clear() {
		clear(false);
		// clear(false) has already emptied the indexes.
		spatialIndexes.clear();
	}
	
	public void clear(String layerName) {
		// The layer must exist. The layer itself and its visibility entry are kept.
		shapes.get(layerName).clear();
		if (spatialIndexes.containsKey(layerName))
			spatialIndexes.get(layerName).clear();
	}

	public void clear(boolean dontResetBounds) {
		shapes.clear();
		highlightedShapes.clear();
		spatialIndexes.clear();

		// In the relative modes, resetting coordArea to null makes the next add reseed it from
		// that shape. pan and zoom do nothing until then.
		if (!dontResetBounds) {
			if (coordType == COORD_REL_NOSTRETCH || coordType == COORD_REL_STRETCH_TO_FIT) {
				coordArea = null;
			}
		}
	}

	public void clearSelected() {
		highlightedShapes.clear();
	}

	public float getZoomLevel() {
		// 1 means drawArea is exactly as wide as the panel, and values above 1 mean zoomed in.
		return (float) (0 + drawArea.getWidth(this) / panelArea.getWidth());
	}

	public void mouseWheelMoved(MouseWheelEvent evt) {
		int x = evt.getX();
		int y = evt.getY();
		if (getShape().contains(x, y)) {
			if (isZoomable) {
				drawArea.beingPannedZoomed = true;
				// Scrolling up gives a negative rotation, and so a positive amount that zooms in.
				// Example: rotation -1 with scroll amount 3 gives 240.
				zoom(x, y, (evt.getWheelRotation() * -80 * evt.getScrollAmount()));
				applet.loop();
			}
		}
	}

	public boolean spatialIndexExists(String layerName) {
		if (spatialIndexes.get(layerName) != null) {
			return true;
		}
		return false;
	}

	public List<PAShape> getShapesInView(String layerName) {
		if (needToRebuildSpatialIndex) {
			rebuildSpatialIndex();
		}

		ArrayList<PAShape> ar = new ArrayList<PAShape>();
		Iterator<String> it = shapes.keySet().iterator();
		// The name must have an index in spatialIndexes. Visibility and sorting flags other than
		// sortReturnedShapesInView are ignored here.
		ar.addAll(spatialIndexes.get(layerName).getShapesInView());

		if (sortReturnedShapesInView) {
			Collections.sort(ar);
		}

		return ar;
	}

	public List<PAShape> getShapesInView() {
		if (needToRebuildSpatialIndex) {
			rebuildSpatialIndex();
		}

		ArrayList<PAShape> ar = new ArrayList<PAShape>();
		Iterator<String> it = shapes.keySet().iterator();
		while (it.hasNext()) {
			String layerName = it.next();
			if (layerVisibilities.get(layerName)) { // Only get the shape if it is visible
				if (spatialIndexExists(layerName)) {
					ar.addAll(spatialIndexes.get(layerName).getShapesInView());
				} else {
					ar.addAll(shapes.get(layerName));
				}
			}
		}

		if (sortReturnedShapesInView) {
			Collections.sort(ar);
		}

		return ar;
	}

	public void capturePDF() {
		capturePDF("capture.pdf");
	}

	// Next frame uses PDF
	public void capturePDF(String filename) {
		recordNextFrameToPDF = true;
		pdfName = filename;
		applet.loop();
	}

	public float scaleStrokeWeight(float strokeWeight) {
		float returnValue = strokeWeight;
		if (coordArea != null) { // If absolute coords are being used then normal rules apply
			// This is to make strokes that are the same line width as on the screen on zoom
			if ("processing.core.PGraphics3D".equals(renderer)) { // In P3D the stroke is lost at < 1
				// In P3D the weight is clamped to 0..3 instead of scaled.
				returnValue = PApplet.constrain(strokeWeight, 0, 3);
			} else {
				// Divides by the zoom factor so strokes keep their on-screen width. Example:
				// coordArea width 100, drawArea width 400 and weight 2 give 0.5 coordinate units,
				// which is 2 pixels.
				returnValue = (float) (strokeWeight * (coordArea.getWidth() / drawArea.getWidth(this)));
			}
		}
		return returnValue;
	}

	// Sets the number of divisions
	public void setSpatialIndexResolution(int resolution) {
		spatialIndexRes = resolution;
		// Only flagged here. The rebuild happens on the next query.
		needToRebuildSpatialIndex = true;
	}

	public void setCoordArea(Rectangle2D area) {
		if (coordArea == null) {
			coordArea = new Rectangle2D.Float();
		}
		coordArea.setFrame(area);
		// Applied at once, not deferred to the next draw.
		updateDrawAreaAspect();
	}

	@SuppressWarnings("unused")
	private void updateDrawAreaAspect() { // DEBUG I am concerned this wont update the draw area enough when you zoom into
											// something really small, becauase it wouldn't move it if it is within a
											// pixel, but I guess the maths could get very finicky if you tried to be
											// more exact. For instance to make it not wrap the text around you would
											// have to make the drawn area a different size to give room because you
											// cant be pixel perfect
		needToUpdateDrawArea = false;
		// This is reached lazily from drawShape after add or remove sets needToUpdateDrawArea.
		needToRebuildSpatialIndex = true;
		
		if (coordType == COORD_REL_NOSTRETCH || coordType == COORD_REL_STRETCH_TO_FIT) {
			// This keeps aspect but makes decorations fill whats left
			double rawAspectRatio = coordArea.getWidth() / coordArea.getHeight();

			// With no drawArea yet, the view is fitted from scratch.
			if (drawArea == null) { // If this is the first time
				resetZoom();
				return;
			}

			if (oldCoordArea != null) {// Wont work if movement is bigger than existing edges
				// These are coordinate units per pixel. Each edge of drawArea moves by that edge's
				// coordinate change converted to pixels, so existing content keeps its place on
				// screen. Example: old x 0, width 100, drawArea width 400 gives a scale of 0.25. A
				// new x of -10 with width 110 moves x left by 40 and adds 40 to w.
				double xScale = oldCoordArea.getWidth() / drawArea.getWidth(this);
				double yScale = oldCoordArea.getHeight() / drawArea.getHeight(this);

				// The maths here seems to get it right BUT I don't know why it works
				// Whenever the coords are adjusted the left edge of drawArea has to be moved by
				// the delta of
				// the coordAreas left edge divided by the scale. I'm not sure why though
				double x = drawArea.getX(this) - (oldCoordArea.getX() - coordArea.getX()) / xScale;
				double y = drawArea.getY(this) - (oldCoordArea.getY() - coordArea.getY()) / yScale;
				double w = drawArea.getWidth(this) - (oldCoordArea.getWidth() - coordArea.getWidth()) / xScale;
				double h = drawArea.getHeight(this) - (oldCoordArea.getHeight() - coordArea.getHeight()) / yScale;

				drawArea.setFrame((float) x, (float) y, (float) w, (float) h, this);
				drawArea.oldDrawArea.setFrame((float) x, (float) y, (float) w, (float) h, this);
				oldCoordArea.setFrame(coordArea);

			} else {
				resetZoom();
			}
		}
	}

	public void rebuildSpatialIndex() {
		throw new Error("Unresolved compilation problem: \n\tThe constructor PASpatialIndex(CopyOfPAAbstractPanel.ZoomArea, Rectangle2D, Rectangle2D, CopyOfPAAbstractPanel, int) is undefined\n");
	}

	public PImage getImage() {
		PImage returnImage = null;
		try {
			// Returns null if cloning fails.
			returnImage = (PImage) buffer.get().clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return returnImage;
	}

	public ZoomArea getZoomArea() {
		return drawArea;
	}

	public void setZoomArea(ZoomArea zoomArea) {
		this.drawArea = zoomArea;		
	}

	static class IDComparator<T1, T2> implements Comparator<T1> {

		@Override
		public int compare(T1 o1, T1 o2) {
			// A shape with a null ID compares equal to everything.
			if (((PAShape) o1).getId() == null) {
				return 0;
			}
			if (((PAShape) o2).getId() == null) {
				return 0;
			}
			return ((PAShape) o1).getId().compareTo(((PAShape) o2).getId());
		}

	}
	
	public void setSortReturnedShapesInView(boolean sortReturnedShapesInView) {
		this.sortReturnedShapesInView = sortReturnedShapesInView;
	}
}
