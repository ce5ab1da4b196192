package aidan.processing.shapes;

import java.awt.geom.Rectangle2D;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PFont;

/**
 * Class to help draw labels to the display.
 * 
 */
public class PALabeller {

    public enum LabelDisplayType {
        ZOOM_DEPENDENT, FULL_COLOUR, FADED_COLOUR, DONT_FADE_HIZ
    };

	/**
	 * The colour of the text used in the labels
	 */
	private int textColourFull = PAShape.applet.color(80, 80, 80, 255);

	/**
	 * The colour of the text used in the labels
	 */
	private int textColourFaded = PAShape.applet.color(80, 80, 80, 50);

	/**
	 * See getColourFromZoomLevel() for details. Below this zoom level, the
	 * label will be displayed in the faded colour.
	 */
	private float zoomLevelFadedLoZ = -99999;

	/**
	 * See getColourFromZoomLevel() for details
	 */
	private float zoomLevelFullLoZ = -99999;

	/**
	 * See getColourFromZoomLevel() for details. Above this zoom level, the
	 * label will be displayed in the faded colour.
	 */
	private float zoomLevelFadedHiZ = 99999;

	/**
	 * See getColourFromZoomLevel() for details
	 */
	private float zoomLevelFullHiZ = 99999;
	
	/**
	 * The width which the label can fill at maximum in in the shape's bounding
	 * box, from 0.0 to 1.0. Default is 0.8
	 */
	private float widthFracBB = 0.8f;
	
	private float heightFracBB = 0.8f;

    /**
     * The max size we'd like the label to be drawn at. Set to -1 to have no height constraint. Note that if polygon heights are specificed in meters, there
     * really is no height constraint to the labels.
     */
    private float heightMaxPix = -1.0f;

	/**
	 * The maximum we'd like the label to be drawn at. Set to -1 to have no max
	 * width constraint
	 */
	private float widthMaxPix = -1;

	/**
	 * The minium width at which we want the label to be drawn on the display.
	 * Default is 0
	 */
	private float widthMinPix = 0;

	/**
	 * Whether vertical orientation of labels is allowed
	 */
	private boolean allowVertical = false;

	/**
	 * The font to use for the labels
	 */
	private PFont font;

	/**
	 * The width of the border on the shape in pixels. Default is 0, so use
	 * setShapeBorderWidth() to change.
	 */
	private float shapeBorderWidth = 0;

	boolean showText = true;
	
	boolean useCaps = false;

	public boolean getShowText() {
		return showText;
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
	}

	private int curColour;
	
	private float curZoomLevel = -9999999;

	private LabelDisplayType curLabelDisplayType;

	public PALabeller(PFont f) {
		this.font = f;
	}

	public void setWidthFracBB(float widthFrac) {
		this.widthFracBB = widthFrac;
	}
	
	 /**
     * The height which the label can fill at maximum in the shape's bounding
     * box, from 0.0 to 1.0. Default is 0.8
     * @param val
     */
    public void setHeightFracBB(float val) {
        this.heightFracBB = val;
    }

	/**
	 * The maximum width we'd like the label to be drawn at. Set to -1 to have
	 * no max width constraint
	 */
	public void setWidthMaxPix(float widthMaxPix) {
		this.widthMaxPix = widthMaxPix;
	}

	/**
     * The max height we'd like the label to be drawn at. Set to -1 to have no height constraint. Note that if polygon heights are specificed in meters,
     * there really is no height constraint to the labels.
     * @param val
     */
    public void setHeightMaxPix(float val) {
        this.heightMaxPix = val;
    }
	
	/**
	 * The minium width at which we want the label to be drawn on the display.
	 * 
	 * @param widthMinPix
	 */
	public void setWidthMinPix(float widthMinPix) {
		this.widthMinPix = widthMinPix;
	}

	/**
	 * Whether the label is allowed to be drawn vertically in a polygon if the
	 * polygon looks like its taller than it is wide. Default is false.
	 **/
	public void setAllowVertical(boolean allowVertical) {
		this.allowVertical = allowVertical;
	}

	public void drawLabel(String text, PAShape poly, float zoomLevel, LabelDisplayType labelDisplayType) {
		drawLabel(text, poly, zoomLevel, shapeBorderWidth, labelDisplayType);
	}
	
	public void setUseCaps(boolean useCaps) {
	    this.useCaps = useCaps;
	}

	public void drawLabel(String text, PAShape poly, float zoomLevel, float shapeBorderWidth, LabelDisplayType labelDisplayType) {

		int colour = getColourFromZoomLevel(zoomLevel, labelDisplayType);

		if (useCaps) {
		    // Upper-casing comes before measuring, so widths are those of the capitalised text.
		    text = text.toUpperCase();
		}
		
		// A fully transparent label returns before measuring and also skips the border.
		if (PAShape.applet.alpha(colour) == 0) {
			return;
		}

		Rectangle2D shapeBb = poly.getShape().getBounds2D();

		// if its too small...
		if (shapeBb.getWidth() < widthMinPix && shapeBb.getHeight() < widthMinPix) {

			// .. dont draw
			return;
		}

		if (shapeBorderWidth > 0) {
			// The border uses the label colour, so it fades with the text.
			poly.draw(shapeBorderWidth, PAShape.applet.color(0, 0, 0, 0), colour);
		}

		if (showText) {

			PAShape.applet.fill(colour);

			// scale ratios
			float display_scale_x = (float) (1000.0 / (PAShape.applet.screenX(1000f, 1000f) - PAShape.applet.screenX(0f, 0f)));
			float display_scale_y = (float) (1000.0 / (PAShape.applet.screenY(1000f, 1000f) - PAShape.applet.screenY(0f, 0f)));
			float aspectRatio = display_scale_x / display_scale_y;

			PAShape.applet.textFont(font);
			// Centred alignment puts text drawn at 0,0 on the box centre.
			PAShape.applet.textAlign(PConstants.CENTER, PConstants.CENTER);

			float labelW = PAShape.applet.textWidth(text);
			float labelH = font.getSize();

			float shapeboxW = (float) shapeBb.getWidth();
			float shapeboxH = (float) shapeBb.getHeight();

			float ratio_h;
			float ratio_v;

			boolean horizontal = true;

			// Boxes narrower than 0.8 of their height get vertical text, and the label width is
			// then fitted to the box height.
			if (allowVertical && shapeboxW / shapeboxH < 0.8) {

				horizontal = false;

				ratio_h = shapeboxH / labelW * widthFracBB;
				ratio_v = shapeboxW / labelH * heightFracBB;

			} else {
				ratio_h = shapeboxW / labelW * widthFracBB;
				ratio_v = shapeboxH / labelH * heightFracBB;
			}

			// The smaller ratio lets the text fit both ways. Example: box 200 by 50, label 100
			// wide, font 20, fractions 0.8 give ratios 1.6 and 2.0, so sc is 1.6.
			float sc = PApplet.min(ratio_h, ratio_v);

			// if the text is too small in pixels now - don't draw
			if (widthMinPix > 0) {

				// Width on screen: the drawn width in shape units divided by units per pixel.
				float textWidthVis = labelW * sc / display_scale_x;

				if (textWidthVis < widthMinPix) {
					return;
				}
			}

			// max width in pixels
			if (widthMaxPix > 0) {

				float textWidthVis = labelW * sc / display_scale_x;

				if (textWidthVis > widthMaxPix) {

					// Rescales so the label is exactly widthMaxPix pixels wide.
					sc = widthMaxPix / labelW * display_scale_x;
				}

			}
			
			// max height in pixels
			if (heightMaxPix > 0) {

				float textHeightVis = labelH * sc / display_scale_y;

				if (textHeightVis > heightMaxPix) {

					sc = heightMaxPix / labelH * display_scale_y;
				}

			}

			// Divided by the scale because translate runs after scale. A centre x of 300 with sc 2
			// translates by 150, which lands at 300.
			float x = ((float) shapeBb.getX() + shapeboxW / 2f) / (sc);
			// The y divisor includes aspectRatio to match the y scale applied below.
			float y = ((float) shapeBb.getY() + shapeboxH / 2f) / (sc * aspectRatio);
			PAShape.applet.pushMatrix();
			PAShape.applet.scale(sc, sc * aspectRatio);

			PAShape.applet.translate(x, y);
			if (!horizontal) {
				// Quarter turn so the text runs along the box's height.
				PAShape.applet.rotate(-PApplet.HALF_PI);
			}

			PAShape.applet.text(text, 0, 0);
			PAShape.applet.popMatrix();

		}

	}

	

	/**
	 * Set the fonts to be used to paint the labels
	 */
	public void setFont(PFont font) {
		this.font = font;
	}

	/**
	 * Get a colour from a given zoom level based on the full and faded colours,
	 * and the zoom level values specified. This used to draw the labels in the
	 * appropriate colour depending on the zoom level.<br>
	 * <br>
	 * Between zoomLevelFullLoZ and zoomLevelFullHiZ the full colour is
	 * returned. Between zoomLevelFadedLoZ and zoomLevelFullLoZ, and between
	 * zoomLevelFullHiZ and zoomLevelFadedHiZ, the colour is interpolated
	 * between the full and faded colours. Outside that, the faded colour is
	 * returned. FULL_COLOUR and FADED_COLOUR always return the full and faded
	 * colours, and DONT_FADE_HIZ keeps the full colour above the full range.
	 * 
	 */
	public int getColourFromZoomLevel(float zoomLevel, LabelDisplayType labelDisplayType) {
		
		// Only the last zoom level and type are remembered. The first call misses, since no type
		// is stored yet.
		if (curZoomLevel == zoomLevel && curLabelDisplayType == labelDisplayType) {
			
			return curColour;
		}
		
		int colour;

		// full colour
		if (labelDisplayType == LabelDisplayType.FULL_COLOUR || (labelDisplayType != LabelDisplayType.FADED_COLOUR && ((zoomLevel > zoomLevelFullLoZ && zoomLevel < zoomLevelFullHiZ) || (zoomLevel > zoomLevelFullHiZ && labelDisplayType == LabelDisplayType.DONT_FADE_HIZ)))) {
			colour = textColourFull;
		}

		// faded colour
		else if (labelDisplayType == LabelDisplayType.FADED_COLOUR || zoomLevel < zoomLevelFadedLoZ || zoomLevel > zoomLevelFadedHiZ) {
			colour = textColourFaded;
		}

		// interpolated...
		else {

			// below the full z range
			if (zoomLevel < zoomLevelFullLoZ && zoomLevel > zoomLevelFadedLoZ) {

				// out of r, g, b and alpha
				// map the z value last two arguments
				float r = PApplet.map(zoomLevel, zoomLevelFullLoZ, zoomLevelFadedLoZ, PAShape.applet.red(textColourFull), PAShape.applet.red(textColourFaded));
				float g = PApplet.map(zoomLevel, zoomLevelFullLoZ, zoomLevelFadedLoZ, PAShape.applet.green(textColourFull), PAShape.applet.green(textColourFaded));
				float b = PApplet.map(zoomLevel, zoomLevelFullLoZ, zoomLevelFadedLoZ, PAShape.applet.blue(textColourFull), PAShape.applet.blue(textColourFaded));
				float a = PApplet.map(zoomLevel, zoomLevelFullLoZ, zoomLevelFadedLoZ, PAShape.applet.alpha(textColourFull), PAShape.applet.alpha(textColourFaded));

				// Example: full range starting at 10, faded at 5, zoom 7.5 is halfway, so alpha
				// goes from 255 to 152.5 toward 50.
				colour = PAShape.applet.color(r, g, b, a);
			}

			// above the full z range
			else if (zoomLevel > zoomLevelFullHiZ && zoomLevel < zoomLevelFadedHiZ) {

				// out of r, g, b and alpha
				// map the z value last two arguments
				float r = PApplet.map(zoomLevel, zoomLevelFullHiZ, zoomLevelFadedHiZ, PAShape.applet.red(textColourFull), PAShape.applet.red(textColourFaded));
				float g = PApplet.map(zoomLevel, zoomLevelFullHiZ, zoomLevelFadedHiZ, PAShape.applet.green(textColourFull), PAShape.applet.green(textColourFaded));
				float b = PApplet.map(zoomLevel, zoomLevelFullHiZ, zoomLevelFadedHiZ, PAShape.applet.blue(textColourFull), PAShape.applet.blue(textColourFaded));
				float a = PApplet.map(zoomLevel, zoomLevelFullHiZ, zoomLevelFadedHiZ, PAShape.applet.alpha(textColourFull), PAShape.applet.alpha(textColourFaded));

				colour = PAShape.applet.color(r, g, b, a);
			}
			else {
				// With ordered thresholds, this is reached when the zoom equals a full or faded
				// bound exactly, since every test is strict. Such zooms get the faded colour.
				colour = textColourFaded;
			}
		}	

		curZoomLevel = zoomLevel;
		curColour = colour;
		curLabelDisplayType = labelDisplayType;
		
		return colour;
	}

	public void setTextColourFull(int textColourFull) {
		this.textColourFull = textColourFull;
		// The next call recomputes with the new colour unless it passes exactly this zoom level.
		curZoomLevel = -99990;
	}

	public void setTextColourFaded(int textColourFaded) {
		this.textColourFaded = textColourFaded;
		curZoomLevel = -99990;
	}

	public void setZoomLevelFadedLoZ(float zoomLevelFadedLoZ) {
		this.zoomLevelFadedLoZ = zoomLevelFadedLoZ;
		curZoomLevel = -99990;
	}

	public void setZoomLevelFullLoZ(float zoomLevelFullLoZ) {
		this.zoomLevelFullLoZ = zoomLevelFullLoZ;
		curZoomLevel = -99990;
	}

	public void setZoomLevelFadedHiZ(float zoomLevelFadedHiZ) {
		this.zoomLevelFadedHiZ = zoomLevelFadedHiZ;
		curZoomLevel = -99990;
	}

	public void setZoomLevelFullHiZ(float zoomLevelFullHiZ) {
		this.zoomLevelFullHiZ = zoomLevelFullHiZ;
		curZoomLevel = -99990;
	}

	public float getShapeBorderWidth() {
		return shapeBorderWidth;
	}

	public void setShapeBorderWidth(float polyBorderWidth) {
		this.shapeBorderWidth = polyBorderWidth;
	}

}
