/*
 * Axis-aligned rectangle held as a Rectangle2D. It is built from a point plus an alignment code
 * and drawn through Processing in corner mode. It can be moved in place, rescaled from one
 * bounding box to another, serialised field by field and deep-cloned.
 */
package aidan.processing.shapes;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import processing.core.PApplet;

public class PARectangle extends PAShape implements Serializable {

	protected Rectangle2D rectangle = null;

	public PARectangle(float x, float y, float w, float h) {

		this(x, y, w, h, 0);
	}

	/**
	 * align says which point of the rectangle (x, y) marks, with y growing downward. 0 or an
	 * unlisted value means top-left, 1 top middle, 2 top-right, 3 left middle, 4 centre, 5 right
	 * middle, 6 bottom-left, 7 bottom middle, 8 bottom-right. Example: align 4 with (10, 10, 4, 2)
	 * stores the corner (8, 9).
	 */
	public PARectangle(float x, float y, float w, float h, int align) {

		if (align == 1) {
			x -= w / 2;
		} else if (align == 2) {
			x -= w;
		} else if (align == 3) {
			y -= h / 2;
		} else if (align == 4) {
			x -= w / 2;
			y -= h / 2;
		} else if (align == 5) {
			x -= w;
			y -= h / 2;
		} else if (align == 6) {
			y -= h;
		} else if (align == 7) {
			x -= w / 2;
			y -= h;
		} else if (align == 8) {
			x -= w;
			y -= h;
		}

		rectangle = new Rectangle2D.Float(x, y, w, h);
	}

	protected void drawShape() {

		applet.rectMode(PApplet.CORNER);
		// Reads through getShape rather than the field, so a subclass that overrides getShape is
		// drawn with its own rectangle.
		Rectangle2D rectangle = (Rectangle2D) getShape();

		applet.rect((float) rectangle.getX(), (float) rectangle.getY(), (float) rectangle.getWidth(),
				(float) rectangle.getHeight());
	}

	public void move(float dx, float dy) {

		rectangle.setFrame(rectangle.getX() + dx, rectangle.getY() + dy, rectangle.getWidth(), rectangle.getHeight());
	}

	public Shape getShape() {

		return rectangle;
	}

	/**
	 * Maps the position linearly from thisBb onto bb and scales the size by the width and height
	 * ratios; for example, thisBb x 0..100 onto bb x 0..50 turns x 20, width 10 into x 10, width
	 * 5.
	 */
	public void reScaleToBb(Rectangle2D thisBb, Rectangle2D bb) {

		float x = PApplet.map((float) rectangle.getX(), (float) thisBb.getX(),
				(float) (thisBb.getX() + thisBb.getWidth()), (float) bb.getX(), (float) (bb.getX() + bb.getWidth()));
		float y = PApplet.map((float) rectangle.getY(), (float) thisBb.getY(),
				(float) (thisBb.getY() + thisBb.getHeight()), (float) bb.getY(), (float) (bb.getY() + bb.getHeight()));
		float w = PApplet.map((float) rectangle.getWidth(), 0, (float) thisBb.getWidth(), 0, (float) bb.getWidth());
		float h = PApplet.map((float) rectangle.getHeight(), 0, (float) thisBb.getHeight(), 0,
				(float) bb.getHeight());

		rectangle.setFrame(x, y, w, h);
	}

	/**
	 * Writes the fields in one fixed order that readObject must read in the same order; the
	 * rectangle goes out as four floats, not as an object.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {

		out.writeObject(id);
		out.writeInt(borderColour);
		out.writeFloat(borderWidth);
		out.writeInt(fillColour);
		out.writeFloat(getX());
		out.writeFloat(getY());
		out.writeFloat(getWidth());
		out.writeFloat(getHeight());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		id = (String) in.readObject();
		borderColour = in.readInt();
		borderWidth = in.readFloat();
		fillColour = in.readInt();

		rectangle = new Rectangle2D.Float();
		rectangle.setFrame(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
	}

	public Object clone() {

		PARectangle newObject = (PARectangle) super.clone();

		// The rectangle is cloned so that moving or rescaling the copy leaves the original
		// unchanged.
		newObject.rectangle = (Rectangle2D) rectangle.clone();

		return newObject;
	}

}
