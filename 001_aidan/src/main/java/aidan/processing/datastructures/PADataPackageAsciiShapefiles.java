package aidan.processing.datastructures;

import aidan.processing.shapes.PAPolygon;
import aidan.processing.shapes.PAShape;

import java.util.HashMap;
import java.util.Iterator;

import processing.core.PApplet;

public class PADataPackageAsciiShapefiles extends PADataPackage {
	
	// ############################################################################
	// class enums
	// ############################################################################
	public enum ShapeType {
		POLYGON
	};

	// ############################################################################
	// constructors
	// ############################################################################	
	public PADataPackageAsciiShapefiles(String[] shapefileNames, ShapeType shapeType, String idField, String[] attribNames) {
		// create the data structures
		shapeData = new PAShapeData[shapefileNames.length];
		attribData = new HashMap<String,PAAttribData[]>();
		
		// create the attribute data structures
		for (int i=0;i<attribNames.length;i++) {
			attribData.put(attribNames[i], new PAAttribData[shapefileNames.length]);
		}
		
		// for each shapefile
		for (int i=0;i<shapefileNames.length;i++) {
			System.out.print("Reading "+shapefileNames[i]+" (level "+i+")...");
			
			// create a new shape data map
			shapeData[i] = new PAShapeData();
			
			// create a new attrib data maps
			Iterator<PAAttribData[]> it = attribData.values().iterator();
			while (it.hasNext()) {
				// Each attribute gets a fresh map for this level before any lines are read, so
				// index i is never null below.
				it.next()[i] = new PAAttribData();
			}
			
			// read the lines (which are pipe delimited)
			String[] lines = PAShape.getApplet().loadStrings(shapefileNames[i]);
			for (int j=0;j<lines.length;j++) {
				// Line format is "id,attr1,...|x y x y ...,x y ...". Before the pipe are the id
				// and its attributes; after it, comma-separated parts hold space-separated x y
				// pairs.
				String[] toks = PApplet.split(lines[j], "|");
				
				// read the attrib data and put in a hash map for retrieval
				String[] inputAttribs = PApplet.split(toks[0], ",");
				String id = inputAttribs[0];
				if (inputAttribs.length>1) {
					for (int k=1;k<inputAttribs.length;k++) {
						// Field k goes to attribNames[k-1]. Values stay strings, so these maps are
						// never numeric.
						attribData.get(attribNames[k-1])[i].put(id, inputAttribs[k]);
					}
				}

				if (shapeType==ShapeType.POLYGON) {
					// split into poly parts
					String[] parts = PApplet.split(toks[1], ",");
					
					// get the first part, create the polygon
					String[] coords = PApplet.split(parts[0], " ");
					// Integer halving drops an odd trailing coordinate; for example, 5 tokens give
					// 2 points.
					float[] xs = new float[coords.length/2];
					float[] ys = new float[coords.length/2];
					for (int coord=0;coord<coords.length/2;coord++) {
						xs[coord] = Float.parseFloat(coords[coord*2]);
						ys[coord] = -1 * Float.parseFloat(coords[coord*2+1]); // y coords need flipping
					}
					PAShape shape = new PAPolygon(xs,ys);
	
					// if there's other parts of this poly as well, add these
					if (parts.length>1) {
						for (int part=1;part<parts.length;part++) {
							coords = PApplet.split(parts[part], " ");
							xs = new float[coords.length/2];
							ys = new float[coords.length/2];
							for (int coord=0;coord<coords.length/2;coord++) {
								xs[coord] = Float.parseFloat(coords[coord*2]);
								ys[coord] = -1 * Float.parseFloat(coords[coord*2+1]);
							}
							((PAPolygon)shape).addPolyCoords(xs,ys);
						}
					}
					shape.setId(id);
					// A repeated id replaces the earlier shape at this level, and its attribute
					// values are overwritten too.
					shapeData[i].put(id, shape);
					
				}
			}
			System.out.print("done.\n");
		}
	}

}
