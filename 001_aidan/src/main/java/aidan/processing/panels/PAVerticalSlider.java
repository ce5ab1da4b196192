package aidan.processing.panels;

import aidan.processing.shapes.PAAbstractPanel;
import aidan.processing.shapes.PARectangle;
import aidan.processing.shapes.PAShape;
import aidan.processing.shapes.PAShapeAdapter;

import processing.core.PApplet;

/**
 * A vertical slider.
 * 
 * The slider is a panel containing a single marker which can be dragged up and
 * down. The top of the slider represents the maximum value and the bottom the
 * minimum value.
 * 
 */
public class PAVerticalSlider extends PAAbstractPanel {

    PAShape marker;

    float minValue, maxValue, curValue;
    PAShape thisShape = this;

    /**
     * The width of the slider is the size of the marker, which is 10 with this
     * constructor.
     * 
     * @param x
     *            The x position of the top left corner
     * @param y
     *            The y position of the top left corner
     * @param h
     *            The height of the slider - the width is the size of the
     *            marker, which may be a little confusing
     * @param minValue
     *            The minimum value which this slider will represent. This is
     *            the value you get if you call getValue() and the marker is at
     *            the bottom.
     * @param maxValue
     *            The maximum value which this slider will represent. This is
     *            the value you get if you call getValue() and the marker is at
     *            the top.
     * 
     */
    public PAVerticalSlider(int x, int y, int h, float minValue, float maxValue) {
        this(x, y, h, minValue, maxValue, 10);
    }

    /**
     * The width of the slider is the size of the marker.
     * 
     * @param x
     *            The x position of the top left corner
     * @param y
     *            The y position of the top left corner
     * @param h
     *            The height of the slider - the width is the size of the
     *            marker, which may be a little confusing
     * @param minValue
     *            The minimum value which this slider will represent. This is
     *            the value you get if you call getValue() and the marker is at
     *            the bottom.
     * @param maxValue
     *            The maximum value which this slider will represent. This is
     *            the value you get if you call getValue() and the marker is at
     *            the top.
     * @param markerSize
     *            The size of the marker which is used on this slider
     * 
     */
    public PAVerticalSlider(int x, int y, int h, float minValue, float maxValue, int markerSize) {
        super(x, y, markerSize, h, 0);
        noSpatialIndex = true;
        // Marker height is half of markerSize by integer division, so 11 gives 5.
        marker = new PARectangle(0, 0, markerSize, markerSize / 2);
        marker.setFillColour(applet.color(200));
        marker.setBorderColour(applet.color(150));
        marker.setBorderWidth(0.5f);

        this.minValue = minValue;
        this.maxValue = maxValue;

        add(marker);

        addContentShapeListener(new MarkerListener());

        setBorderWidth(0.5f);
        setBorderColour(applet.color(150));

    }

    public void setMarkerFillColour(int col) {
        marker.setFillColour(col);
        flagToRedraw();
    }

    public void setMarkerBorderColour(int col) {
        marker.setBorderColour(col);
        flagToRedraw();
    }

    public void setValues(float top, float bottom, float value) {
        maxValue = top;
        minValue = bottom;
        setValue(value);
    }

    public void setMarkerBorderWidth(float width) {
        marker.setBorderWidth(width);
        flagToRedraw();
    }

    public void setValue(float value) {
        this.curValue = value;
        // Out-of-range values are clamped, and getValue returns the clamped value. If bottom
        // exceeds top after setValues, both tests fire and the result is minValue.
        if (curValue > maxValue) {
            curValue = maxValue;
        }
        if (curValue < minValue) {
            curValue = minValue;
        }
        // Maps the value to the marker centre, max at the top and min at the bottom, then moves up
        // by half a marker height to get the top edge. Example: height 100, marker height 5, range
        // 0 to 1, value 0.5 gives centre 50 and top 47.5. minValue and maxValue must differ or the
        // mapping divides by zero.
        float newY = PApplet.constrain(PApplet.map(curValue, minValue, maxValue, getHeight() - marker.getHeight() / 2.0f, marker.getHeight() / 2) - marker.getHeight() / 2f, 0,
                getHeight() - marker.getHeight());
        // move is relative, so the marker is first brought back to y 0 and then moved down by
        // newY.
        marker.move(0, marker.getY() * -1);
        marker.move(0, newY);
        flagToRedraw();
    }

    public float getValue() {
        return curValue;
    }

    /**
     * Always works on the marker, whatever shape is passed, since the marker is the only content
     * added.
     */
    class MarkerListener extends PAShapeAdapter {
        public void shapeDragged(PAShape shape, float dx, float dy) {
            // Inverse of the mapping in setValue. The dragged marker centre runs from half a
            // marker height to the height minus that, and maps to max down to min. setValue then
            // clamps and places the marker, so the drag never moves it directly.
            setValue(PApplet.map(marker.getY() + marker.getHeight() / 2f + dy, marker.getHeight() / 2f, getHeight() - marker.getHeight() / 2f, maxValue, minValue));
            flagToRedraw();
        }
    }
}
