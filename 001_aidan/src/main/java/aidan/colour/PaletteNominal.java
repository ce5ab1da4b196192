/*
 * Colours categorical values by looking up their string form in a ColourSchemeNominalWithMapping.
 * That map is filled either one value at a time or by pairing a list of values, in order, with the
 * colours of a fixed ordinal scheme. Any value left unmapped, including null, gets the mapping's
 * grey fallback. The mapping is shared state: the constructor that takes one stores the caller's
 * instance, so later changes made through either side are seen by both.
 */
package aidan.colour;

import java.awt.Color;

public class PaletteNominal extends Palette {

	/**
	 * The second and third constructors replace this initial map; the first fills it through
	 * setColourScheme.
	 */
	protected ColourSchemeNominalWithMapping colours = new ColourSchemeNominalWithMapping();
	
	/**
	 * values[i] gets the scheme's i-th colour, and any values beyond the scheme's length stay
	 * unmapped and fall back to grey.
	 */
	public PaletteNominal(ColourSchemeOrdinal scheme, String[] values) {
		this.setColourScheme(scheme, values);
	}
	
	/**
	 * Stores the given object itself, so this palette and the caller share one map.
	 */
	public PaletteNominal(ColourSchemeNominalWithMapping colourSchemeNominalWithMapping){
		this.colours = colourSchemeNominalWithMapping; 
	}

	public PaletteNominal(){
		this.colours = new ColourSchemeNominalWithMapping(); 
	}

	/**
	 * Can be used after setColourScheme to add or override single values; adding an existing value
	 * replaces its colour.
	 */
	public void addColourMapping(String value, Color colour){
		colours.addColourMapping(value, colour);
	}
	
	/**
	 * Clears earlier mappings first, so only the new pairs remain. For example, BREWER_SET1_3 with
	 * values a, b, c, d maps a, b and c and leaves d on grey. A value listed twice keeps the
	 * colour of its last position. scheme and values must be non-null, or the loop throws a
	 * NullPointerException.
	 */
	public void setColourScheme(ColourSchemeOrdinal scheme, String[] values){
		colours.clearMappings();
		Color[] cs = getColourScheme(scheme);
		//remember the color scheme may have a different number of colours to the given values
		//so we'll just loop over whichever of the two is shorter
		for(int i = 0; i < Math.min(cs.length, values.length); i++){
			colours.addColourMapping(values[i],cs[i]);
		}
	}
	
	/**
	 * Keys on toString, so the Integer 1 and the String "1" share a colour. A null value looks up
	 * the null key, which has a colour only if addColourMapping was called with null.
	 */
	public Color getColour(Object value) {
		String valueAsString = null;
		if(value != null){ valueAsString = value.toString(); }
		return colours.getColor(valueAsString);
	}
	
	/**
	 * Gives no array; per-value colours are reached through getValues and getColour.
	 */
	public Color[] getColours(){
		return null;
	}
	
	/**
	 * Counts mapped values, not scheme colours; BREWER_SET1_9 paired with two values gives 2.
	 */
	public int getNumColours(){
		return colours.getNumColours();
	}
	
	public String[] getValues(){
		return this.colours.getValues();
	}

	/**
	 * The number ending each constant is the length of the array getColourScheme returns for it.
	 * The SET1 arrays share their leading colours, and each longer one adds one more at the end.
	 */
	public enum ColourSchemeOrdinal implements ColourScheme {
		BREWER_SET1_3,
		BREWER_SET1_4,
		BREWER_SET1_5,
		BREWER_SET1_6,
		BREWER_SET1_7,
		BREWER_SET1_8,
		BREWER_SET1_9,
		BREWER_SET2_8,
		BREWER_SET3_12,
		BREWER_PASTEL1_9,
		BREWER_PASTEL2_8,
		BREWER_DARK2_8,
		BREWER_PAIRED_12,
		BREWER_ACCENT_8;
	}
	
	/**
	 * Uses separate if blocks, but the constants are distinct, so at most one branch matches. A
	 * null or unmatched scheme returns null without a message. It is protected static so that
	 * PaletteDiverging can also use these arrays.
	 */
	protected static Color[] getColourScheme(ColourSchemeOrdinal scheme){
		Color[] cs = null;
		if(scheme == ColourSchemeOrdinal.BREWER_SET1_3){
			cs = new Color[3];
			cs[0] = new Color(228,26,28);
			cs[1] = new Color(55,126,184);
			cs[2] = new Color(77,175,74);
		}
		if(scheme == ColourSchemeOrdinal.BREWER_SET1_4){
			cs = new Color[4];
			cs[0] = new Color(228,26,28);
			cs[1] = new Color(55,126,184);
			cs[2] = new Color(77,175,74);
			cs[3] = new Color(152,78,163);			
		}
		if(scheme == ColourSchemeOrdinal.BREWER_SET1_5){
			cs = new Color[5];
			cs[0] = new Color(228,26,28);
			cs[1] = new Color(55,126,184);
			cs[2] = new Color(77,175,74);
			cs[3] = new Color(152,78,163);
			cs[4] = new Color(255,127,0);
		}
		if(scheme == ColourSchemeOrdinal.BREWER_SET1_6){
			cs = new Color[6];
			cs[0] = new Color(228,26,28);
			cs[1] = new Color(55,126,184);
			cs[2] = new Color(77,175,74);
			cs[3] = new Color(152,78,163);
			cs[4] = new Color(255,127,0);
			cs[5] = new Color(255,255,51);
		}
		if(scheme == ColourSchemeOrdinal.BREWER_SET1_7){
			cs = new Color[7];
			cs[0] = new Color(228,26,28);
			cs[1] = new Color(55,126,184);
			cs[2] = new Color(77,175,74);
			cs[3] = new Color(152,78,163);
			cs[4] = new Color(255,127,0);
			cs[5] = new Color(255,255,51);
			cs[6] = new Color(166,86,40);
		}
		if(scheme == ColourSchemeOrdinal.BREWER_SET1_8){
			cs = new Color[8];
			cs[0] = new Color(228,26,28);
			cs[1] = new Color(55,126,184);
			cs[2] = new Color(77,175,74);
			cs[3] = new Color(152,78,163);
			cs[4] = new Color(255,127,0);
			cs[5] = new Color(255,255,51);
			cs[6] = new Color(166,86,40);
			cs[7] = new Color(247,129,191);
		}
		if(scheme == ColourSchemeOrdinal.BREWER_SET1_9){
			cs = new Color[9];
			cs[0] = new Color(228,26,28);
			cs[1] = new Color(55,126,184);
			cs[2] = new Color(77,175,74);
			cs[3] = new Color(152,78,163);
			cs[4] = new Color(255,127,0);
			cs[5] = new Color(255,255,51);
			cs[6] = new Color(166,86,40);
			cs[7] = new Color(247,129,191);
			cs[8] = new Color(153,153,153);
		}
		if(scheme == ColourSchemeOrdinal.BREWER_SET2_8){
			cs = new Color[8];
			cs[0] = new Color(102,194,165);
			cs[1] = new Color(252,141,98);
			cs[2] = new Color(141,160,203);
			cs[3] = new Color(231,138,195);
			cs[4] = new Color(166,216,84);
			cs[5] = new Color(255,217,47);
			cs[6] = new Color(229,196,148);
			cs[7] = new Color(179,179,179);
		}
		if(scheme == ColourSchemeOrdinal.BREWER_SET3_12){
			cs = new Color[12];
			cs[0] = new Color(141,211,199);
			cs[1] = new Color(255,255,179);
			cs[2] = new Color(190,186,218);
			cs[3] = new Color(251,128,114);
			cs[4] = new Color(128,177,211);
			cs[5] = new Color(253,180,98);
			cs[6] = new Color(179,222,105);
			cs[7] = new Color(252,205,229);
			cs[8] = new Color(217,217,217);
			cs[9] = new Color(188,128,189);
			cs[10] = new Color(204,235,197);
			cs[11] = new Color(255,237,111);
		}
		if(scheme == ColourSchemeOrdinal.BREWER_PASTEL1_9){
			cs = new Color[9];
			cs[0] = new Color(251,180,174);
			cs[1] = new Color(179,205,227);
			cs[2] = new Color(204,235,197);
			cs[3] = new Color(222,203,228);
			cs[4] = new Color(254,217,166);
			cs[5] = new Color(255,255,204);
			cs[6] = new Color(229,216,189);
			cs[7] = new Color(253,218,236);
			cs[8] = new Color(242,242,242);
		}
		if(scheme == ColourSchemeOrdinal.BREWER_PASTEL2_8){
			cs = new Color[8];
			cs[0] = new Color(179,226,205);
			cs[1] = new Color(253,205,172);
			cs[2] = new Color(203,213,232);
			cs[3] = new Color(244,202,228);
			cs[4] = new Color(230,245,201);
			cs[5] = new Color(255,242,174);
			cs[6] = new Color(241,226,204);
			cs[7] = new Color(204,204,204);
		}
		if(scheme == ColourSchemeOrdinal.BREWER_DARK2_8){
			cs = new Color[8];
			cs[0] = new Color(27,158,119);
			cs[1] = new Color(217,95,2);
			cs[2] = new Color(117,112,179);
			cs[3] = new Color(231,41,138);
			cs[4] = new Color(102,166,30);
			cs[5] = new Color(230,171,2);
			cs[6] = new Color(166,118,29);
			cs[7] = new Color(102,102,102);
		}
		if(scheme == ColourSchemeOrdinal.BREWER_PAIRED_12){
			cs = new Color[12];
			cs[0] = new Color(166,206,227);
			cs[1] = new Color(31,120,180);
			cs[2] = new Color(178,223,138);
			cs[3] = new Color(51,160,44);
			cs[4] = new Color(251,154,153);
			cs[5] = new Color(227,26,28);
			cs[6] = new Color(253,191,111);
			cs[7] = new Color(255,127,0);
			cs[8] = new Color(202,178,214);
			cs[9] = new Color(106,61,154);
			cs[10] = new Color(255,255,153);
			cs[11] = new Color(177,89,40);
		}
		if(scheme == ColourSchemeOrdinal.BREWER_ACCENT_8){
			cs = new Color[8];
			cs[0] = new Color(127,201,127);
			cs[1] = new Color(190,174,212);
			cs[2] = new Color(253,192,134);
			cs[3] = new Color(255,255,153);
			cs[4] = new Color(56,108,176);
			cs[5] = new Color(240,2,127);
			cs[6] = new Color(191,91,23);
			cs[7] = new Color(102,102,102);
		}
				
		// A new array is created on each call, so a caller can keep or change it without affecting
		// later calls.
		return cs;
	}
}
