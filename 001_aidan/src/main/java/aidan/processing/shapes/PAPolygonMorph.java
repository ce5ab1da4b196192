/*
 * Builds a polygon that morphs between two shapes. The constructor turns each shape's outline into
 * a ring of points and picks the points nearest the four corners of its bounding box. It cuts each
 * ring at those points into top, right, bottom and left runs, then resamples each matching pair of
 * runs so both have the same number of points at the same fractions of their length. The results
 * go into the index-aligned startCoords and endCoords lists. getShape blends each start point with
 * its paired end point by the shared transition's stage and builds a new closed path on every
 * call.
 */
package aidan.processing.shapes;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import processing.core.PApplet;

public class PAPolygonMorph extends PAPolygon {
	/**
	 * Shared transition object; getShape reads its stage() on each call, so the morph follows it
	 * without being rebuilt.
	 */
	private PATransition transitionState;
	
	/**
	 * Resampled start points, with the four sides in the order top, right, bottom, left; entry i
	 * pairs with entry i of endCoords, and each side adds the same number of entries to both
	 * lists.
	 */
	ArrayList<float[]> startCoords = new ArrayList();
	ArrayList<float[]> endCoords = new ArrayList();
	
	private String oldId;
	
	public PAPolygonMorph(PAShape startShape, PAShape endShape, PATransition transitionState) {
		super(startShape.getShape());
		
		this.transitionState = transitionState;
		
		setId(startShape.getId());
		setBorderColour(startShape.borderColour);
		setBorderWidth(startShape.borderWidth);
		setFillColour(startShape.fillColour);
		
		// Copying into GeneralPath lets both outlines be walked with a PathIterator and measured
		// with getBounds2D whatever their concrete Shape type.
		GeneralPath startGeneralPath = new GeneralPath(startShape.getShape());
		GeneralPath endGeneralPath = new GeneralPath(endShape.getShape());
		
		Rectangle2D startBb = startGeneralPath.getBounds2D();
		Rectangle2D endBb = endGeneralPath.getBounds2D();
		
		// --------------------------------------------------------------------------------------
		// Split the Start Shape into its four sides
		// --------------------------------------------------------------------------------------
		
		ArrayList<float[]> topCoordsStartShape = new ArrayList();
		ArrayList<float[]> rightCoordsStartShape = new ArrayList();
		ArrayList<float[]> bottomCoordsStartShape = new ArrayList();
		ArrayList<float[]> leftCoordsStartShape = new ArrayList();
		
		ArrayList<float[]> startRing = new ArrayList();

		float[] startSegment = new float[6];

		// Keeps the first coordinate pair of every segment up to SEG_CLOSE. For moveTo and lineTo
		// that pair is the vertex itself, but a curve segment contributes only its first control
		// point, so curves become straight runs. Subpaths after the first close are not read.
		PathIterator startPathIt = startGeneralPath.getPathIterator(null);
		while (startPathIt.isDone() == false) {
			int type = startPathIt.currentSegment(startSegment);
			
			if (type == PathIterator.SEG_CLOSE) {
				break;
			}
			
			startRing.add(new float[]{startSegment[0], startSegment[1]});
			startPathIt.next();
		}

		// CALCULATE CLOSEST NODE TO CORNERS OF BOUNDING BOX
		float[] topLeftBB = new float[]{(float) startBb.getMinX(), (float) startBb.getMinY()};
		float[] topRightBB = new float[]{(float) startBb.getMaxX(), (float) startBb.getMinY()};
		float[] bottomRightBB = new float[]{(float) startBb.getMaxX(), (float) startBb.getMaxY()};
		float[] bottomLeftBB = new float[]{(float) startBb.getMinX(), (float) startBb.getMaxY()};

		// Each of the four scans keeps the point with the smallest Euclidean distance to one
		// bounding-box corner; the strict < keeps the earliest point on ties, and one point may
		// win several corners. Example: for the diamond (5,0),(10,5),(5,10),(0,5), corner (0,0) is
		// 5 from both (5,0) and (0,5), so (5,0) wins, and it also wins corner (10,0).
		float[] startTopLeft = new float[]{0f, 0f};
		Iterator<float[]> startTopLeftIt = startRing.iterator();
		float startTopLeftMinDist = Float.MAX_VALUE;
		while (startTopLeftIt.hasNext() == true) {
			float[] currCoord = startTopLeftIt.next();
			
			float dist = (float) Math.sqrt(Math.pow(topLeftBB[0] - currCoord[0], 2) + Math.pow(topLeftBB[1]-currCoord[1], 2));
			if (dist < startTopLeftMinDist) {
				startTopLeftMinDist = dist;
				startTopLeft = currCoord;
			}
		}
		
		float[] startTopRight = new float[]{0f, 0f};
		Iterator<float[]> startTopRightIt = startRing.iterator();
		float startTopRightMinDist = Float.MAX_VALUE;
		while (startTopRightIt.hasNext() == true) {
			float[] currCoord = startTopRightIt.next();
			
			float dist = (float) Math.sqrt(Math.pow(topRightBB[0] - currCoord[0], 2) + Math.pow(topRightBB[1]-currCoord[1], 2));
			if (dist < startTopRightMinDist) {
				startTopRightMinDist = dist;
				startTopRight = currCoord;
			}
		}

		float[] startBottomRight = new float[]{0f, 0f};
		Iterator<float[]> startBottomRightIt = startRing.iterator();
		float startBottomRightMinDist = Float.MAX_VALUE;
		while (startBottomRightIt.hasNext() == true) {
			float[] currCoord = startBottomRightIt.next();
			
			float dist = (float) Math.sqrt(Math.pow(bottomRightBB[0] - currCoord[0], 2) + Math.pow(bottomRightBB[1]-currCoord[1], 2));
			if (dist < startBottomRightMinDist) {
				startBottomRightMinDist = dist;
				startBottomRight = currCoord;
			}
		}
		
		float[] startBottomLeft = new float[]{0f, 0f};
		Iterator<float[]> startBottomLeftIt = startRing.iterator();
		float startBottomLeftMinDist = Float.MAX_VALUE;
		while (startBottomLeftIt.hasNext() == true) {
			float[] currCoord = startBottomLeftIt.next();
			
			float dist = (float) Math.sqrt(Math.pow(bottomLeftBB[0] - currCoord[0], 2) + Math.pow(bottomLeftBB[1]-currCoord[1], 2));
			if (dist < startBottomLeftMinDist) {
				startBottomLeftMinDist = dist;
				startBottomLeft = currCoord;
			}
		}

		// --------------------------------------------------------------------------------------
		// This next section splits the Start Shape into its four sides
		// --------------------------------------------------------------------------------------
	
		startRing.addAll(startRing);
		// startRing was appended to itself just above, so it holds every point twice and the walk
		// can start at any corner and pass the wrap from last point to first without restarting.
		Iterator<float[]> startSideIt = startRing.iterator();
			
		// Throws NoSuchElementException here if the start outline produced no points.
		float[] currCoord = startSideIt.next();

		// ------------------------
		// Top Coords of Start Shape
		// ------------------------

		while (startSideIt.hasNext() == true
				&& (currCoord[0] != startTopLeft[0] || currCoord[1] != startTopLeft[1])) {

			currCoord = startSideIt.next();
			
		}
			
		// The walk first skips forward to the top-left corner point, matched by exact coordinate
		// equality; the match is found because the corner was taken from this same ring.
		topCoordsStartShape.add(currCoord);
			
		while (startSideIt.hasNext() == true
				&& (currCoord[0] != startTopRight[0] || currCoord[1] != startTopRight[1])) {

			currCoord = startSideIt.next();
			topCoordsStartShape.add(currCoord);
		}
		
		// The run's closing corner is appended once more after the loop, so every side ends with
		// that point twice and holds at least two entries. The repeat is a zero-length step that
		// the resampling below handles with its equal-node branch.
		topCoordsStartShape.add(currCoord);
		
		// Each side starts with the previous side's closing corner, so neighbouring sides share
		// their corner point.
		rightCoordsStartShape.add(currCoord);
		
		// --------------------------
		// Right Coords of Start Shape
		// --------------------------

		while (startSideIt.hasNext() == true
				&& (currCoord[0] != startBottomRight[0] || currCoord[1] != startBottomRight[1])) {

			currCoord = startSideIt.next();
			rightCoordsStartShape.add(currCoord);
		}

		rightCoordsStartShape.add(currCoord);
		
		bottomCoordsStartShape.add(currCoord);
			
		// --------------------------
		// Bottom Coords of Start Shape
		// --------------------------

		while (startSideIt.hasNext() == true
				&& (currCoord[0] != startBottomLeft[0] || currCoord[1] != startBottomLeft[1])) {

			currCoord = startSideIt.next();
			bottomCoordsStartShape.add(currCoord);
		}

		bottomCoordsStartShape.add(currCoord);
		
		leftCoordsStartShape.add(currCoord);
		
		// --------------------------
		// Left Coords of Start Shape
		// --------------------------

		while (startSideIt.hasNext() == true
				&& (currCoord[0] != startTopLeft[0] || currCoord[1] != startTopLeft[1])) {

			currCoord = startSideIt.next();
			leftCoordsStartShape.add(currCoord);
		}

		// The left side runs on through the doubled ring back to the top-left corner, closing the
		// loop.
		leftCoordsStartShape.add(currCoord);
		
		
		// --------------------------------------------------------------------------------------
		// Split the End Shape into its four sides
		// --------------------------------------------------------------------------------------
		
		ArrayList<float[]> topCoordsEndShape = new ArrayList();
		ArrayList<float[]> rightCoordsEndShape = new ArrayList();
		ArrayList<float[]> bottomCoordsEndShape = new ArrayList();
		ArrayList<float[]> leftCoordsEndShape = new ArrayList();
		
		ArrayList<float[]> endRing = new ArrayList();

		float[] endSegment = new float[6];

		// Same point extraction, corner choice and side walk as for the start shape, applied to
		// the end outline and its own bounding box; an empty end outline makes the first next()
		// below throw.
		PathIterator endPathIt = endGeneralPath.getPathIterator(null);
		while (endPathIt.isDone() == false) {
			int type = endPathIt.currentSegment(endSegment);
			
			if (type == PathIterator.SEG_CLOSE) {
				break;
			}
			
			endRing.add(new float[]{endSegment[0], endSegment[1]});
			endPathIt.next();
		}

		// CALCULATE CLOSEST NODE TO CORNERS OF BOUNDING BOX
		float[] endTopLeftBB = new float[]{(float) endBb.getMinX(), (float) endBb.getMinY()};
		float[] endTopRightBB = new float[]{(float) endBb.getMaxX(), (float) endBb.getMinY()};
		float[] endBottomRightBB = new float[]{(float) endBb.getMaxX(), (float) endBb.getMaxY()};
		float[] endBottomLeftBB = new float[]{(float) endBb.getMinX(), (float) endBb.getMaxY()};

		float[] endTopLeft = new float[]{0f, 0f};
		Iterator<float[]> endTopLeftIt = endRing.iterator();
		float endTopLeftMinDist = Float.MAX_VALUE;
		while (endTopLeftIt.hasNext() == true) {
			float[] currCoord1 = endTopLeftIt.next();
			
			float dist = (float) Math.sqrt(Math.pow(endTopLeftBB[0] - currCoord1[0], 2) + Math.pow(endTopLeftBB[1]-currCoord1[1], 2));
			if (dist < endTopLeftMinDist) {
				endTopLeftMinDist = dist;
				endTopLeft = currCoord1;
			}
		}

		float[] endTopRight = new float[]{0f, 0f};
		Iterator<float[]> endTopRightIt = endRing.iterator();
		float endTopRightMinDist = Float.MAX_VALUE;
		while (endTopRightIt.hasNext() == true) {
			float[] currCoord1 = endTopRightIt.next();
			
			float dist = (float) Math.sqrt(Math.pow(endTopRightBB[0] - currCoord1[0], 2) + Math.pow(endTopRightBB[1]-currCoord1[1], 2));
			if (dist < endTopRightMinDist) {
				endTopRightMinDist = dist;
				endTopRight = currCoord1;
			}
		}
		
		float[] endBottomRight = new float[]{0f, 0f};
		Iterator<float[]> endBottomRightIt = endRing.iterator();
		float endBottomRightMinDist = Float.MAX_VALUE;
		while (endBottomRightIt.hasNext() == true) {
			float[] currCoord1 = endBottomRightIt.next();
			
			float dist = (float) Math.sqrt(Math.pow(endBottomRightBB[0] - currCoord1[0], 2) + Math.pow(endBottomRightBB[1]-currCoord1[1], 2));
			if (dist < endBottomRightMinDist) {
				endBottomRightMinDist = dist;
				endBottomRight = currCoord1;
			}
		}
		
		float[] endBottomLeft = new float[]{0f, 0f};
		Iterator<float[]> endBottomLeftIt = endRing.iterator();
		float endBottomLeftMinDist = Float.MAX_VALUE;
		while (endBottomLeftIt.hasNext() == true) {
			float[] currCoord1 = endBottomLeftIt.next();
			
			float dist = (float) Math.sqrt(Math.pow(endBottomLeftBB[0] - currCoord1[0], 2) + Math.pow(endBottomLeftBB[1]-currCoord1[1], 2));
			if (dist < endBottomLeftMinDist) {
				endBottomLeftMinDist = dist;
				endBottomLeft = currCoord1;
			}
		}

		// --------------------------------------------------------------------------------------
		// This next section splits the End Shape into its four sides
		// --------------------------------------------------------------------------------------
	
		endRing.addAll(endRing);
		Iterator<float[]> endSideIt = endRing.iterator();
			
		float[] currCoord1 = endSideIt.next();

		// ------------------------
		// Top Coords of End Shape
		// ------------------------

		while (endSideIt.hasNext() == true
				&& (currCoord1[0] != endTopLeft[0] || currCoord1[1] != endTopLeft[1])) {

			currCoord1 = endSideIt.next();
		}
			
		topCoordsEndShape.add(currCoord1);
			
		while (endSideIt.hasNext() == true
				&& (currCoord1[0] != endTopRight[0] || currCoord1[1] != endTopRight[1])) {

			currCoord1 = endSideIt.next();
			topCoordsEndShape.add(currCoord1);
		}
		
		topCoordsEndShape.add(currCoord1);
		
		rightCoordsEndShape.add(currCoord1);
		
		// --------------------------
		// Right Coords of End Shape
		// --------------------------

		while (endSideIt.hasNext() == true
				&& (currCoord1[0] != endBottomRight[0] || currCoord1[1] != endBottomRight[1])) {

			currCoord1 = endSideIt.next();
			rightCoordsEndShape.add(currCoord1);
		}

		rightCoordsEndShape.add(currCoord1);
		
		bottomCoordsEndShape.add(currCoord1);
			
		// --------------------------
		// Bottom Coords of End Shape
		// --------------------------

		while (endSideIt.hasNext() == true
				&& (currCoord1[0] != endBottomLeft[0] || currCoord1[1] != endBottomLeft[1])) {

			currCoord1 = endSideIt.next();
			bottomCoordsEndShape.add(currCoord1);
		}

		bottomCoordsEndShape.add(currCoord1);
		
		leftCoordsEndShape.add(currCoord1);
		
		// --------------------------
		// Left Coords of End Shape
		// --------------------------

		while (endSideIt.hasNext() == true
				&& (currCoord1[0] != endTopLeft[0] || currCoord1[1] != endTopLeft[1])) {

			currCoord1 = endSideIt.next();
			leftCoordsEndShape.add(currCoord1);
		}

		leftCoordsEndShape.add(currCoord1);
		
		// --------------------------------------------------------------------------------------
		// LOOP ROUND THE FOUR SIDES CALCULATING TOGETHER
		// --------------------------------------------------------------------------------------

		ArrayList<ArrayList<float[]>> startSides = new ArrayList();
		startSides.add(topCoordsStartShape);
		startSides.add(rightCoordsStartShape);
		startSides.add(bottomCoordsStartShape);
		startSides.add(leftCoordsStartShape);
		
		ArrayList<ArrayList<float[]>> endSides = new ArrayList();
		endSides.add(topCoordsEndShape);
		endSides.add(rightCoordsEndShape);
		endSides.add(bottomCoordsEndShape);
		endSides.add(leftCoordsEndShape);
		
		// For each side, both runs are measured by cumulative length. Each run's breakpoints are
		// mapped onto the other's scale, and both runs are resampled at the union of breakpoints,
		// so start and end add equal counts at matching fractions of length.
		for (int i=0; i<4; i++) {
			ArrayList<float[]> startSide = startSides.get(i);
			// Entry m is the path length from the side's first point to point m; entry 0 is zero
			// and the last entry is the side's total length.
			float[] startSideCumDists = new float[startSide.size()];
			Iterator<float[]> startSideNodeIt = startSide.iterator();
			
			int c = 1;
			float[] prevCoord = startSideNodeIt.next();
			startSideCumDists[0] = 0;
			while (startSideNodeIt.hasNext() == true) {
				float[] currCoord2 = startSideNodeIt.next();
				float d = (float) Math.sqrt(Math.pow(prevCoord[0] - currCoord2[0], 2) + Math.pow(prevCoord[1] - currCoord2[1], 2));
				if (c > 0) {
					d += startSideCumDists[c - 1];
				}
				startSideCumDists[c] = d;
				prevCoord = currCoord2;
				c++;
			}

			float totalStartSideDist = startSideCumDists[startSideCumDists.length - 1];
			
			ArrayList<float[]> endSide = endSides.get(i);
			float[] endSideCumDists = new float[endSide.size()];
			Iterator<float[]> endSideNodeIt = endSide.iterator();
			
			int c1 = 1;
			float[] prevCoord1 = endSideNodeIt.next();
			endSideCumDists[0] = 0;
			while (endSideNodeIt.hasNext() == true) {
				float[] currCoord2 = endSideNodeIt.next();
				float d = (float) Math.sqrt(Math.pow(prevCoord1[0] - currCoord2[0], 2) + Math.pow(prevCoord1[1] - currCoord2[1], 2));
				if (c1 > 0) {
					d += endSideCumDists[c1 - 1];
				}
				endSideCumDists[c1] = d;
				prevCoord1 = currCoord2;
				c1++;
			}

			float totalEndSideDist = endSideCumDists[endSideCumDists.length - 1];
			
			// Rescales each run's cumulative lengths to the other run's total, so a breakpoint at
			// fraction f of one side lands at fraction f of the other; a side whose total length
			// is zero gives NaN here.
			float[] normalisedStartSideCumDists = new float[startSideCumDists.length];
			for (int j=0;j<normalisedStartSideCumDists.length;j++) {
				normalisedStartSideCumDists[j] = (startSideCumDists[j]/totalStartSideDist)*totalEndSideDist;
			}
			
			float[] normalisedEndSideCumDists = new float[endSideCumDists.length];
			for (int j=0;j<normalisedEndSideCumDists.length;j++) {
				normalisedEndSideCumDists[j] = (endSideCumDists[j]/totalEndSideDist)*totalStartSideDist;
			}
			
			// Example: start lengths [0,10,10] and end lengths [0,3,6,6] give normalised end
			// [0,5,10,10] and normalised start [0,6,6]. combinedStart is then [0,0,5,10,10,10,10]
			// and combinedEnd is [0,0,3,6,6,6,6]. Both hold seven values, and the third pair, 5 of
			// 10 and 3 of 6, sits halfway along each side.
			float[] combinedStartSideCumDists = new float[startSideCumDists.length + endSideCumDists.length];
			System.arraycopy(startSideCumDists, 0, combinedStartSideCumDists, 0, startSideCumDists.length);
			System.arraycopy(normalisedEndSideCumDists, 0, combinedStartSideCumDists, startSideCumDists.length, normalisedEndSideCumDists.length);
			Arrays.sort(combinedStartSideCumDists);
			
			float[] combinedEndSideCumDists = new float[startSideCumDists.length + endSideCumDists.length];
			System.arraycopy(endSideCumDists, 0, combinedEndSideCumDists, 0, endSideCumDists.length);
			System.arraycopy(normalisedStartSideCumDists, 0, combinedEndSideCumDists, endSideCumDists.length, normalisedStartSideCumDists.length);
			Arrays.sort(combinedEndSideCumDists);
			
			// k only moves forward because the combined distances are sorted. It stops at the
			// first breakpoint whose length is at least the sample, or at the last index, and the
			// sample is interpolated between nodes k-1 and k. Example: sample 5 against [0,10,10]
			// stops at k=1 with fraction 0.5.
			int k = 1;
			for (int j=0; j<combinedStartSideCumDists.length; j++) {
				while (combinedStartSideCumDists[j] > startSideCumDists[k] && k < startSideCumDists.length - 1) { // Second condition keeps k within the array
					k++;
				} 
				float[] prevNode = startSide.get(k-1);
				float[] curNode = startSide.get(k);
				
				float newNode[] = new float[2];
				// Equal neighbouring nodes have zero segment length and would give 0/0, so the
				// node is used as is; its array is shared, not copied.
				if (prevNode[0] == curNode[0] && prevNode[1] == curNode[1]) {
					newNode = curNode;
				} else {
					newNode[0] = PApplet.lerp(prevNode[0], curNode[0], (combinedStartSideCumDists[j] - startSideCumDists[k-1])/(startSideCumDists[k] - startSideCumDists[k-1]));
					newNode[1] = PApplet.lerp(prevNode[1], curNode[1], (combinedStartSideCumDists[j] - startSideCumDists[k-1])/(startSideCumDists[k] - startSideCumDists[k-1]));
				}
				// NaN points, such as those from a zero-length side, are only reported on standard
				// output; getShape skips them later.
				if (Float.isNaN(newNode[0]) || Float.isNaN(newNode[1])) {
					System.out.println("Error:NaN");
				}
				startCoords.add(newNode);
			}
			// Same resampling for the end side against its own cumulative lengths, filling
			// endCoords in step with startCoords.
			k = 1;
			for (int j=0; j<combinedEndSideCumDists.length; j++) {
				while (combinedEndSideCumDists[j] > endSideCumDists[k] && k < endSideCumDists.length - 1) { // Second condition keeps k within the array
					k++;
				} 
				float[] prevNode = endSide.get(k-1);
				float[] curNode = endSide.get(k);
				
				float newNode[] = new float[2];
				if (prevNode[0] == curNode[0] && prevNode[1] == curNode[1]) {
					newNode = curNode;
				} else {
					newNode[0] = PApplet.lerp(prevNode[0], curNode[0], (combinedEndSideCumDists[j] - endSideCumDists[k-1])/(endSideCumDists[k] - endSideCumDists[k-1]));
					newNode[1] = PApplet.lerp(prevNode[1], curNode[1], (combinedEndSideCumDists[j] - endSideCumDists[k-1])/(endSideCumDists[k] - endSideCumDists[k-1]));
				}
				if (Float.isNaN(newNode[0]) || Float.isNaN(newNode[1])) {
					System.out.println("Error:NaN");
				}
				endCoords.add(newNode);
			}
		}
	}
	
	@Override
	public Shape getShape() {
		// Builds a fresh path on every call and never changes the stored point lists.
		GeneralPath gp = new GeneralPath();
		
		// Prints the stage to the console on every call.
		PApplet.println(transitionState.stage());
		
		float x, y;
		
		// A coordinate that matches in both shapes is copied directly, so unchanged coordinates
		// stay exact. Otherwise lerp gives the start value at stage 0 and the end value at stage
		// 1; for example 10 to 20 at stage 0.25 gives 12.5.
		if (startCoords.get(0)[0] == endCoords.get(0)[0]) {
			x = startCoords.get(0)[0];
		} else {
			x = PApplet.lerp(startCoords.get(0)[0], endCoords.get(0)[0], transitionState.stage());
		}
		
		if (startCoords.get(0)[1] == endCoords.get(0)[1]) {
			y = startCoords.get(0)[1];
		} else {
			y = PApplet.lerp(startCoords.get(0)[1], endCoords.get(0)[1], transitionState.stage());
		}
		
		gp.moveTo(x, y);
		
		float prevX = x;
		float prevY = y;
		
		// Indexes endCoords with the same i, relying on the constructor adding equal counts to
		// both lists.
		for (int i=1;i<startCoords.size(); i++) {
			
			if (startCoords.get(i)[0] == endCoords.get(i)[0]) {
				x = startCoords.get(i)[0];
			} else {
				x = PApplet.lerp(startCoords.get(i)[0], endCoords.get(i)[0], transitionState.stage());
			}
					
			if (startCoords.get(i)[1] == endCoords.get(i)[1]) {
				y = startCoords.get(i)[1];
			} else {
				y = PApplet.lerp(startCoords.get(i)[1], endCoords.get(i)[1], transitionState.stage());
			}

			// Points equal to the last drawn point, such as repeated corners, and NaN points are
			// skipped; a skipped point leaves prevX and prevY unchanged.
			if ((x != prevX || y != prevY) && (Float.isNaN(x) == false && Float.isNaN(y) == false)) {
				gp.lineTo(x, y);
				prevX = x;
				prevY = y;
			}
		} 

		gp.closePath();

		return gp;
	}
	
	public void setOldId(String oldId) {
	}
	
	public String getOldId() {
		return this.oldId;
	}
	
}
