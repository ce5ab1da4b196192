/*
 * Draws an ellipse through the shared Processing applet. Its unrotated frame is kept in a java.awt
 * Ellipse2D, which move shifts and getShape returns, and the rotation is applied only while
 * drawing, around the frame's centre.
 */
package aidan.processing.shapes;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import processing.core.PApplet;
import processing.core.PConstants;

/**
 * An ellipse which is drawn to the display.
 * 
 */
public class PAEllipse extends PAShape {

    /**
     * Holds the unrotated frame, whose corner has already been shifted for the alignment code, so
     * every later use starts from the top-left corner.
     */
    protected Ellipse2D ellipse;
    
    float rotateDeg = 0;

    public PAEllipse(float x, float y, float w, float h, float rotateDeg) {
        this(x, y, w, h, rotateDeg, 4);
    }
    
    
    

    /**
     * rotateDeg is in degrees
     */
    public PAEllipse(float x, float y, float w, float h, float rotateDeg, int align) {
        // align codes: 0-2 top, 3-5 middle, 6-8 bottom; left, centre, right within each row
        
        if (align == 1) {
            x = x - w / 2;
        } else if (align == 2) {
            x = x - w;
        } else if (align == 3) {
            y = y - h / 2;
        } else if (align == 4) {
            // Example for code 4, the default: x=100, y=50, w=20, h=10 gives a top-left corner of
            // (90, 45), so the given point becomes the centre.
            x = x - w / 2;
            y = y - h / 2;
        } else if (align == 5) {
            x = x - w;
            y = y - h / 2;
        } else if (align == 6) {
            y = y - h;
        } else if (align == 7) {
            x = x - w / 2;
            y = y - h;
        } else if (align == 8) {
            x = x - w;
            y = y - h;
        }

        ellipse = new Ellipse2D.Float(x, y, w, h);
        this.rotateDeg = rotateDeg;
    }

    protected void drawShape() {

        applet.pushMatrix();

        // Translating to the centre, rotating, then translating back turns the ellipse about its
        // own centre rather than the sketch origin; the push and pop stop the rotation from
        // reaching later drawing.
        applet.translate((float) ellipse.getCenterX(), (float) ellipse.getCenterY());

        applet.rotate(PApplet.radians(rotateDeg));
        applet.translate((float) ellipse.getCenterX() * -1f, (float) ellipse.getCenterY() * -1f);
        // CORNER matches the stored frame, whose x and y are its top-left corner.
        applet.ellipseMode(PConstants.CORNER);
        applet.ellipse((float) ellipse.getX(), (float) ellipse.getY(), (float) ellipse.getWidth(), (float) ellipse.getHeight());

        applet.popMatrix();

    }

    public void changeGeometry(Shape shape, PATransition animStep) {
        PApplet.println("Not implemented yet!");
    }
    
    public void reScaleToBb(Rectangle2D thisBb, Rectangle2D bb) {
    }

    public void move(float dx, float dy) {
        ellipse.setFrame(ellipse.getX() + dx, ellipse.getY() + dy, ellipse.getWidth(), ellipse.getHeight());
    }

    
    public Shape getShape() {
        return ellipse;
    }
}
