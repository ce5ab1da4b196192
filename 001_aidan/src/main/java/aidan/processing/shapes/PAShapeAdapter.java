/*
 * Gives empty bodies for every PAShapeListener callback, so a listener can subclass it and
 * override only the events it needs.
 */
package aidan.processing.shapes;

public class PAShapeAdapter implements PAShapeListener {

	public PAShapeAdapter() {
		}

	public void shapeEntered(PAShape shape) {
		}

	public void shapeExited(PAShape shape) {
		}
	
	public void shapePressed(PAShape shape) {
		}
	
	public void shapeReleased(PAShape shape) {
		}
	
	public void shapeDragged(PAShape shape, float dx, float dy){
		}
	
	public void shapeDrawn(PAShape shape) {
		}
}
