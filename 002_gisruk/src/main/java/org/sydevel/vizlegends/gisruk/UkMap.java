/*
 * Shows land features from a shapefile over an aerial image, next to a treemap legend that
 * summarises the features currently in view. setup loads a code-to-name table, the shapes, and a
 * tab-separated attribute table into maps keyed by feature id, then builds a spatial index that
 * both the hover logic and the legend query. Each frame, draw compares the visible map area with
 * the last one it saw. Once the view has stayed unchanged for more than a second, or a key forces
 * it, draw rebuilds the legend through buildTreemapInView and buildTreemap. mouseMoved fills the
 * tooltip and highlights map shapes, and keyPressed changes the legend level, the sizing rule and
 * the map mode.
 */
package org.sydevel.vizlegends.gisruk;

import aidan.processing.datastructures.PADataPackageShapefiles;
import aidan.processing.datastructures.PAShapeData;
import aidan.processing.datastructures.PASpatialIndex;
import aidan.processing.datastructures.TreeMapNodeEx;
import aidan.processing.panels.PADataPanel;
import aidan.processing.panels.PAPanel;
import aidan.processing.shapes.PALabeller;
import aidan.processing.shapes.PARectangle;
import aidan.processing.shapes.PAShape;
import aidan.processing.shapes.PAShapeImage;
import aidan.processing.shapes.PATransition;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jwo.treemaps.TreeMapNode;
import jwo.treemaps.TreeMapProperties;
import jwo.treemaps.TreeMappa2;

import processing.core.PApplet;
import processing.core.PFont;

public class UkMap extends PApplet {

	/**
	 * Picks relative data paths or absolute ones for every input file that setup reads.
	 */
	boolean USE_LOCAL_DATA_FOLDER = true;
	
	PAPanel mapPanel;
	PADataPanel 				legendPanel;
	/**
	 * Pads each feature code part to two digits, so 3 becomes "03" and every combined code has
	 * eight characters.
	 */
	DecimalFormat twoFig = new DecimalFormat("00");
	
	PAShapeData polyShapeData = new PAShapeData();
	/**
	 * Feature id to its eight-character code, filled in setup and read by the hover, legend and
	 * colouring code.
	 */
	HashMap<String,String> id2Fcc = new HashMap<String,String>();
	HashMap<String,String> id2POI = new HashMap<String,String>();
	/**
	 * Only ids whose height column parses as a float get an entry, so a missing key means the
	 * feature has no height.
	 */
	HashMap<String,Float> id2BuildingHeight = new HashMap<String,Float>();
	HashMap<String,String> id2Address = new HashMap<String,String>();
	HashMap<String,Float> id2Area = new HashMap<String,Float>();
	PASpatialIndex 			spatialIndex;
	String toolTipText="";
	PFont f;
	TreeMapProperties 			treeMapProperties;
	PALabeller[] labellers;
	
	/**
	 * Time in milliseconds of the last observed change to the visible map area; draw waits one
	 * second past it before rebuilding the legend.
	 */
	long secs;
	/**
	 * Last visible map area seen by draw, compared field by field each frame to detect a pan or
	 * zoom.
	 */
	RectangularShape coordAreaInView = new Rectangle2D.Float();
	/**
	 * Set once the legend has been rebuilt for the current view, so the one-second rule fires only
	 * once for each settled view.
	 */
	private boolean updated = false;
	/**
	 * Maps each legend rectangle to the code prefix it stands for; buildTreemap refills it and
	 * mouseMoved uses it to light up matching map features.
	 */
	HashMap<PAShape,String> legendShape2Fcc = new HashMap<PAShape,String>();

	/**
	 * Indexed by the position of a top-level code in getColourFromFcc's list of checks.
	 */
	static Color[] fcc1Colours;
	static {
		fcc1Colours = new Color[12];
		fcc1Colours[0] = new Color(141,211,199);
		fcc1Colours[1] = new Color(255,255,179);
		fcc1Colours[2] = new Color(190,186,218);
		fcc1Colours[3] = new Color(251,128,114);
		fcc1Colours[4] = new Color(128,177,211);
		fcc1Colours[5] = new Color(253,180,98);
		fcc1Colours[6] = new Color(179,222,105);
		fcc1Colours[7] = new Color(252,205,229);
		fcc1Colours[8] = new Color(188,128,189);
		fcc1Colours[9] = new Color(204,235,197);
		fcc1Colours[10] = new Color(255,237,111);
	}
	
	/**
	 * OFF highlights nothing, ON_MOUSE only shapes under the pointer, AROUND_MOUSE also shapes
	 * whose bounds centre is near the pointer, and ON every shape in view.
	 */
	enum MapMode { OFF, ON_MOUSE, AROUND_MOUSE, ON};
	enum TreemapNodeSize { FIXED, AREA, COUNT, AVG_BUILDING_HEIGHT};
	
	TreemapNodeSize treemapNodeSize = TreemapNodeSize.AREA;
	MapMode mapMode = MapMode.OFF;
	boolean useAllNodes = false;
	boolean useSliceAndDice = true;
	/**
	 * Makes the next frame rebuild the legend without the one-second wait; it starts true, so the
	 * first settled frame builds the legend.
	 */
	boolean updateLegendNow = true;
	boolean showHelp = true;
	String helpScreen = "left drag : pan\nright drag : zoom\n1,2,3,4 : change hierarchical level\n" +
	"s : toggle legend sizing\nm : toggle show map\nr : reset zoom\na : show all categories\nh : toggle this help screen\n\nExample Centre, Example Institute"; 
	
	/**
	 * Order matters: fcc2Name must be filled before any legend build, and the shapes must be
	 * loaded before the spatial index is built over them.
	 */
	public void setup() {
		
		println("GIRSUK entry for UKMap Competition (12 April 2010)");
		println("Author A, Author B, Author C. Example Centre, Example Institute");
		println("Data: copyright The GeoInformation Group 2010. App: vizcentre.example/ukmap/");
		println("Please wait, loading");
		
		background(255);
		smooth();
		size(940,700);

		PAShape.registerApplet(this);
		
		f = createFont("Helvetica", 11);
		
		String[] lines;
        if (USE_LOCAL_DATA_FOLDER)
        	lines = loadStrings("data/ukmap_features.tab");
        else
        	lines = loadStrings("/Users/user01/Documents/data/uk_map/ukmap_features.tab");
        
		// The first column of each line is the eight-character code and the second is its category
		// name.
		for (int i=0;i<lines.length;i++) {
			String[] toks = lines[i].split("\t");
			fcc2Name.put(toks[0], toks[1]);
		}
		
		
        PADataPackageShapefiles dataPackageShapefiles;
        if (USE_LOCAL_DATA_FOLDER)
        	dataPackageShapefiles = new PADataPackageShapefiles(new String[]{"data/ukmap_topo_hb0617_o_base_edition2.shp"},new String[]{"GTN"});
        else
        	dataPackageShapefiles = new PADataPackageShapefiles(new String[]{"/Users/user01/Documents/data/uk_map/data/Base/ukmap_topo_hb0617_o_base_edition2.shp"},new String[]{"GTN"});
        // Only the first shape set in the package is used.
        polyShapeData = dataPackageShapefiles.getShapeData()[0];

		//The map panel. For the map view.
		mapPanel = new PAPanel(250, 0, width-250, height-15,PAPanel.COORD_REL_NOSTRETCH,JAVA2D);
		mapPanel.setZoomable(true);
		mapPanel.setPannable(true);
		mapPanel.setUseBufferForContentFlag(true);
		mapPanel.setUseBufferForHighlightedFlag(false);
		mapPanel.setUseBufferForOverlayFlag(false);
		mapPanel.setUseBufferForOverviewFlag(false);
		
		PAShapeImage shapeImage;
        if (USE_LOCAL_DATA_FOLDER)
        	shapeImage = new PAShapeImage(loadImage("data/ortho3000.png"), 528999, -183000, 1000, 1000);
        else
        	shapeImage = new PAShapeImage(loadImage("/Users/user01/Documents/data/uk_map/data/Ortho/ortho3000.png"), 528999, -183000, 1000, 1000);
		mapPanel.add(shapeImage,"ortho");
		
		BufferedReader br = null;
		try {
			if (USE_LOCAL_DATA_FOLDER)
				br = new BufferedReader(new FileReader("data/ukmap_topo_hb0617_o_base_edition2.tab"));
			else
				br = new BufferedReader(new FileReader("/Users/user01/Documents/data/uk_map/data/Base/ukmap_topo_hb0617_o_base_edition2.tab"));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			// Skips the header row.
			br.readLine();	//read header
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Columns are read by position: 2 is the id, 3 to 6 the code parts, 30 the
			// point-of-interest text, 39 the height, 40 the area, and 10, 11 and 18 the address
			// lines.
			while (br.ready()){
				String[] toks = br.readLine().split("\t");
				String id = toks[2];
				int fcc1 = Integer.parseInt(toks[3]);
				int fcc2 = Integer.parseInt(toks[4]);
				int fcc3 = Integer.parseInt(toks[5]);
				int fcc4 = Integer.parseInt(toks[6]);
				// For example, parts 14, 3, 0 and 7 give "14030007"; the first 2, 4, 6 or 8
				// characters are the codes at hierarchy levels one to four.
				String fcc = twoFig.format(fcc1)+twoFig.format(fcc2)+twoFig.format(fcc3)+twoFig.format(fcc4);
				id2Fcc.put(id, fcc);
				id2POI.put(id, toks[30]);
				// A blank or non-numeric height only skips the height entry; the rest of the row
				// is still stored.
				try {
					id2BuildingHeight.put(id, Float.parseFloat(toks[39]));
				} catch (NumberFormatException nfe) {
					//ignore it as its not there
				}
				// A non-numeric area is not caught here, so it ends the whole loop through the
				// outer catch and later rows stay unloaded.
				id2Area.put(id, Float.parseFloat(toks[40]));
				String address="";
				// Each non-empty address part ends with a newline so that the parts stack as lines
				// in the tooltip.
				if (!toks[10].equals("")) address+=toks[10]+"\n";
				if (!toks[11].equals("")) address+=toks[11]+"\n";
				if (!toks[18].equals("")) address+=toks[18]+"\n";
				id2Address.put(id, address);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		//Remove the borders of the map shapes.
		Iterator<PAShape> it = polyShapeData.getShapes().iterator();
		while(it.hasNext()) {
			PAShape shape = it.next();
			shape.setBorderWidth(0);
		}		
		// getShapesInView on this index later supplies the candidates for both hover and legend,
		// so only features in the current view are counted.
		spatialIndex = new PASpatialIndex(mapPanel, 50);
		spatialIndex.buildSpatialIndex(polyShapeData.getShapes());
		treeMapProperties = new TreeMapProperties();
		// The layout size matches the 250-pixel legend panel at full applet height.
		treeMapProperties.setParameter("width", "250");
		treeMapProperties.setParameter("height", height+"");
		// Matches the starting value of useSliceAndDice, which key 'd' toggles.
		treeMapProperties.setParameter("layout", "sliceAndDice");
		treeMapProperties.setParameter("align","vertical");
		treeMapProperties.setParameter("border0", "5");
		 
		legendPanel = new PADataPanel(0, 0, 250, height, null, null, null, JAVA2D);

		// One labeller per hierarchy level, all using the same font with labels capped at 25
		// pixels high.
		labellers = new PALabeller[4];
		labellers[0] = new PALabeller(f);
		labellers[0].setHeightMaxPix(25);
		legendPanel.setLabeller(0, labellers[0]);
	 	labellers[1] = new PALabeller(f);
	 	labellers[1].setHeightMaxPix(25);
		legendPanel.setLabeller(1, labellers[1]);
	 	labellers[2] = new PALabeller(f);
	 	labellers[2].setHeightMaxPix(25);
		legendPanel.setLabeller(2, labellers[2]);
	 	labellers[3] = new PALabeller(f);
	 	labellers[3].setHeightMaxPix(25);
		legendPanel.setLabeller(3, labellers[3]);
	}

	public void draw() {

		background(255);
		
		// Checked for null because the panel may not report a view area yet.
		Rectangle2D curCoordAreaInView = mapPanel.getCoordAreaInView();
		if (curCoordAreaInView != null) {
			// Exact equality on all four values, so any pan or zoom counts as a change and
			// restarts the wait.
			if (coordAreaInView.getX() == curCoordAreaInView.getX() && 
					coordAreaInView.getY() == curCoordAreaInView.getY() &&
					coordAreaInView.getWidth() == curCoordAreaInView.getWidth() &&
					coordAreaInView.getHeight() == curCoordAreaInView.getHeight()) {
				//update legend if more than a sec has passed since last change to zoom
				if (updateLegendNow || (!updated && secs + 1000 < Calendar.getInstance().getTimeInMillis())) {
					// For example, if the view last changed at 5000 ms, the first unchanged frame
					// after 6000 ms rebuilds the legend and sets updated, so later frames skip it.
					updateLegendNow = false;
					updated = true;
					// The rebuilt per-level shapes replace the legend's data through a morph
					// transition, with 10 passed as its length.
					PATransition transition = new PATransition(10, PATransition.TransitionType.MORPH);
					transition.setNewShapeData(buildTreemapInView());
					legendPanel.changeData(transition);
				}
			} else {
				//the zoom of the map has changed
				coordAreaInView.setFrame(curCoordAreaInView.getX(),curCoordAreaInView.getY(),curCoordAreaInView.getWidth(),curCoordAreaInView.getHeight());
				// Any change restarts the one-second timer and allows one more rebuild.
				secs = Calendar.getInstance().getTimeInMillis();
				updated  = false;
			}
		}

		mapPanel.draw();
		legendPanel.draw();
		
		if (toolTipText!=null && !toolTipText.equals("")) {
			String[] toks = toolTipText.split("\n");
			textFont(f);
			textAlign(LEFT,TOP);
			// The box is as wide as the widest line.
			int w=0;
			for (int i=0;i<toks.length;i++) {
				w=max(w,(int)textWidth(toks[i]));
			}
			// For example, three lines at font size 11 give 33 pixels, plus 6 of padding, so the
			// box is 39 pixels high.
			int h=toks.length*f.getSize();
			w+=6;
			h+=6;
			fill(255,255,200,150);
			// The box sits 10 pixels below and right of the pointer and moves back inside when it
			// would cross the right or bottom edge.
			int x=mouseX+10;
			int y=mouseY+10;
			if (x+w>width) {
				x=width-w;
			}
			if (y+h>height) {
				y=height-h;
			}
			rect(x,y,w,h);
			fill(20);
			for (int i=0;i<toks.length;i++) {
				text(toks[i], x,y+3+i*f.getSize());
			}
		}
		
		fill(80);
		String str = null;
		if (treemapNodeSize==TreemapNodeSize.AREA)
			str = "Legend size relates to area of feature in view";
		else if (treemapNodeSize==TreemapNodeSize.AVG_BUILDING_HEIGHT)
			str = "Legend size relates to average building height";
		else if (treemapNodeSize==TreemapNodeSize.COUNT)
			str = "Legend size relates to feature count in view";
		else if (treemapNodeSize==TreemapNodeSize.FIXED)
			str = "Legend size is fixed";
		// str is always set above, because the four checks cover every sizing value.
		if (useAllNodes)
			str+=" (showing all categories)";
		textFont(f);
		textAlign(LEFT,BOTTOM);
		textSize(10);
		text(str,250,height);
		textAlign(RIGHT,BOTTOM);
		text("Data: copyright The GeoInformation Group 2010. App: vizcentre.example/ukmap/",width,height);
		
		if (showHelp) {
			fill(255,255,200,200);
			rect(width-175,height-160,175,145);
			fill(20);
			textLeading(13);
			text(this.helpScreen, width,height-15);
		}
		
	}
	
	public void mouseMoved() {
		// The tooltip and the polys layer are rebuilt from scratch on every move, so no highlight
		// stays after the pointer leaves a shape.
		toolTipText = "";
		//turn all shapes off
		mapPanel.clear("polys");
		// The pointer is converted from screen to panel coordinates before the hit tests below.
		if (mapPanel.getShape().getBounds().contains(mouseX, mouseY)) {
			float x = mapPanel.transformXToPanelX(mouseX);
			float y = mapPanel.transformYToPanelY(mouseY);
			// For example, with a 685-pixel panel at zoom 1 the radius is 228, while at zoom 2 it
			// is 114 and is raised to the floor of 180.
			int thresholdDist = (int)(mapPanel.getHeight()/mapPanel.getZoomLevel()/3f);
			thresholdDist = max(thresholdDist,180);
			PAShape inShape=null;
			Iterator<PAShape> it = spatialIndex.getShapesInView().iterator();
			while(it.hasNext()) {
				PAShape shape = it.next();
				// Every shape under the pointer appends its text, so overlapping features all
				// appear in one tooltip.
				if (shape.getShape().contains(x,y)) {
					inShape=shape;
					String id = shape.getId();
					String fcc = id2Fcc.get(id);
					if (mapMode!=MapMode.OFF) {
						int colour = getColourFromFcc(fcc).getRGB();
						// The shape under the pointer gets alpha 200, while nearby or other shapes
						// get alpha 100, so it stands out.
						colour = color(red(colour),green(colour),blue(colour),200);
						shape.setFillColour(colour);
						mapPanel.add(inShape,"polys");
					}
					String s = id2Address.get(id);
					// The address already ends with a newline and the point-of-interest text gets
					// one; the category name always comes last.
					if (s!=null && !s.equals("")) toolTipText+=s;
					s= id2POI.get(id);
					if (s!=null && !s.equals("")) toolTipText+=s+"\n";
					Float v = id2BuildingHeight.get(id);
					if (v!=null) toolTipText+="Building height="+v+"m\n";
					String category = fcc2Name.get(fcc);
					toolTipText+=category;
				} else if (mapMode!=MapMode.OFF) {
					float d=0;
					// Distance is measured to the centre of the shape's bounding box, truncated to
					// whole numbers.
					if (mapMode==MapMode.AROUND_MOUSE) {
						int centreX = (int)shape.getShape().getBounds().getCenterX();
						int centreY = (int)shape.getShape().getBounds().getCenterY();
						d = dist(x,y,centreX,centreY);
					}
					if ((mapMode==MapMode.AROUND_MOUSE && d<thresholdDist) || mapMode==MapMode.ON) {
						int colour = getColourFromFcc(id2Fcc.get(shape.getId())).getRGB();
						colour = color(red(colour),green(colour),blue(colour),100);
						shape.setFillColour(colour);
						mapPanel.add(shape,"polys");
					}
				}
			}
			mapPanel.flagToRedraw();
		} else if (legendPanel.getShape().getBounds().contains(mouseX, mouseY)) {
			float x = legendPanel.transformXToPanelX(mouseX);
			float y = legendPanel.transformYToPanelY(mouseY);
			Iterator<PAShape> it = legendPanel.getAllShapes().iterator();
			while(it.hasNext()) {
				PAShape shape = it.next();
				if (shape.getShape().contains(x,y)) {
					// The id is the ';'-joined path of level names, so each level appears on its
					// own tooltip line.
					toolTipText=shape.getId().replace(';','\n');
					String fccPart = legendShape2Fcc.get(shape);
					if (fccPart!=null) {
						Iterator<PAShape> it1 = spatialIndex.getShapesInView().iterator();
						while(it1.hasNext()) {
							PAShape feat = it1.next();
							// Prefix match: a level-two rectangle with code "1403" lights every
							// feature whose code starts with "1403".
							if (id2Fcc.get(feat.getId()).startsWith(fccPart)){
								int colour = getColourFromFcc(id2Fcc.get(feat.getId())).getRGB();
								colour = color(red(colour),green(colour),blue(colour),200);
								feat.setFillColour(colour);
								mapPanel.add(feat,"polys");
							}
						}
					}
				}
			}
		}
		mapPanel.flagToRedraw();
	}
	
	private PAShapeData[] buildTreemapInView() {
		// One map per hierarchy level, keyed by the code prefix of that level.
		HashMap<String,Float>[] fcc2Value = new HashMap[4];
		HashMap<String,Integer>[] tempBuildingHeightCount = new HashMap[4];
		for (int i=0;i<4;i++) {
			fcc2Value[i]=new HashMap<String,Float>();
			tempBuildingHeightCount[i]=new HashMap<String,Integer>();
		}
				
		Iterator<PAShape> it = spatialIndex.getShapesInView().iterator();
		while(it.hasNext()) {
			String id = it.next().getId();
			String fcc = id2Fcc.get(id);
			// For "14030007", the levels get the keys "14", "1403", "140300" and "14030007".
			for (int i=3;i>=0;i--) {
				String fccAtThisLevel = fcc.substring(0,(i+1)*2);
				Float cumValue = fcc2Value[i].get(fccAtThisLevel);
				if (cumValue==null) cumValue=0f;
				// FIXED sets 1 however many features match, COUNT adds 1 per feature,
				// AVG_BUILDING_HEIGHT sums heights and counts only features that have one, and
				// AREA sums areas.
				if (treemapNodeSize==TreemapNodeSize.FIXED)
					cumValue=1f;
				else if (treemapNodeSize==TreemapNodeSize.COUNT)
					cumValue+=1f;
				else if (treemapNodeSize==TreemapNodeSize.AVG_BUILDING_HEIGHT) {
					Float buildingHeight = id2BuildingHeight.get(id);
					if (buildingHeight!=null) {
						cumValue+=buildingHeight;
						Integer bCount = tempBuildingHeightCount[i].get(fccAtThisLevel);
						if (bCount==null) bCount=0;
						bCount++;
						tempBuildingHeightCount[i].put(fccAtThisLevel, bCount);
					}
				} else
					cumValue+=id2Area.get(id);	//sum area.
				fcc2Value[i].put(fccAtThisLevel, cumValue);
			}
		}
		// Each sum is divided by the count of features with a height; sums of zero are left alone,
		// which also skips keys that never got a count.
		if (treemapNodeSize==TreemapNodeSize.AVG_BUILDING_HEIGHT) {
			//turn these summed values into averages:
			for (int i=0;i<4;i++) {
				Iterator<Map.Entry<String, Float>> it1 = fcc2Value[i].entrySet().iterator();
				while (it1.hasNext()) {
					Map.Entry<String,Float> entry = it1.next();
					if (entry.getValue()>0) entry.setValue(entry.getValue()/tempBuildingHeightCount[i].get(entry.getKey()));
				}
			}			
		}
		//add every known category at every level; they only get a size of 1 when showing all nodes with fixed sizing, otherwise 0 is added
		Iterator<String> it3 = fcc2Name.keySet().iterator();
		// Every prefix of every known code gets an entry, so empty categories show when all nodes
		// are used and each node's parent key exists at the level above.
		while (it3.hasNext()) {
			String fcc = it3.next();
			for (int i=3;i>=0;i--) {
				String fccAtThisLevel = fcc.substring(0,(i+1)*2);
				Float cumValue = fcc2Value[i].get(fccAtThisLevel);
				if (cumValue==null) cumValue=0f;
				if (useAllNodes && treemapNodeSize==TreemapNodeSize.FIXED)
					cumValue=1f;
				else 
					cumValue=cumValue+0f;
				fcc2Value[i].put(fccAtThisLevel, cumValue);
			}				
		}
		
		//We have summed values in place, now create nodes
		
		TreeMapNodeEx root=new TreeMapNodeEx("root",1.,null,null);
		// Levels are added from the top down, so the parent from level i-1 is already in the tree
		// when findNode looks for it by the prefix two characters shorter.
		for (int i=0;i<4;i++) {
			Iterator<Map.Entry<String,Float>> it1 = fcc2Value[i].entrySet().iterator();
			while (it1.hasNext()) {
				Map.Entry<String,Float> entry = it1.next();
				// At first both the label and fcc are the prefix; only the label is renamed later,
				// so fcc keeps the code for colouring and highlighting.
				TreeMapNodeEx treeMapNode = new TreeMapNodeEx2(entry.getKey(),entry.getValue(),entry.getKey());

				if (i==0) {
					root.add(treeMapNode);
				} else {
					//which node should I add this node to?
					String labelBelow=entry.getKey().substring(0,i*2);
					root.findNode(labelBelow).add(treeMapNode);
				}
			}
		}
		//Lastly, explicitly label the nodes 
		Iterator<TreeMapNode> it2 = root.iterator();
		// A prefix is padded to eight characters to find its name, for example "14" becomes
		// "14000000"; when no such code exists, the label stays the prefix.
		while (it2.hasNext()) {
			TreeMapNode node = it2.next();
			String label = node.getLabel();
			for (int i=label.length();i<8;i++) label+="0";
			String newLabel = fcc2Name.get(label);
			if (newLabel!=null)
				node.setLabel(newLabel);
		}
		
		// Because names are set before this call, the alphabetical sort in buildTreemap orders
		// siblings by name.
		return buildTreemap(root,treeMapProperties);
	}
	
	static HashMap<String,String> fcc2Name = new HashMap<String,String>();
	
	/**
	 * The colour depends only on the first two digits, so every code under one top-level category
	 * shares a colour; for example, "19..." gives fcc1Colours[5].
	 */
	static Color getColourFromFcc(String fcc) {
		String fcc1String = fcc.substring(0,2);
		int fcc1 = Integer.parseInt(fcc1String);
		if (fcc1==12) return fcc1Colours[0];
		if (fcc1==14) return fcc1Colours[1];
		if (fcc1==15) return fcc1Colours[2];
		if (fcc1==16) return fcc1Colours[3];
		if (fcc1==18) return fcc1Colours[4];
		if (fcc1==19) return fcc1Colours[5];
		if (fcc1==20) return fcc1Colours[6];
		if (fcc1==21) return fcc1Colours[7];
		if (fcc1==22) return fcc1Colours[8];
		if (fcc1==23) return fcc1Colours[9];
		if (fcc1==24) return fcc1Colours[10];
		// Any other leading value gives null.
		return null;
	}
	
	public void keyPressed() {
		// Keys 1 to 4 switch the legend to that level and make only its labeller's text visible,
		// with alpha 150 while the others get 0.
		if (key=='1') { 
			legendPanel.changeLevel(0);
			labellers[0].setTextColourFull(color(0,0,0,150));
			labellers[1].setTextColourFull(color(0,0,0,0));
			labellers[2].setTextColourFull(color(0,0,0,0));
			labellers[3].setTextColourFull(color(0,0,0,0));
		}
		if (key=='2') {
			legendPanel.changeLevel(1);
			labellers[0].setTextColourFull(color(0,0,0,0));
			labellers[1].setTextColourFull(color(0,0,0,150));
			labellers[2].setTextColourFull(color(0,0,0,0));
			labellers[3].setTextColourFull(color(0,0,0,0));
		}
		if (key=='3') {
			legendPanel.changeLevel(2);
			labellers[0].setTextColourFull(color(0,0,0,0));
			labellers[1].setTextColourFull(color(0,0,0,0));
			labellers[2].setTextColourFull(color(0,0,0,150));
			labellers[3].setTextColourFull(color(0,0,0,0));
		}
		if (key=='4') {
			legendPanel.changeLevel(3);
			labellers[0].setTextColourFull(color(0,0,0,0));
			labellers[1].setTextColourFull(color(0,0,0,0));
			labellers[2].setTextColourFull(color(0,0,0,0));
			labellers[3].setTextColourFull(color(0,0,0,150));
		}
		if (key=='s') {
			// Pressing 's' cycles FIXED, AREA, COUNT, AVG_BUILDING_HEIGHT and back to FIXED, then
			// forces a rebuild.
			if (treemapNodeSize==TreemapNodeSize.FIXED) treemapNodeSize=TreemapNodeSize.AREA;
			else if (treemapNodeSize==TreemapNodeSize.AREA) treemapNodeSize=TreemapNodeSize.COUNT;
			else if (treemapNodeSize==TreemapNodeSize.COUNT) treemapNodeSize=TreemapNodeSize.AVG_BUILDING_HEIGHT;
			else if (treemapNodeSize==TreemapNodeSize.AVG_BUILDING_HEIGHT) treemapNodeSize=TreemapNodeSize.FIXED;
			updateLegendNow  = true;
		}
		if (key=='a') {
			// Sizing is reset to FIXED, since only fixed sizing gives the extra empty categories a
			// size of 1.
			useAllNodes = !useAllNodes;
			treemapNodeSize=TreemapNodeSize.FIXED;
			updateLegendNow  = true;
		} 
		if (key=='d') {
			// Switches between slice-and-dice and ordered squarified layouts, and also toggles
			// useAllNodes and resets sizing as 'a' does.
			useSliceAndDice = !useSliceAndDice;
			if (useSliceAndDice) treeMapProperties.setParameter("layout", "sliceAndDice");
			else treeMapProperties.setParameter("layout", "orderedSquarified");
			useAllNodes = !useAllNodes;
			treemapNodeSize=TreemapNodeSize.FIXED;
			updateLegendNow  = true;
		}
		if (key=='r') {
			mapPanel.resetZoom();
		}
		if (key=='m') {
			if (mapMode==MapMode.OFF) mapMode=MapMode.ON_MOUSE;
			else if (mapMode==MapMode.ON_MOUSE) mapMode=MapMode.AROUND_MOUSE;
			else if (mapMode==MapMode.AROUND_MOUSE) mapMode=MapMode.ON;
			else if (mapMode==MapMode.ON) mapMode=MapMode.OFF;
			// Reruns the hover logic so the new mode shows without moving the mouse.
			mouseMoved();
		}
		if (key=='h') {
			showHelp = !showHelp;
		}
		
	}
	/**
	 * Build a treemap visualisation from the given tree of nodes.
	 * Builds a treemap layout using the jwo.treemaps library.
	 * @param rootNode The root node of the tree to lay out.
	 * @param properties The properties to apply to the treemap layout.
	 * @return One PAShapeData object per level that describes the treemap layout in terms of 2D shapes that can be drawn.
	 */
	private PAShapeData[] buildTreemap(TreeMapNode rootNode, TreeMapProperties properties)
	{		
		//Clear the lookup from legend shapes to feature codes.
		legendShape2Fcc.clear();

		//Create the treemap layout to lay out these nodes.
		TreeMappa2 treeMappa = new TreeMappa2(properties);
		treeMappa.setRoot(rootNode);
		// Siblings are sorted by label before layout, so they appear in String order, which is
		// case-sensitive.
		Comparator<TreeMapNode> comparator = new TreemapNodeAlphaComparator();
		rootNode.sortDescendants(comparator);
		
		treeMappa.buildTreeMap();
		TreeMapNode root = treeMappa.getRoot();
		
		//Create the array of treemap data to draw different levels.
		int depth = root.getMaxDepth();
		// Five slots are used, and each node goes into slot getLevel()-1.
		depth=5;
		PAShapeData[] shapeData = new PAShapeData[depth];
		for (int i=0;i<depth;i++)
			shapeData[i] = new PAShapeData();
				
		Iterator<TreeMapNode> it = root.iterator();
		while(it.hasNext()) {
			TreeMapNodeEx node = (TreeMapNodeEx) it.next();
			Rectangle2D rect = node.getRectangle();
			// Only nodes that the layout gave a rectangle become legend shapes.
			if (rect!=null) {
				PARectangle rectangle = new PARectangle((float)rect.getX(),(float)rect.getY(),(float)rect.getWidth(),(float)rect.getHeight());
				rectangle.setBorderWidth(0);
				String id = node.getLabel();
				String fcc = ((TreeMapNodeEx2)node).fcc;
				
				Color colour = getColourFromFcc(fcc);
				if (colour!=null) rectangle.setFillColour(colour.getRGB());
				
				// The id is built by prefixing ancestor labels joined with ';' and skipping the
				// root, for example "A;B;C" for a node at level three.
				TreeMapNode parentNode = node.getParent();
				while (parentNode!=null) {
					if (!parentNode.getLabel().equals("root"))
						id=parentNode.getLabel()+";"+id;
					parentNode=parentNode.getParent();
				}
				rectangle.setId(id);

				// The full path keeps ids unique within a level even when two categories share a
				// name under different parents.
				shapeData[node.getLevel()-1].put(id,rectangle);
				// Keyed by the rectangle object itself, which mouseMoved looks up when the legend
				// is hovered.
				legendShape2Fcc.put(rectangle, fcc);
			}
		}
		
		return shapeData;
	}
	
	/**
	 * Keeps the code prefix next to the label, since buildTreemapInView replaces the label with a
	 * category name.
	 */
	class TreeMapNodeEx2 extends TreeMapNodeEx {
		String fcc;
		public TreeMapNodeEx2(String label, Float sizeValue, String fcc) {
			super(label, 1.0, sizeValue, null);
			this.fcc=fcc;
		}
	}
	
	/**
	 * Orders nodes by String.compareTo on their labels.
	 */
	class TreemapNodeAlphaComparator implements Comparator<TreeMapNode> {
	    public int compare(TreeMapNode o1, TreeMapNode o2) {
	        return o1.getLabel().compareTo(o2.getLabel());
	    }
	}
	
}
