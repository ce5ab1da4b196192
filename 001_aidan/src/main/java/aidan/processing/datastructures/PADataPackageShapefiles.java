/*
 * Loads a list of shapefiles, one per level, into per-level shape maps and per-attribute value
 * maps keyed by shape id. Each file is read record by record through ShapefileReader. Polygon and
 * polyline records become PAPolygon or PALine shapes built part by part, with y either negated or
 * mirrored within flipRectangle. The id comes from that level's id field, and each requested
 * attribute is stored under that id for every record, including records that produce no shape.
 */
package aidan.processing.datastructures;

import aidan.processing.shapes.PALine;
import aidan.processing.shapes.PAPolygon;
import aidan.processing.shapes.PAShape;
import aidan.shapefile.Geom;
import aidan.shapefile.Node;
import aidan.shapefile.Shapefile;
import aidan.shapefile.ShapefileReader;
import aidan.shapefile.ShpRecord;

import java.awt.geom.Rectangle2D;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import processing.core.PApplet;

public class PADataPackageShapefiles extends PADataPackage {

	// ############################################################################
	// constructors
	// ############################################################################
	public PADataPackageShapefiles(String[] shapefileNames, String[] idFields) {
		// With no attribute names and no flip rectangle, only shapes are loaded and y values are
		// negated.
		this(shapefileNames,idFields,null,null);
	}

	public PADataPackageShapefiles(String[] shapefileNames, String[] idFields, Set<String> attribNames) {
		this(shapefileNames,idFields,attribNames,null);
	}
	
	/**
	 * idFields is indexed by the same level as shapefileNames, so it needs at least as many
	 * entries.
	 */
	public PADataPackageShapefiles(String[] shapefileNames, String[] idFields, Set<String> attribNames, Rectangle2D flipRectangle) {
		// create the data structures
		shapeData = new PAShapeData[shapefileNames.length];
		attribData = new HashMap<String,PAAttribData[]>();
		// With null names attribData stays empty, and the attribute loop for each record does
		// nothing.
		if (attribNames!=null) {
			Iterator<String> it = attribNames.iterator();
			while (it.hasNext()) {
				attribData.put(it.next(), new PAAttribData[shapefileNames.length]);
			}
		}
		
		// for each shapefile, read the data
		for (int i=0;i<shapefileNames.length;i++) {
			System.out.print("Reading "+shapefileNames[i]+" (level "+i+")...");
			
			// create the new shape and attrib data
			PAShape shape;
			
			// create a new shape data map
			shapeData[i] = new PAShapeData();
			
			// create a new attrib data maps
			Iterator<PAAttribData[]> it = attribData.values().iterator();
			while (it.hasNext()) {
				// Each level gets a fresh PAAttribData for every attribute before reading, so the
				// put calls below find a filled slot.
				it.next()[i] = new PAAttribData();
			}
			
			// read the shapefiles
			try {
			    ShapefileReader sfr = new ShapefileReader(shapefileNames[i]);
			    Shapefile.ShapefileType shapefileType = sfr.getShapeType();
			    while (sfr.ready()) {
			    	ShpRecord shp=null;
			    	try {
			    		// An EOFException leaves shp null, so this record is skipped and the loop
			    		// goes on while the reader reports ready.
			    		shp = sfr.next();
			    	} catch (EOFException e) {
			    		System.out.println("end of file");
			    	}

			    	if (shp!=null) {
			    		
			    		// create new shape
			    		shape=null;
			    		
				    	if (shapefileType==Shapefile.ShapefileType.POLYGON || shapefileType==Shapefile.ShapefileType.POLYLINE) {
							Geom geom = shp.getGeom();
	
							// The first part creates the shape, and any further parts are appended
							// with addPolyCoords.
							Iterator<ArrayList<Node>> itParts = geom.getPartsAsNodes().iterator();
							
							// create the first polygon part
							ArrayList<Node> part = itParts.next();
							float[] xs = new float[part.size()];
							float[] ys = new float[part.size()];
							int c=0;
							Iterator<Node> itNodes = part.iterator();
							while (itNodes.hasNext()) {
								Node node = itNodes.next();
								xs[c] = (float) node.getX();
								// Without a rectangle y is negated, so 52.5 becomes -52.5; with
								// one, map sends maxY to minY and minY to maxY, so in a range of 0
								// to 100 a y of 30 becomes 70.
								if (flipRectangle==null) ys[c] = (float) node.getY()*-1;
								else ys[c] = PApplet.map((float) node.getY(), (float) flipRectangle.getMaxY(), (float) flipRectangle.getMinY(), (float) flipRectangle.getMinY(), (float) flipRectangle.getMaxY());
								c++;
							}
							// Only POLYLINE gives a PALine; the same type test picks the cast when
							// later parts are added.
							if (shapefileType==Shapefile.ShapefileType.POLYLINE) shape = new PALine(xs,ys);
							else shape = new PAPolygon(xs,ys);
							
							// add the remaining parts to the polygon
							while (itParts.hasNext()) {
								part = itParts.next();
								xs = new float[part.size()];
								ys = new float[part.size()];
								c=0; 
								itNodes = part.iterator();
								while (itNodes.hasNext()) {
									Node node = itNodes.next();
									xs[c] = (float) node.getX();
									if (flipRectangle==null) ys[c] = (float) node.getY()*-1;
									else ys[c] = PApplet.map((float) node.getY(), (float) flipRectangle.getMaxY(), (float) flipRectangle.getMinY(), (float) flipRectangle.getMinY(), (float) flipRectangle.getMaxY());
									c++;
								}
								if (shapefileType==Shapefile.ShapefileType.POLYLINE) ((PALine)shape).addPolyCoords(xs,ys);
								else ((PAPolygon)shape).addPolyCoords(xs,ys);
							}
				    	}
	
						// lookup the id
						String id = shp.getAttribMap().getValueString(idFields[i]);
						// The fallback id is the number of shapes stored so far at this level,
						// e.g. "3" after three shapes.
						if (id==null) {
							// fall back to the running shape count
							id = ""+shapeData[i].size();
						}
						// Records of other types have no outline, only an id and attributes.
						if (shape!=null) {
							// A repeated id replaces the earlier shape in this level's map, and
							// its attribute values are overwritten the same way.
							shape.setId(id);
							
							// add this shape
							shapeData[i].put(id,shape);
						}
						
						// add the attribs
						Iterator<String> attribNameIt = attribData.keySet().iterator();
						while (attribNameIt.hasNext()) {
							String attribName = attribNameIt.next();
							Object value = shp.getAttribMap().getValue(attribName);
							// Values are stored as the record returns them; any non-Number value
							// switches that level's PAAttribData to non-numeric.
							attribData.get(attribName)[i].put(id, value);
						}
			    	}
			    }
			} catch (IOException e) {
			    // An IOException ends reading of this file only; shapes read so far are kept and
			    // the next level is still loaded.
			    e.printStackTrace();
			}
			System.out.print("done.\n");
		}
	}
	
}
