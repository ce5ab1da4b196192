/*
 * Callbacks that PAShape sends: entering or leaving its outline, press, release, drag with mouse
 * deltas, and each draw.
 */
package aidan.processing.shapes;

public interface PAShapeListener {

    public void shapeEntered(PAShape shape);

    public void shapeExited(PAShape shape);

    public void shapePressed(PAShape shape);

	public void shapeReleased(PAShape shape);
	
	public void shapeDragged(PAShape shape, float dx, float dy);	
	
	public void shapeDrawn(PAShape shape);
}
