package aidan.processing.datastructures;

import aidan.processing.shapes.PAAbstractPanel;
import aidan.processing.shapes.PAShape;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import processing.core.PApplet;

/**
 * Spatial index of PAShapes used to organize shapes spatially.
 */
public class PASpatialIndex {
	/**
	 * Keys are "column,row" strings, and each list holds every shape whose bounding box touches
	 * that cell.
	 */
	private Map<String, Collection<PAShape>> spatialIndex;
	private int resolution; // number of columns and rows in the index
	private PAAbstractPanel panel; // panel that this index is associated with

	/**
	 * Create PASpatialIndex with the given PAAbstractPanel and resolution.
	 * @param panel the panel for this spatial index
	 * @param resolution the number of columns and rows in the index
	 */
	public PASpatialIndex(PAAbstractPanel panel, int resolution) {
		this.panel = panel;
		this.spatialIndex = new HashMap<String, Collection<PAShape>>();
		this.resolution = resolution;
	}

	/**
	 * Build spatial index with the given collection of PAShapes.
	 * @param shapes the list of shapes to add to the index
	 */
	public void buildSpatialIndex(Collection<? extends PAShape> shapes) {
		Iterator<? extends PAShape> it = shapes.iterator();
		while (it.hasNext()) {
			updateSpatialIndex(it.next());
		}
	}

	/**
	 * Update the spatial index with the given shape.
	 * @param shape the shape to add to the index
	 */
	public void updateSpatialIndex(PAShape shape) {
		// Without a coordinate area nothing is indexed, so shapes added before it is set are not
		// found later.
		if (panel.getCoordArea() != null) {
			// get shape bounds
			Rectangle2D boundingBox = shape.getShape().getBounds2D();

			// get grid cells bounds for index
			int minC = PApplet.floor((float) ((boundingBox.getX() - panel.getCoordArea().getX()) / (panel.getCoordArea().getWidth() / resolution)));
			int minR = PApplet.floor((float) ((boundingBox.getY() - panel.getCoordArea().getY()) / (panel.getCoordArea().getHeight() / resolution)));
			// Example: a coordinate area at x 0 with width 100 and resolution 10 gives 10-unit
			// columns, so a box from x 15 to 32 spans columns 1 to 3. A right edge exactly on 30
			// also reaches column 3. Indices are not clamped, so boxes outside the area land in
			// negative or out-of-range cells.
			int maxC = PApplet.floor((float) ((boundingBox.getX() + boundingBox.getWidth() - panel.getCoordArea().getX()) / (panel.getCoordArea().getWidth() / resolution)));
			int maxR = PApplet.floor((float) ((boundingBox.getY() + boundingBox.getHeight() - panel.getCoordArea().getY()) / (panel.getCoordArea().getHeight() / resolution)));

			// add shapes for given cells
			for (int c = minC; c <= maxC; c++) {
				for (int r = minR; r <= maxR; r++) {
					Collection<PAShape> shapesInCell = spatialIndex.get(c + "," + r);
					if (shapesInCell == null) {
						shapesInCell = Collections.synchronizedList(new ArrayList<PAShape>());
					}
					// Adding the same shape twice stores it twice in each cell.
					shapesInCell.add(shape);
					// The put stores a newly created list; for an existing list it puts back the
					// same list.
					spatialIndex.put(c + "," + r, shapesInCell);
				}
			}
		}
	}

	/**
	 * Get all shapes in the index within the same grid cell as the given x and y coordinate.
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @return the collection of shapes
	 */
	public Collection<PAShape> getShapesFromSpatialIndex(float x, float y) {
		// get cell based on x and y coordinate
		int c = PApplet.floor((float) ((x - panel.getCoordArea().getX()) / (panel.getCoordArea().getWidth() / resolution)));
		int r = PApplet.floor((float) ((y - panel.getCoordArea().getY()) / (panel.getCoordArea().getHeight() / resolution)));

		// return shapes for this cell
		Collection<PAShape> indexShapes = spatialIndex.get(c + "," + r);
		if (indexShapes != null) {
			// This is the live cell list, so changes by the caller change the index.
			return indexShapes;
		} else {
			return new HashSet<PAShape>();
		}
	}

	/**
	 * Get all shapes in the index that appear within the panel view.
	 * @return all shapes in the view box
	 */
	public Collection<PAShape> getShapesInView() {
		HashSet<PAShape> set = new HashSet<PAShape>();
		if (panel.getDrawArea() != null && panel.getPanelArea() != null && panel.getCoordArea() != null) {
			// get the view area coordinates
			float x1 = PApplet.map((float) panel.getPanelArea().getX(), panel.getDrawArea().getX(panel), panel.getDrawArea().getX(panel) + panel.getDrawArea().getWidth(panel), (float) panel.getCoordArea().getX(), (float) (panel.getCoordArea().getX() + panel.getCoordArea().getWidth()));
			// Panel edges are mapped through the draw area into coordinate space to get the
			// visible range.
			float y1 = PApplet.map((float) panel.getPanelArea().getY(), panel.getDrawArea().getY(panel), panel.getDrawArea().getY(panel) + panel.getDrawArea().getHeight(panel), (float) panel.getCoordArea().getY(), (float) (panel.getCoordArea().getY() + panel.getCoordArea().getHeight()));
			float x2 = PApplet.map((float) (panel.getPanelArea().getX() + panel.getPanelArea().getWidth()), panel.getDrawArea().getX(panel), panel.getDrawArea().getX(panel) + panel.getDrawArea().getWidth(panel), (float) panel.getCoordArea().getX(), (float) (panel.getCoordArea().getX() + panel.getCoordArea().getWidth()));
			float y2 = PApplet.map((float) (panel.getPanelArea().getY() + panel.getPanelArea().getHeight()), panel.getDrawArea().getY(panel), panel.getDrawArea().getY(panel) + panel.getDrawArea().getHeight(panel), (float) panel.getCoordArea().getY(), (float) (panel.getCoordArea().getY() + panel.getCoordArea().getHeight()));

			// get the cells for the view coordinates
			int c1 = PApplet.floor((float) ((x1 - panel.getCoordArea().getX()) / (panel.getCoordArea().getWidth() / resolution))) - 1;
			// Columns start one left of the view. Upper bounds are ceilings used exclusively: 4.3
			// gives 5, so column 4 is read, but exactly 4.0 stops before column 4.
			int c2 = PApplet.ceil((float) ((x2 - panel.getCoordArea().getX()) / (panel.getCoordArea().getWidth() / resolution)));
			int r1 = PApplet.floor((float) ((y1 - panel.getCoordArea().getY()) / (panel.getCoordArea().getHeight() / resolution)));
			int r2 = PApplet.ceil((float) ((y2 - panel.getCoordArea().getY()) / (panel.getCoordArea().getHeight() / resolution)));

			// get shapes in these cells
			for (int c = c1; c < c2; c++) {
				for (int r = r1; r < r2; r++) {
					Collection<PAShape> shapes = spatialIndex.get(c + "," + r);
					if (shapes != null) {
						// A synchronized list must be locked while it is iterated.
						synchronized (shapes) {
							Iterator<PAShape> it = shapes.iterator();
							while (it.hasNext()) {
								// The set drops repeats of shapes that span several cells.
								set.add(it.next());
							}
						}
					}
				}
			}
			return set;
		} else { // view area not available, so just return all shapes
			HashSet<PAShape> s = new HashSet<PAShape>();
			Iterator<String> it = spatialIndex.keySet().iterator();
			while (it.hasNext()) {
				s.addAll(spatialIndex.get(it.next()));
			}
			return s;
		}
	}

	/**
	 * Test whether the spatial index is empty or not.
	 */
	public boolean isEmpty() {
		if (spatialIndex == null) {
			return true;
		} else {
			return spatialIndex.isEmpty();
		}
	}

	/**
	 * Clear the spatial index completely.
	 */
	public void clear() {
		// Only the cells are dropped; panel and resolution stay, so the index can be rebuilt.
		this.spatialIndex.clear();
	}
}
