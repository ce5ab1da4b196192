/*
 * Builds a treemap dataset from two text files that share a base name. The .txt file gives each
 * node's id and corner coordinates, and the number of ';'-separated segments in an id sets its
 * level. The optional .csv file fills csv_size and csv_colour per level. When colourCombine is
 * set, parents that lack a colour get a size and colour combined from their direct children,
 * working from the deepest level up so children are filled before their parents.
 */
package aidan.processing.datastructures;

import aidan.processing.shapes.PARectangle;
import aidan.processing.shapes.PAShape;

import java.util.HashMap;
import java.util.Iterator;

import processing.core.PApplet;

public class PADataPackageTreemapOld extends PADataPackage {

	public enum ColourCombine {
		none,
		sum,
		average,
		average_weighted_size
	};

	public enum TreemapInputType {
		csv,
		csvCompact,
		csvSpatial
	};

	private int nLevels;

	
	// ############################################################################
	// constructors
	// ############################################################################
	
	public PADataPackageTreemapOld(PApplet applet, String baseFilename) {
		// With a null input type the csv is never read, so only shapes are loaded and both
		// attribute maps stay empty.
		this(applet,baseFilename,null,null);
	}
	
	public PADataPackageTreemapOld(PApplet applet, String baseFilename, ColourCombine colourCombine, TreemapInputType treemapInputType) {
		HashMap<String, PAShape> treemapNodes = new HashMap<String, PAShape>();

		// Each kept line is id, x1, y1, x2, y2, with quotes and tabs stripped from the id.
		String[] aLines = applet.loadStrings(baseFilename+".txt");
		for (int i = 0; i < aLines.length; i++) {
			String[] aTokens = PApplet.split(aLines[i], ",");
			// Lines with fewer than five fields, such as a blank line, are skipped.
			if (aTokens.length > 4) {
				String key = aTokens[0].replace("\"", "");
				String id = key.replace("\t", "");
				float x = Float.parseFloat(aTokens[1]);
				float y = Float.parseFloat(aTokens[2]);
				// Width and height are corner differences, e.g. x from 10 to 40 gives w = 30.
				float w = Float.parseFloat(aTokens[3]) - Float.parseFloat(aTokens[1]);
				float h = Float.parseFloat(aTokens[4]) - Float.parseFloat(aTokens[2]);
				PARectangle treemapNode = new PARectangle(x, y, w, h);
				treemapNode.setBorderWidth(0);
				treemapNode.setId(id);
				treemapNodes.put(id, treemapNode);

				// nLevels starts at 0 and grows to the largest segment count, so "a;b;c" makes 3
				// levels.
				if (id.split(";").length > nLevels) nLevels = id.split(";").length;
			}
		}

		// create the data structures
		shapeData = new PAShapeData[nLevels];
		attribData = new HashMap<String,PAAttribData[]>();
		attribData.put("csv_colour",new PAAttribData[nLevels]);
		attribData.put("csv_size",new PAAttribData[nLevels]);
		for (int i = 0; i < nLevels; i++) {
			shapeData[i] = new PAShapeData();
			attribData.get("csv_colour")[i] = new PAAttribData();
			attribData.get("csv_size")[i] = new PAAttribData();
		}

		// add the shapes to their shape data structures
		Iterator<String> it = treemapNodes.keySet().iterator();
		while (it.hasNext()) {
			String id = it.next();
			// The level index is the segment count minus one, so "a" goes to index 0 and "a;b" to
			// index 1.
			int level = id.split(";").length - 1;
			shapeData[level].put(id, treemapNodes.get(id));
		}

		// read in the csv data if required
		if (treemapInputType!=null) {
			System.out.print("Reading attributes...");
			aLines = applet.loadStrings(baseFilename+".csv");

			for (int i = 0; i < aLines.length; i++) {
				// Lines whose trimmed text starts with # are skipped.
				if (!aLines[i].trim().startsWith("#")) {
					String[] aTokens = PApplet.split(aLines[i], ",");
					String id = aTokens[0].replace("\"", "");
					int level = id.split(";").length - 1;
					if (nLevels<level+1) nLevels=level+1;
					id = id.replace("\t", "");
					// The level is computed after stripping quotes and the lookup uses the id with
					// tabs stripped too, matching the keys built from the .txt file.
					PARectangle treemapNode = (PARectangle) treemapNodes.get(id);		
					if (treemapNode!=null) {
						// csvCompact reads size and colour from fields 1 and 2, and every other
						// type reads them from fields 2 and 3; a blank field counts as 0.
						if (treemapInputType == TreemapInputType.csvCompact) {
							String s = aTokens[1];
							if (s.trim().equals("")) s = "0";
							attribData.get("csv_size")[level].put(id, Double.parseDouble(s));		
							s = aTokens[2];
							if (s.trim().equals("")) s = "0";
							attribData.get("csv_colour")[level].put(id, Double.parseDouble(s));	
						} else {
							String s = aTokens[2];
							if (s.trim().equals("")) s = "0";
							attribData.get("csv_size")[level].put(id, Double.parseDouble(s));		
							s = aTokens[3];
							if (s.trim().equals("")) s = "0";
							attribData.get("csv_colour")[level].put(id, Double.parseDouble(s));		
						}
					} else {
						PApplet.println("treemap node is null!");
						PApplet.println(id);
					}
					
				}
			}
			System.out.print("done.\n");
			
			// if colourCombine then assign component node colours to parent nodes (ie totals and averages)
			// ensure that all parent nodes have shape data
			if (colourCombine!=null && !colourCombine.equals(ColourCombine.none)) {
				// Levels are handled deepest first, so each parent's children already have their
				// size and any combined colour when the parent is reached.
				for (int i = nLevels-1; i >= 0; i--) {
					System.out.print("Computing attributes of level "+i+"...");
					it = treemapNodes.keySet().iterator();
					while (it.hasNext()) {
						String id = it.next();
						int level = PApplet.split(id, ";").length - 1;
						if (level == i) {
							// only process if the colour has not already been set
							if (attribData.get("csv_colour")[level].get(id)==null) {
								
								// get all children nodes
								double cumSize=0;
								double cumColour=0;
								int count=0;
								Iterator<String> it2 = treemapNodes.keySet().iterator();
								while (it2.hasNext()) {
									String id2 = it2.next();
									int level2 = PApplet.split(id2, ";").length - 1;
									// Direct children are ids exactly one level deeper that start
									// with this id plus ';', so "a;b" is a child of "a" but "ab;x"
									// is not.
									if (level2 == level + 1) {
										if (id2.startsWith(id+";")) {
											cumSize += (Double) attribData.get("csv_size")[level+1].get(id2);
											
											if (colourCombine==ColourCombine.sum) cumColour += (Double) attribData.get("csv_colour")[level+1].get(id2);
											else if (colourCombine==ColourCombine.average) cumColour += (Double) attribData.get("csv_colour")[level+1].get(id2);
											else if (colourCombine==ColourCombine.average_weighted_size) {
												if ((Double) attribData.get("csv_size")[level+1].get(id2)!=0) {
													// In weighted mode only children with a nonzero size
													// add colour times size, though every child still
													// adds to count.
													cumColour += (Double) attribData.get("csv_colour")[level+1].get(id2) * (Double) attribData.get("csv_size")[level+1].get(id2);
												}
											}
											count++;
										}
									}
								}
								
								// In every mode the size is the sum of the children's sizes.
								attribData.get("csv_size")[level].put(id, cumSize);
								
								// now set the colour value 
								if (colourCombine==ColourCombine.sum) attribData.get("csv_colour")[level].put(id, cumColour);
								else if (colourCombine==ColourCombine.average) {
									// A node with no children gets no colour.
									if (count!=0) attribData.get("csv_colour")[level].put(id, cumColour/count);
								}
								else {
									// Weighted example: child sizes 2 and 6 with colours 10 and 20
									// give (20 + 120) / 8 = 17.5; a total size of zero leaves the
									// colour unset.
									if (cumSize!=0) attribData.get("csv_colour")[level].put(id, cumColour/cumSize);
								} 
							}
						}
					}
				}
				System.out.print("done.\n");
			}
		}
	}

}
