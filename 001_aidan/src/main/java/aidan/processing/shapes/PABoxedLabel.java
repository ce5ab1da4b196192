package aidan.processing.shapes;

import java.awt.Shape;

import processing.core.PFont;

/**
 * A boxed label on the display.<br>
 * <br>
 * A boxed label is a label with a box around it.
 * 
 */
public class PABoxedLabel extends PALabel {

    private PARectangle rectangle;

    public PABoxedLabel(String labelText, float x, float y, float w, float h, PFont f) {
        this(labelText, x, y, w, h, f, 0);
    }

    public PABoxedLabel(String labelText, float x, float y, float w, float h, PFont f, int align) {
        // The text anchor sits 2 units in from the box's left edge. w and h only size the box, not
        // the text.
        super(labelText, x + 2, y, f, align);
        rectangle = new PARectangle(x, y, w, h);        
    }

    @Override
    public void drawShape() {
        // Box first, so the text is drawn on top of it.
        rectangle.draw();
        super.drawShape();
    }

    @Override
    public void move(float dx, float dy) {
        // The box moves with the text.
        super.move(dx, dy);
        rectangle.move(dx, dy);
    }

    @Override
    public Shape getShape() {
        // the box is the geometry of the shape 
        return rectangle.getShape();
    }
}
