/*
 * Draws one line of text at an anchor point using one of nine alignment codes, and reports a
 * bounding rectangle for it. setText caches the text's width measured in the label's font.
 * getShape rebuilds the rectangle from that width, the font size and the current anchor on every
 * call, so move only has to shift the anchor.
 */
package aidan.processing.shapes;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PFont;

/**
 * A label on the display.
 * 
 */
public class PALabel extends PAShape {

    PFont f;
    /**
     * The anchor point that the alignment code refers to, not necessarily the top-left corner.
     */
    float x, y;

    String text;
    int textColour;
    
    // align codes: 0-2 top, 3-5 middle, 6-8 bottom; left, centre, right within each row
    int align;
    
    /**
     * Pixel width of the text in font f, truncated to an int and refreshed only by setText.
     */
    int textWidth;

    public PALabel(String labelText, float x, float y, PFont f) {
        this(labelText, x, y, f, 0);
    }

    public PALabel(String labelText, float x, float y, PFont f, int align) {
        this.x = x;
        this.y = y;
        this.align = align;

        // The font must be set before setText below, because setText measures the text with it.
        this.f = f;

        setBorderWidth(0.0f);
        textColour = 0;

        setText(labelText);
    }

    public void drawShape() {

        applet.textFont(f);
        applet.fill(textColour);
        // Codes outside 0 to 8 set no alignment, so the applet keeps whatever alignment was set
        // last.
        if (align == 0) {
            applet.textAlign(PConstants.LEFT, PConstants.TOP);
        } else if (align == 1) {
            applet.textAlign(PConstants.CENTER, PConstants.TOP);
        } else if (align == 2) {
            applet.textAlign(PConstants.RIGHT, PConstants.TOP);
        } else if (align == 3) {
            applet.textAlign(PConstants.LEFT, PConstants.CENTER);
        } else if (align == 4) {
            applet.textAlign(PConstants.CENTER, PConstants.CENTER);
        } else if (align == 5) {
            applet.textAlign(PConstants.RIGHT, PConstants.CENTER);
        } else if (align == 6) {
            applet.textAlign(PConstants.LEFT, PConstants.BOTTOM);
        } else if (align == 7) {
            applet.textAlign(PConstants.CENTER, PConstants.BOTTOM);
        } else if (align == 8) {
            applet.textAlign(PConstants.RIGHT, PConstants.BOTTOM);
        }

        applet.text(text, x, y);
    }

    public void setTextColour(int col) {
        textColour = col;
    }

    public void setText(String labelText) {
        this.text = labelText;
        // The applet's font is set first because textWidth measures with the current font.
        applet.textFont(f);
        textWidth = (int) applet.textWidth(text);
    }

    public String getText() {
        return text;
    }

    public void changeGeometry(Shape shape, PATransition animStep) {
        PApplet.println("Not implemented yet!");
    }

    public Shape getShape() {

        float w = textWidth;
        float h = f.getSize();
        

        if (align == 0) {

            return new Rectangle2D.Float(x, y, w, h);
            
        } else if (align == 1) {
            
            return new Rectangle2D.Float(x - w / 2, y, w, h);
            
        } else if (align == 2) {

            return new Rectangle2D.Float(x - w, y, w, h);
            
        } else if (align == 3) {
            
            return new Rectangle2D.Float(x, y - h / 2, w, h);
            
        } else if (align == 4) {
            
            // Example: anchor (100, 50), width 40 and font size 12 give the rectangle (80, 44, 40,
            // 12), centred on the anchor just as centre/centre text alignment draws it.
            return new Rectangle2D.Float(x - w / 2, y - h / 2, w, h);
            
        } else if (align == 5) {
            
            return new Rectangle2D.Float(x - w, y - h / 2, w, h);
            
        } else if (align == 6) {
            
            return new Rectangle2D.Float(x, y - h, w, h);
            
        } else if (align == 7) {
            
            return new Rectangle2D.Float(x - w / 2, y - h, w, h);
            
        } else if (align == 8) {
            
            return new Rectangle2D.Float(x - w, y - h, w, h);
            
        }

        // Reached for any code outside 0 to 8.
        return null;
    }

    public void move(float dx, float dy) {
        this.x += dx;
        this.y += dy;
    }

    public void reScaleToBb(Rectangle2D thisBb, Rectangle2D bb) {
        
    }
}
