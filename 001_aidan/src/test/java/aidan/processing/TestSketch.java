package aidan.processing;

import aidan.processing.shapes.PAShape;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import processing.core.PApplet;

/**
 * A running sketch for the tests (under Xvfb): draws its shapes each frame, runs tasks on its own
 * thread, and takes mouse and key events as the AWT would send them.
 */
public class TestSketch extends PApplet {

	private static TestSketch running;

	public final List<PAShape> shapes = new CopyOnWriteArrayList<PAShape>();
	private final Queue<FutureTask<?>> tasks = new ConcurrentLinkedQueue<FutureTask<?>>();

	public void setup() {
		size(400, 300);
		PAShape.registerApplet(this);
	}

	public void draw() {
		background(255);
		for (PAShape shape : shapes)
			shape.draw();
		FutureTask<?> task;
		while ((task = tasks.poll()) != null)
			task.run();
	}

	/** The one sketch of this JVM, started on first use, with no shapes. */
	public static synchronized TestSketch sketch() {
		if (running == null) {
			running = new TestSketch();
			start(running);
		}
		PAShape.registerApplet(running);
		running.shapes.clear();
		return running;
	}

	/** Starts a sketch as Processing's launcher would and waits until it draws. */
	public static void start(PApplet sketch) {
		PApplet.runSketch(new String[] { sketch.getClass().getName() }, sketch);
		waitFrames(sketch, 2);
	}

	public static void waitFrames(PApplet sketch, int frames) {
		long deadline = System.currentTimeMillis() + 30000;
		int target = sketch.frameCount + frames;
		while (sketch.frameCount < target) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("the sketch stopped drawing");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the call on the sketch's own thread, after the shapes are drawn. */
	public <T> T call(Callable<T> callable) throws Exception {
		FutureTask<T> task = new FutureTask<T>(callable);
		tasks.add(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	/** Sends a mouse event (an AWT id such as MouseEvent.MOUSE_PRESSED) and waits for it to be handled. */
	public static void mouse(PApplet sketch, int id, int x, int y, int button) {
		int modifiers = 0;
		if (id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED)
			modifiers = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		sketch.dispatchEvent(new MouseEvent(sketch, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button));
		waitFrames(sketch, 2);
	}

	/** A drag from one point to another in steps, between a press and a release. */
	public static void drag(PApplet sketch, int x0, int y0, int x1, int y1, int button) {
		mouse(sketch, MouseEvent.MOUSE_PRESSED, x0, y0, button);
		for (int i = 1; i <= 4; i++)
			mouse(sketch, MouseEvent.MOUSE_DRAGGED, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, MouseEvent.NOBUTTON);
		mouse(sketch, MouseEvent.MOUSE_RELEASED, x1, y1, button);
	}

	/** Sends a key press and release and waits for them to be handled. */
	public static void key(PApplet sketch, char c) {
		sketch.dispatchEvent(new KeyEvent(sketch, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
		sketch.dispatchEvent(new KeyEvent(sketch, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
		waitFrames(sketch, 2);
	}
}
