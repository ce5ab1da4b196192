/*
 * Rectangle that morphs between two shapes. The constructor records both shapes' position and size
 * once, and each getShape call returns a new rectangle blended by the shared transition's stage.
 */
package aidan.processing.shapes;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import processing.core.PApplet;

public class PARectangleMorph extends PARectangle {
	private double startX, startW, startY, startH;
	private double endX, endW, endY, endH;
	
	private PATransition transitionState;
	
	private String oldId;

	public PARectangleMorph(PAShape startShape, PAShape endShape, PATransition transitionState) {
		// The zero-sized rectangle passed up is a placeholder; getShape never reads the inherited
		// rectangle field.
		super(0, 0, 0, 0); 

		setId(startShape.id);
		this.setBorderColour(startShape.borderColour);
		this.setBorderWidth(startShape.borderWidth);
		this.setFillColour(startShape.fillColour);

		startX = startShape.getX();
		startW = startShape.getWidth();

		startY = startShape.getY();
		startH = startShape.getHeight();

		endX = endShape.getX();
		endW = endShape.getWidth();

		endY = endShape.getY();
		endH = endShape.getHeight();

		this.transitionState = transitionState;
	}

	public Shape getShape() {
		float newX, newY, newW, newH;

		// x, y, width and height are interpolated separately; for example, x from 0 to 100 at
		// stage 0.3 gives 30.
		newX = PApplet.lerp((float) startX, (float) endX, transitionState.stage());
		newY = PApplet.lerp((float) startY, (float) endY, transitionState.stage());
		newW = PApplet.lerp((float) startW, (float) endW, transitionState.stage());
		newH = PApplet.lerp((float) startH, (float) endH, transitionState.stage());

		return new Rectangle2D.Float(newX, newY, newW, newH);
	}
	
	public void setOldId(String oldId) {
	}
	
	public String getOldId() {
		return this.oldId;
	}
	
}
