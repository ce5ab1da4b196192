package aidan.colour;

import java.awt.Color;

import processing.core.PApplet;

/**
 * Sequential Palette maps continuous data to {@link Color}s, by taking the data range [minData,maxData] and fitting it
 * to the palette colours using a scaling function - linear, logarithmic, square, square root, exponential or cubic.
 * The palette is rescaled whenever the data range or scaling changes.
 * 
 * Colour schemes are sequential fades 
 * <br>Colour schemes available (nine colour ColorBrewer schemes, see {@link ColourSchemeSeq}): 
 * <ul>
 * <li>ORANGES_9 PURPLES_9 REDS_9 GREENS_9 BLUES_9 GREYS_9
 * <li>OR_RD_9 YL_GN_9 GN_BU_9 YL_OR_BR_9 RD_PU_9 BU_GN_9 BU_PU_9 YL_GN_BU_9 PU_BU_GN_9 PU_BU_9 PU_RD_9 YL_OR_RD_9
 * </ul>
 */

public class PaletteSequential extends PaletteContinuous {
	/**
	 * Only reverse() sets this, and nothing clears it. It is read only by rescale().
	 */
	private boolean reversed=false;
	  	  
	/**
	 *  Constructs sequential Palette of nine Colours spaced by method Scaling between minData and maxData values  
	 * @param scheme            {@link ColourSchemeSeq} colour scheme to use
	 * @param minData           minimum value of data range
	 * @param maxData           maximum value of data range
	 * @param scaling           {@link Scaling} type from LINear to Square Root EXPonential and CUBic
	 */
	public PaletteSequential(ColourSchemeSeq scheme, double minData, double maxData, Scaling scaling) {
		// Create dynamic palette 
		 super();
		 // The colours must be set before rescale(), which sizes the boundary array from
		 // colours.length. The same order holds in every constructor.
		 setColourScheme(scheme);
		 this.min = minData;
		 this.max = maxData;
		 this.scaling = scaling;
		 rescale();
	 }
	
	/**
  * Constructs sequential Palette of Colours spaced by method Scaling between minData and maxData values 
	 * @param scheme            {@link PaletteNominal.ColourSchemeOrdinal} colour scheme to use
	 * @param minData           minimum value of data range
	 * @param maxData           maximum value of data range
	 * @param scaling           {@link Scaling} type from LINear to Square Root EXPonential and CUBic
	 */
	public PaletteSequential(PaletteNominal.ColourSchemeOrdinal scheme, double minData, double maxData, Scaling scaling) {
		// Create dynamic palette 
		 super();
		 // An ordinal scheme need not have nine colours. The boundary array follows whatever
		 // length it has.
		 setColourScheme(scheme);
		 this.min = minData;
		 this.max = maxData;
		 this.scaling = scaling;
		 rescale();	 
	}	
	
	/**
  * Constructs sequential Palette of Colours  spaced by method Scaling between minData and maxData values 
	 * @param scheme            name of colour scheme to use
	 * @param minData           minimum value of data range
	 * @param maxData           maximum value of data range
	 * @param scaling           name of {@link Scaling} type from LINear to Square Root EXPonential and CUBic
	 */
	public PaletteSequential(String scheme, double minData, double maxData, String scaling) {
		// Construct from strings
		this(ColourSchemeSeq.valueOf(scheme),minData,maxData,Scaling.valueOf(scaling));
	}
	
	/**
	 *  Constructs sequential Palette of Colours [] spaced by method Scaling between minData and maxData values 
	 * @param colours           array of {@link Color}
	 * @param minData           minimum value of data range
	 * @param maxData           maximum value of data range
	 * @param scaling           {@link Scaling} type from LINear to Square Root EXPonential and CUBic
	 */
	public PaletteSequential(Color[] colours,double minData, double maxData, Scaling scaling) {
		// Create dynamic palette from colours
		 super();
		 // The caller's array is stored, not copied, so later edits to it change this palette.
		 // rescale() reads colours.length, so null fails at once.
		 this.colours = colours;
		 this.min = minData;
		 this.max = maxData;
		 this.scaling = scaling;
		 rescale();
	 }

	/**
	 * Sets the colour scheme
	 * @param scheme new {@link ColourSchemeSeq}
	 */
	public void setColourScheme(ColourSchemeSeq scheme) {
		// This does not rescale. The boundaries stay stale, possibly with the wrong length, until
		// rescale() runs through a setter.
		colours=getColourScheme(scheme);
	}
	
	/**
	 * Sets the colour scheme
	 * @param scheme new {@link PaletteNominal.ColourSchemeOrdinal}
	 */
	public void setColourScheme(PaletteNominal.ColourSchemeOrdinal scheme) {
		colours=PaletteNominal.getColourScheme(scheme);
	}
	
	
	/**
	 * Takes the last boundary that v is strictly above. This assumes values ascend. For example,
	 * with boundaries 0,10,…,80, v=25 picks index 2 and fades from colour 2 towards colour 3. v=20
	 * picks index 1 and clamps to colour 2 exactly. Anything at or below values[0] gives colour 0,
	 * and anything above values[colours.length-1] gives the last colour.
	 */
	@Override
	public Color getColour(Object value) {
		// Return the colour tied to this value in the palette 
		if(value instanceof Number)
		{
			double v=((Number) value).doubleValue();
			int colourIndex=0;
			// Work from bottom colour upwards
			for (int i=0;i<colours.length;i++) {
				if (v>values[i]) {
					colourIndex=i;
				}
			}
			return getColour(colourIndex,v);
		} 
		else 
		{
			System.err.println("Wrong class type for getColour in palette");
			// A non-Number gets a mid grey and a message instead of an exception.
			return new Color(150,150,150);
		}
	}
	
	
	// As getColour(Object), with the found colour index shifted by colourIndexOffset
	protected Color getColour(Object value, int colourIndexOffset) {
		// Return the colour tied to this value in the palette 
		if(value instanceof Number)
		{
			double v=((Number) value).doubleValue();
			int colourIndex=0;
			// Work from bottom colour upwards
			for (int i=0;i<colours.length;i++) {
				if (v>values[i]) {
					colourIndex=i;
				}
			}
			// The shifted index must stay in 0..colours.length-1. A negative or larger index
			// throws ArrayIndexOutOfBoundsException in getColour(int,double).
			return getColour(colourIndex+colourIndexOffset,v);
		} 
		else 
		{
			System.err.println("Wrong class type for getColour in palette");
			return new Color(150,150,150);
		}
	}
	
		
	/**
	 * The branch reads values[colourIndex+1] only when colourIndex+1 is at most colours.length-1.
	 */
	private Color getColour(int colourIndex, double v) {
		// Fade between neighbouring colours; the last colour is returned as is
			if (colourIndex<(colours.length-1)) {
				// Clamping v into [v1,v2] keeps each blended component between the two colours'
				// own components. This keeps it within the 0–255 range that Color accepts.
				double v1=values[colourIndex];
				double v2=values[colourIndex+1];
				// In case off by small fraction of starting colour
				if (v<v1) {v=v1;}
				// In case off by small fraction of end colour
				if (v>v2) {v=v2;}
				Color colour1 = colours[colourIndex];
				Color colour2 = colours[colourIndex+1];
				// Use map to adjust linearly
				int r= (int) map(v,v1,v2,colour1.getRed(),colour2.getRed());
				int g=(int)  map(v,v1,v2,colour1.getGreen(),colour2.getGreen());
				int b= (int) map(v,v1,v2,colour1.getBlue(),colour2.getBlue());
				return new Color(r,g,b);
		  } else {
		     return colours[colourIndex];
		  }
	}
	
	/**
	 *  Reverse colour scheme for low to high value 
	 */
	protected void reverse() {
	  // Only sets the flag. The boundaries change at the next rescale(), triggered by setMin,
	  // setMax, setMinMax or setScaling.
	  reversed=true;
	}

	/**
	 * Sets the minimum and maximum data and re-scales accordingly
	 * @param minData new minimum data value  (Double)
	 * @param maxData new maximum data value  (Double)
	 */
	@Override
	public void setMinMax(double minData, double maxData) {
		 // A NaN bound is ignored, leaving the range and boundaries as they were. Infinite or
		 // inverted bounds are passed through.
		 if (!Double.isNaN(minData) && !Double.isNaN(maxData)) {
					super.setMinMax(minData, maxData);
					rescale();
		 }
	}
	
	/**
	 * Sets the minimum data and re-scales accordingly
	 * @param minData new minimum data value  (Double)
	 */
	@Override
	public void setMin(double minData) {
		 if (!Double.isNaN(minData)) {
					super.setMin(minData);
					rescale();
		 }
	}
	
	/**
	 * Sets the maximum data and re-scales accordingly
	 * @param maxData new maximum data value  (Double)
	 */
	@Override
	public void setMax(double maxData) {
		 if (!Double.isNaN(maxData)) {
					super.setMax(maxData);
					rescale();
		 }
	}
	
	// Update colour mapping
	protected void rescale() {
		// Data value for each colour boundary according to the scaling
		values = new double[colours.length+1]; // Need extra upper value
		// This fills colours.length+1 boundaries, so the last one lies past max. With 9 colours,
		// LIN and min 0, max 80, the boundaries are 0,10,…,80, then 90.
		for (int i=0;i<=colours.length;i++) {
			int idx=i;
			if (reversed) {idx=colours.length-1-i;}
			double v=-1;
			if (scaling==Scaling.LIN) {
				// min and max pass through float here, so precision beyond about seven significant
				// digits is lost in the boundaries.
				v=PApplet.map(idx,0,colours.length-1,(float) min, (float) max);
			} else if (scaling==Scaling.LOG) {
				// The /9 cancels out. Boundary k sits at fraction (e^k-1)/(e^8-1) of the range for
				// nine colours. With 0..100, boundary 4 is about 1.8 and boundary 7 about 36.7, so
				// most boundaries crowd near min.
				v=PApplet.map((float)(Math.exp(idx)-1.0f)/9.0f,0,(float)(Math.exp(colours.length-1)-1.0f)/9.0f,(float) min, (float) max);
			} else if (scaling==Scaling.SQ) {
				// Boundary k sits at sqrt(k)/sqrt(n-1). With nine colours, boundary 2 is already
				// at the midpoint.
				v=PApplet.map((float) Math.sqrt(idx),0,(float) Math.sqrt(colours.length-1),(float) min, (float) max);
			} else if (scaling==Scaling.SQRT) {
					// Boundary k sits at k²/(n-1)². With nine colours, boundary 4 is at a quarter
					// of the range.
					v=PApplet.map((float) Math.pow(idx,2.0d),0,(float) Math.pow(colours.length-1,2.0d),(float) min, (float) max);
			} else if (scaling==Scaling.EXP) {
				v=PApplet.map(
						(float) (100.0f*Math.log(idx+1))/2.0f,
				0,(float)(100.0f*Math.log(colours.length))/2.0f,(float) min, (float) max);
		}  else if (scaling==Scaling.CUB) {
			// Boundary k sits at cbrt(k)/cbrt(n-1). With nine colours, boundary 1 is at the
			// midpoint.
			v=PApplet.map((float) Math.cbrt(idx),0,(float) Math.cbrt(colours.length-1),(float) min, (float) max);
		}
			
			if (reversed) {
				// Mirrors the boundary within [min,max]: v becomes min+max-v.
				v=PApplet.map((float)v,(float)min,(float)max,(float)max,(float)min);
			}
			values[i]=v;
		}
	}
	
	@Override
	public void setScaling(Scaling scaling) {
		 this.scaling=scaling;
		 // Scaling may change without a range change, so the boundaries are rebuilt here.
		 rescale();
	}
	
	// Contains all available colour schemes
	private static Color[] getColourScheme(ColourSchemeSeq scheme) {
		// Each call builds new arrays, so palettes never share a scheme array.
		Color[] cs=null;
		if(scheme==ColourSchemeSeq.BREWER_ORANGES_9) {	
			cs = new Color[9]; 
			cs[0] = new Color(255, 245, 235); 
			cs[1] = new Color(254, 230, 206); 
			cs[2] = new Color(253, 208, 162);  
			cs[3] = new Color(253, 174, 107);
			cs[4] = new Color(253, 141, 60); 
			cs[5] = new Color(241, 105, 19); 
			cs[6] = new Color(217, 72, 1); 
			cs[7] = new Color(166, 54, 3); 
			cs[8] = new Color(127, 39, 4); 
		} else if(scheme==ColourSchemeSeq.BREWER_PURPLES_9) {	
			cs = new Color[9]; 
			cs[0] = new Color(252, 251, 253); 
			cs[1] = new Color(239, 237, 245); 
			cs[2] = new Color(218, 218, 235);  
			cs[3] = new Color(188, 189, 220);
			cs[4] = new Color(158, 154, 200); 
			cs[5] = new Color(128, 125, 186); 
			cs[6] = new Color(106, 81, 163); 
			cs[7] = new Color(84, 39, 143); 
			cs[8] = new Color(63, 0, 125); 
		} else if(scheme==ColourSchemeSeq.BREWER_OR_RD_9) {	
			cs = new Color[9]; 
			cs[0] = new Color(255, 247, 236); 
			cs[1] = new Color(254, 232, 200); 
			cs[2] = new Color(253, 212, 158);  
			cs[3] = new Color(253, 187, 132);
			cs[4] = new Color(252, 141, 89); 
			cs[5] = new Color(239, 101, 72); 
			cs[6] = new Color(215, 48, 31); 
			cs[7] = new Color(179, 0, 0); 
			cs[8] = new Color(127, 0, 0); 
		} else if(scheme==ColourSchemeSeq.BREWER_YL_GN_9) {			
			cs = new Color[9]; 
			cs[0] = new Color(255, 255, 229); 
			cs[1] = new Color(247, 252, 185); 
			cs[2] = new Color(217, 240, 163);  
			cs[3] = new Color(173, 221, 142);
			cs[4] = new Color(120, 198, 121); 
			cs[5] = new Color(65, 171, 93); 
			cs[6] = new Color(35, 132, 67); 
			cs[7] = new Color(0, 104, 55); 
			cs[8] = new Color(0, 69, 41); 
	  } else if(scheme==ColourSchemeSeq.BREWER_YL_GN_BU_9) {			
			cs = new Color[9]; 
			cs[0] = new Color(255, 255, 217); 
			cs[1] = new Color(237, 248, 177); 
			cs[2] = new Color(199, 233, 180);  
			cs[3] = new Color(127, 205, 187);
			cs[4] = new Color(65, 182, 196); 
			cs[5] = new Color(29, 145, 192); 
			cs[6] = new Color(34, 94, 168); 
			cs[7] = new Color(37, 52, 148); 
			cs[8] = new Color(8, 29, 88); 
		} else if(scheme==ColourSchemeSeq.BREWER_GN_BU_9) {			
		cs = new Color[9]; 
			cs[0] = new Color(247, 252, 240); 
			cs[1] = new Color(224, 243, 219); 
			cs[2] = new Color(204, 235, 197);  
			cs[3] = new Color(168, 221, 181);
			cs[4] = new Color(123, 204, 196); 
			cs[5] = new Color(78, 179, 211); 
			cs[6] = new Color(43, 140, 190); 
			cs[7] = new Color(8, 104, 172); 
			cs[8] = new Color(8, 64, 129); 
		} else if(scheme==ColourSchemeSeq.BREWER_REDS_9) {			
			cs = new Color[9]; 
			cs[0] = new Color(255, 245, 240); 
			cs[1] = new Color(254, 224, 210); 
			cs[2] = new Color(252, 187, 161);  
			cs[3] = new Color(252, 146, 114);
			cs[4] = new Color(251, 106, 74); 
			cs[5] = new Color(239, 59, 44); 
			cs[6] = new Color(203, 24, 29); 
			cs[7] = new Color(165, 15, 21); 
			cs[8] = new Color(103, 0, 13); 
		} else if(scheme==ColourSchemeSeq.BREWER_GREENS_9) {			
			cs = new Color[9]; 
			cs[0] = new Color(247, 252, 245); 
			cs[1] = new Color(229, 245, 224); 
			cs[2] = new Color(199, 233, 192);  
			cs[3] = new Color(161, 217, 155);
			cs[4] = new Color(116, 196, 118); 
			cs[5] = new Color(65, 171, 93); 
			cs[6] = new Color(35, 139, 69); 
			cs[7] = new Color(0, 109, 44); 
			cs[8] = new Color(0, 68, 27); 
		} else if(scheme==ColourSchemeSeq.BREWER_YL_OR_BR_9) {			
			cs = new Color[9]; 
			cs[0] = new Color(255, 255, 229); 
			cs[1] = new Color(255, 247, 188); 
			cs[2] = new Color(254, 227, 145);  
			cs[3] = new Color(254, 196, 79);
			cs[4] = new Color(254, 153, 41); 
			cs[5] = new Color(236, 112, 20); 
			cs[6] = new Color(204, 76, 2); 
			cs[7] = new Color(153, 52, 4); 
			cs[8] = new Color(102, 37, 6); 
		} else if(scheme==ColourSchemeSeq.BREWER_RD_PU_9) {			
			cs = new Color[9]; 
			cs[0] = new Color(255, 247, 243); 
			cs[1] = new Color(253, 224, 221); 
			cs[2] = new Color(252, 197, 192);  
			cs[3] = new Color(250, 159, 181);
			cs[4] = new Color(247, 104, 161); 
			cs[5] = new Color(221, 52, 151); 
			cs[6] = new Color(174, 1, 126); 
			cs[7] = new Color(122, 1, 119); 
			cs[8] = new Color(73, 0, 106); 
		} else if(scheme==ColourSchemeSeq.BREWER_BU_GN_9) {			
			cs = new Color[9]; 
			cs[0] = new Color(247, 252, 253); 
			cs[1] = new Color(229, 245, 249); 
			cs[2] = new Color(204, 236, 230);  
			cs[3] = new Color(153, 216, 201);
			cs[4] = new Color(102, 194, 164); 
			cs[5] = new Color(65, 174, 118); 
			cs[6] = new Color(35, 139, 69); 
			cs[7] = new Color(0, 109, 44); 
			cs[8] = new Color(0, 68, 27); 
		} else if(scheme==ColourSchemeSeq.BREWER_BU_PU_9) {			
			cs = new Color[9]; 
			cs[0] = new Color(247, 252, 253); 
			cs[1] = new Color(224, 236, 244); 
			cs[2] = new Color(191, 211, 230);  
			cs[3] = new Color(158, 188, 218);
			cs[4] = new Color(140, 150, 198); 
			cs[5] = new Color(140, 107, 177); 
			cs[6] = new Color(136, 65, 157); 
			cs[7] = new Color(129, 15, 124); 
			cs[8] = new Color(77, 0, 75); 
		} else if(scheme==ColourSchemeSeq.BREWER_PU_BU_GN_9) {			
			cs = new Color[9]; 
			cs[0] = new Color(255, 247, 251); 
			cs[1] = new Color(236, 226, 240); 
			cs[2] = new Color(208, 209, 230);  
			cs[3] = new Color(166, 189, 219);
			cs[4] = new Color(103, 169, 207); 
			cs[5] = new Color(54, 144, 192); 
			cs[6] = new Color(2, 129, 138); 
			cs[7] = new Color(1, 108, 89); 
			cs[8] = new Color(1, 70, 54); 
		} else if(scheme==ColourSchemeSeq.BREWER_PU_BU_9) {			
			cs = new Color[9]; 
			cs[0] = new Color(255, 247, 251); 
			cs[1] = new Color(236, 231, 242); 
			cs[2] = new Color(208, 209, 230);  
			cs[3] = new Color(166, 189, 219);
			cs[4] = new Color(116, 169, 207); 
			cs[5] = new Color(54, 144, 192); 
			cs[6] = new Color(5, 112, 176); 
			cs[7] = new Color(4, 90, 141); 
			cs[8] = new Color(2, 56, 88); 
		} else if(scheme==ColourSchemeSeq.BREWER_PU_RD_9) {			
			cs = new Color[9]; 
			cs[0] = new Color(247, 244, 249); 
			cs[1] = new Color(231, 225, 239); 
			cs[2] = new Color(212, 185, 218);  
			cs[3] = new Color(201, 148, 199);
			cs[4] = new Color(223, 101, 176); 
			cs[5] = new Color(231, 41, 138); 
			cs[6] = new Color(206, 18, 86); 
			cs[7] = new Color(152, 0, 67); 
			cs[8] = new Color(103, 0, 31); 
		} else if(scheme==ColourSchemeSeq.BREWER_YL_OR_RD_9) {			
			cs = new Color[9]; 
			cs[0] = new Color(255, 255, 204); 
			cs[1] = new Color(255, 237, 160); 
			cs[2] = new Color(254, 217, 118);  
			cs[3] = new Color(254, 178, 76);
			cs[4] = new Color(253, 141, 60); 
			cs[5] = new Color(252, 78, 42); 
			cs[6] = new Color(227, 26, 28); 
			cs[7] = new Color(189, 0, 38); 
			cs[8] = new Color(128, 0, 38); 
		} else if(scheme==ColourSchemeSeq.BREWER_BLUES_9) {			
			cs = new Color[9]; 
			cs[0] = new Color(247, 251, 255); 
			cs[1] = new Color(222, 235, 247); 
			cs[2] = new Color(198, 219, 239);  
			cs[3] = new Color(158, 202, 225);
			cs[4] = new Color(107, 174, 214); 
			cs[5] = new Color(66, 146, 198); 
			cs[6] = new Color(33, 113, 181); 
			cs[7] = new Color(8, 81, 156); 
			cs[8] = new Color(8, 48, 107); 
		} else if(scheme==ColourSchemeSeq.BREWER_GREYS_9) {			
			cs = new Color[9]; 
			cs[0] = new Color(255, 255, 255); 
			cs[1] = new Color(240, 240, 240); 
			cs[2] = new Color(217, 217, 217);  
			cs[3] = new Color(189, 189, 189);
			cs[4] = new Color(150, 150, 150); 
			cs[5] = new Color(115, 115, 115); 
			cs[6] = new Color(82, 82, 82); 
			cs[7] = new Color(37, 37, 37); 
			cs[8] = new Color(0, 0, 0); 
		} 
		// Every ColourSchemeSeq constant has a branch, so null comes back only for a null scheme.
		// A new constant needs a branch here. Otherwise the constructor fails in rescale() on
		// colours.length.
		if (cs==null)  {System.err.println("No colour scheme exists");}
		return cs;
	}

	/**
	 *  List of sequential colour schemes, each nine colours of a ColorBrewer sequential palette
	 */
	public enum ColourSchemeSeq implements ColourScheme {
		  BREWER_ORANGES_9, BREWER_PURPLES_9, 
		  BREWER_OR_RD_9,
		  BREWER_YL_GN_9,
		  BREWER_GN_BU_9,
			BREWER_REDS_9,
		  BREWER_GREENS_9,
			BREWER_YL_OR_BR_9,
			BREWER_RD_PU_9,
			BREWER_BU_GN_9,
			BREWER_BU_PU_9,
			BREWER_YL_GN_BU_9,
			BREWER_PU_BU_GN_9,
			BREWER_PU_BU_9,
			BREWER_PU_RD_9,
			BREWER_YL_OR_RD_9,
			BREWER_BLUES_9,
			BREWER_GREYS_9
		
		;
	}

	

}
