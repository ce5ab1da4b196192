/*
 * Shows a prompt label above a bordered one-line box whose text is edited one key at a time. The
 * caller passes each key press to addChar(), which updates the text and returns all of it, and
 * clearText() empties the box.
 */
package aidan.processing.panels;

import aidan.processing.shapes.PAAbstractPanel;
import aidan.processing.shapes.PALabel;
import aidan.processing.shapes.PARectangle;

import processing.core.PConstants;
import processing.core.PFont;

@SuppressWarnings("serial")
public class PATextFilter extends PAAbstractPanel {

    PALabel text;

    public PATextFilter(int x, int y, int width, int height, String prompt, PFont f) {

        super(x, y, width, height, COORD_ABS, 0, PConstants.JAVA2D);

        // Everything is inset by 5 px. textHeight is the border plus the prompt's height, and the
        // input box below the prompt uses that same height.
        int border = 5;

        PALabel l = new PALabel(prompt, border, border, f);
        add(l);
        int textHeight = (int) (border + l.getShape().getBounds().getHeight());

        PARectangle r = new PARectangle(border, border + textHeight + border, width - border - border, textHeight);
        r.setBorderColour(applet.color(100, 100, 100, 255));
        r.setBorderWidth(1f);

        add(r);

        // Puts the text label's y in the middle of the box, 3 px in from its left edge.
        text = new PALabel("", border + 3, border + textHeight + textHeight / 2 + border, f, 3);
        add(text);
    }

    /**
     * Applies the last key pressed and returns the resulting text. Arrows, modifiers, other coded
     * keys (Home, End, function keys), Enter, Tab and return change nothing and skip the redraw.
     * Backspace on empty text is a no-op.
     */
    public String addChar() {

        String s = text.getText();
        if (applet.keyCode == PConstants.UP || applet.keyCode == PConstants.DOWN ||
                applet.keyCode == PConstants.LEFT || applet.keyCode == PConstants.RIGHT ||
                applet.keyCode == PConstants.SHIFT || applet.keyCode == PConstants.ALT ||
                applet.keyCode == PConstants.CONTROL || applet.key == PConstants.CODED) {
            return s;
        } else if (applet.key == '\n' || applet.key == '\t' || applet.key == '\r') {
            return s;
        } else if (applet.key == '\b') {
            if (s.length() > 0) {
                text.setText(s.substring(0, s.length() - 1));
            }
        } else {
            text.setText(s + applet.key);
        }
        // A redraw is only flagged when the text was edited.
        flagToRedraw();
        return text.getText();
    }

    public void clearText() {
        text.setText("");
        flagToRedraw();
    }

    @Override
    public void drawShape() {
        // Only delegates to the base panel's drawing.
        super.drawShape();
    }

}
