/*
 * Colours numbers with a diverging scheme by splitting its colour list into two sequential
 * palettes that meet at a point of divergence, which starts at zero. The upper palette covers
 * pointOfDivergence to max, and the lower one covers min to pointOfDivergence and has reverse and
 * rescale called on it. min, max, scaling and colours are inherited state. Each setter that
 * changes them also passes the new bounds or scaling to both halves, and setupPalettes must run
 * again whenever colours is replaced.
 */
package aidan.colour;

import java.awt.Color;

public class PaletteDiverging extends PaletteContinuous {
	
	PaletteSequential positivePalette;
	PaletteSequential negativePalette;
	
	/**
	 * The fields are assigned before setColourScheme because setupPalettes reads min, max and
	 * scaling to build both halves.
	 */
	public PaletteDiverging(ColourSchemeDiv scheme, double min, double max, Scaling scaling){
		this.scaling = scaling;
		this.min = min;
		this.max = max;
		setColourScheme(scheme);
	}
	
	/**
	 * Any ordinal scheme is split the same way; for example, 3 colours give seqLen 2, so the upper
	 * half takes indices 1 to 2 and the lower half takes 0 to 1.
	 */
	public PaletteDiverging(PaletteNominal.ColourSchemeOrdinal scheme, double min, double max, Scaling scaling){
		this.scaling = scaling;
		this.min = min;
		this.max = max;
		setColourScheme(scheme);
	}
	
	/**
	 * Both strings must be exact enum constant names; Enum.valueOf throws IllegalArgumentException
	 * for an unknown name and NullPointerException for null.
	 */
	public PaletteDiverging(String scheme, double min, double max, String scaling){
		this(ColourSchemeDiv.valueOf(scheme),min,max,Scaling.valueOf(scaling));
	}
	
	/**
	 * Returns the stored array itself; the two halves were built from their own copied arrays, so
	 * editing this array does not change how values are coloured.
	 */
	public Color[] getColours(){
		return colours;
	}
	
	/**
	 * Because this starts at 0, values above zero use the upper half by default, and zero and
	 * below use the lower half.
	 */
	float pointOfDivergence = 0; 
	
	/**
	 * Shifts min and max by the distance the point moves, keeping both widths; for example, min
	 * -10, max 10 and point 0 moved to 5 give newMin -5 and newMax 15. The new point is stored
	 * before setMinMax so that the halves split at it.
	 */
	public void setPointOfDivergence(float pointOfDivergence){
		float newMin = (float) (min-(this.pointOfDivergence-pointOfDivergence));
		float newMax = (float) (max-(this.pointOfDivergence-pointOfDivergence));
		this.pointOfDivergence=pointOfDivergence;
		setMinMax(newMin,newMax);
	}
	
	public float getPointOfDivergence(){
		return this.pointOfDivergence;
	}
	
	/**
	 * Replaces colours and builds two new half palettes. The scheme must be non-null, or
	 * getColourScheme returns null and setupPalettes throws a NullPointerException.
	 */
	public void setColourScheme(PaletteNominal.ColourSchemeOrdinal scheme) {
		this.colours = PaletteNominal.getColourScheme(scheme);
		setupPalettes();
	}
	
	/**
	 * Same as the ordinal overload, using the 11-colour diverging arrays.
	 */
	public void setColourScheme(ColourSchemeDiv scheme){
		this.colours = getColourScheme(scheme);
		setupPalettes();
	}
	
	/**
	 * Rebuilds both halves from the current colours, min, max, scaling and pointOfDivergence, so
	 * it must run after those fields are set.
	 */
	private void setupPalettes(){
		// With 11 colours seqLen is 6. The positive half takes indices 5 to 10 and the negative
		// half takes 0 to 5, so both halves share the middle colour at index 5. With an even
		// number, such as 4, the halves take 1 to 3 and 0 to 2.
		int seqLen = (colours.length/2)+1;
		Color[] cs = new Color[seqLen];
		for(int i = 0; i < seqLen; i++){
			cs[i] = colours[colours.length-seqLen + i];
		}
		
		// The upper half keeps the scheme's order, so its first colour is the shared middle one at
		// the divergence point.
		positivePalette = new PaletteSequential(cs,pointOfDivergence,max,scaling);
		//negative palette needs to be copied over and reversed
		cs = new Color[seqLen];
		for(int i = 0; i < seqLen; i++){
			cs[i] = colours[i];
		}
		// The lower half takes the first seqLen colours, whose last is the shared middle colour,
		// spread over min up to the divergence point.
		negativePalette = new PaletteSequential(cs,min,pointOfDivergence,scaling);
		negativePalette.reverse();
		negativePalette.rescale();
	}

	/**
	 * Each half maps values with its own scaling, so the new value is forwarded to both.
	 */
	@Override
	public void setScaling(Scaling scaling){
		this.scaling = scaling;
		positivePalette.setScaling(scaling);
		negativePalette.setScaling(scaling);
	}
	
	/**
	 * The halves split at the current point, so the two sides can differ in width; for example,
	 * min -4, max 8 and point 0 give a lower half of -4..0 and an upper half of 0..8.
	 */
	@Override
	public void setMinMax(double min, double max){
		super.setMinMax(min, max);
		positivePalette.setMinMax(pointOfDivergence, max);
		negativePalette.setMinMax(min, pointOfDivergence);
	}

	/**
	 * Mirrors the range about the point; for example, point 0 and min -5 give dist 5 and a new max
	 * of 5. Values pass through float, so very large or very precise doubles lose precision.
	 */
	@Override
	public void setMin(double min){
		float dist = (float) Math.abs(pointOfDivergence-min);
		float newMax = pointOfDivergence + dist;
		super.setMinMax(min, newMax);
		positivePalette.setMinMax(pointOfDivergence, newMax);
		negativePalette.setMinMax(min, pointOfDivergence);
	}
	
	/**
	 * Mirrors the range the other way; for example, point 0 and max 8 give dist 8 and a new min of
	 * -8.
	 */
	@Override
	public void setMax(double max){
		float dist = (float) Math.abs(max-pointOfDivergence);
		float newMin = pointOfDivergence-dist;
		super.setMinMax(newMin, max);
		positivePalette.setMinMax(pointOfDivergence, max);
		negativePalette.setMinMax(min, pointOfDivergence);
	}
	
	/**
	 * Every constant has an 11-colour branch in getColourScheme, with the shared middle colour at
	 * index 5.
	 */
	public enum ColourSchemeDiv implements ColourScheme {
		BREWER_RD_BU_11,
		BREWER_PU_OR_11,
		BREWER_RD_YL_GN_11,
		BREWER_BR_B_G_11,
		BREWER_P_R_GN_11,
		BREWER_PI_Y_G_11,
		BREWER_RD_GY_11,
		BREWER_RD_YL_BU_11,
		BREWER_SPECTRAL_11;
	}
	
	/**
	 * Builds a new array on each call. Every constant has a branch, so only a null scheme falls
	 * through, which prints a message and returns null.
	 */
	private static Color[] getColourScheme(ColourSchemeDiv scheme){
		Color[] cs = null;
		
		if(scheme == ColourSchemeDiv.BREWER_RD_BU_11){
			cs = new Color[11];
			cs[0] = new Color(103,0,31);
			cs[1] = new Color(178,24,43);
			cs[2] = new Color(214,96,77);
			cs[3] = new Color(244,165,130);
			cs[4] = new Color(253,219,199);
			cs[5] = new Color(247,247,247);
			cs[6] = new Color(209,229,240);
			cs[7] = new Color(146,197,222);
			cs[8] = new Color(67,147,195);
			cs[9] = new Color(33,102,172);
			cs[10] = new Color(5,48,97);
		} else if(scheme == ColourSchemeDiv.BREWER_PU_OR_11){
			cs = new Color[11];
			cs[0] = new Color(127,59,8);
			cs[1] = new Color(179,88,6);
			cs[2] = new Color(224,130,20);
			cs[3] = new Color(253,184,99);
			cs[4] = new Color(254,224,182);
			cs[5] = new Color(247,247,247);
			cs[6] = new Color(216,218,235);
			cs[7] = new Color(178,171,210);
			cs[8] = new Color(128,115,172);
			cs[9] = new Color(84,39,136);
			cs[10] = new Color(45,0,75);
		} else if(scheme == ColourSchemeDiv.BREWER_RD_YL_GN_11){
			cs = new Color[11];
			cs[0] = new Color(165,0,38);
			cs[1] = new Color(215,48,39);
			cs[2] = new Color(244,109,67);
			cs[3] = new Color(253,174,97);
			cs[4] = new Color(254,224,139);
			cs[5] = new Color(255,255,191);
			cs[6] = new Color(217,239,139);
			cs[7] = new Color(166,217,106);
			cs[8] = new Color(102,189,99);
			cs[9] = new Color(26,152,80);
			cs[10] = new Color(0,104,55);
		} else if(scheme == ColourSchemeDiv.BREWER_BR_B_G_11){
			cs = new Color[11];
			cs[0] = new Color(84,48,5);
			cs[1] = new Color(140,81,10);
			cs[2] = new Color(191,129,45);
			cs[3] = new Color(223,194,125);
			cs[4] = new Color(246,232,195);
			cs[5] = new Color(245,245,245);
			cs[6] = new Color(199,234,229);
			cs[7] = new Color(128,205,193);
			cs[8] = new Color(53,151,143);
			cs[9] = new Color(1,102,94);
			cs[10] = new Color(0,60,48);
		} else if(scheme == ColourSchemeDiv.BREWER_P_R_GN_11){
			cs = new Color[11];
			cs[0] = new Color(64,0,75);
			cs[1] = new Color(118,42,131);
			cs[2] = new Color(153,112,171);
			cs[3] = new Color(194,165,207);
			cs[4] = new Color(231,212,232);
			cs[5] = new Color(247,247,247);
			cs[6] = new Color(217,240,211);
			cs[7] = new Color(166,219,160);
			cs[8] = new Color(90,174,97);
			cs[9] = new Color(27,120,55);
			cs[10] = new Color(0,68,27);
		} else if(scheme == ColourSchemeDiv.BREWER_PI_Y_G_11){
			cs = new Color[11];
			cs[0] = new Color(142,1,82);
			cs[1] = new Color(197,27,125);
			cs[2] = new Color(222,119,174);
			cs[3] = new Color(241,182,218);
			cs[4] = new Color(253,224,239);
			cs[5] = new Color(247,247,247);
			cs[6] = new Color(230,245,208);
			cs[7] = new Color(184,225,134);
			cs[8] = new Color(127,188,65);
			cs[9] = new Color(77,146,33);
			cs[10] = new Color(39,100,25);
		} else if(scheme == ColourSchemeDiv.BREWER_RD_GY_11){
			cs = new Color[11];
			cs[0] = new Color(103,0,31);
			cs[1] = new Color(178,24,43);
			cs[2] = new Color(214,96,77);
			cs[3] = new Color(244,165,130);
			cs[4] = new Color(253,219,199);
			cs[5] = new Color(255,255,255);
			cs[6] = new Color(224,224,224);
			cs[7] = new Color(186,186,186);
			cs[8] = new Color(135,135,135);
			cs[9] = new Color(77,77,77);
			cs[10] = new Color(26,26,26);
		} else if(scheme == ColourSchemeDiv.BREWER_RD_YL_BU_11){
			cs = new Color[11];
			cs[0] = new Color(165,0,38);
			cs[1] = new Color(215,48,39);
			cs[2] = new Color(244,109,67);
			cs[3] = new Color(253,174,97);
			cs[4] = new Color(254,224,144);
			cs[5] = new Color(255,255,191);
			cs[6] = new Color(224,243,248);
			cs[7] = new Color(171,217,233);
			cs[8] = new Color(116,173,209);
			cs[9] = new Color(69,117,180);
			cs[10] = new Color(49,54,149);
		} else if(scheme == ColourSchemeDiv.BREWER_SPECTRAL_11){
			cs = new Color[11];
			cs[0] = new Color(158,1,66);
			cs[1] = new Color(213,62,79);
			cs[2] = new Color(244,109,67);
			cs[3] = new Color(253,174,97);
			cs[4] = new Color(254,224,139);
			cs[5] = new Color(255,255,191);
			cs[6] = new Color(230,245,152);
			cs[7] = new Color(171,221,164);
			cs[8] = new Color(102,194,165);
			cs[9] = new Color(50,136,189);
			cs[10] = new Color(94,79,162);
		}
		
		if(cs == null){
			System.out.println("No colour scheme exists");
		}
		
		return cs;
	}
	
	/**
	 * Numbers strictly above the point use the upper half, and a value equal to it uses the lower
	 * half; with point 0, 0.0 is lower and 0.1 is upper. NaN fails the comparison and so goes to
	 * the lower half. Anything that is not a Number gives null.
	 */
	public Color getColour(Object value){
		
		if(value instanceof Number){
			double v = ((Number)value).doubleValue();
			if(v > pointOfDivergence){
				return positivePalette.getColour(v);
			} else {
				return negativePalette.getColour(v);
			}
		} else {
			return null;
		}
	}
	
}
