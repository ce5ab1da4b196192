package aidan.processing.mouse;

/**
 * A mouse event at a position in panel coordinates (or pixels), with the AWT event's button and
 * id.
 */
public class PAMouseEvent {

	private final float x;
	private final float y;
	private final int button;
	private final int id;

	public PAMouseEvent(float x, float y, int button, int id) {
		this.x = x;
		this.y = y;
		this.button = button;
		this.id = id;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getButton() {
		return button;
	}

	public int getID() {
		return id;
	}
}
