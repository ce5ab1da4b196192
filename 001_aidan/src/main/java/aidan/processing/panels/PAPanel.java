/*
 * Gives a plain concrete panel that passes position, size and coordinate type to PAAbstractPanel
 * with the fourth argument fixed at 0, and optionally names the canvas.
 */
package aidan.processing.panels;

import aidan.processing.shapes.PAAbstractPanel;

@SuppressWarnings("serial")
public class PAPanel extends PAAbstractPanel {

    public PAPanel(int x, int y, int width, int height, int coordType, String canvas) {
        super(x, y, width, height, coordType, 0, canvas);
    }

    public PAPanel(int x, int y, int width, int height, int coordType) {
        super(x, y, width, height, coordType, 0);
    }
}
