/*
 * Draws a colour legend for a palette as a row of coloured blocks. Numeric data is split into
 * equal-width bins between displayMin and displayMax, and string data gets one block per sorted
 * distinct value. The data setters, setPalette and the range setters all lead to layout(), which
 * rebuilds the "colourblocks" layer, and reColour(), which fills each block from the palette by
 * its id. Draggable triangle markers show and edit a continuous palette's min and max and a
 * diverging palette's divergence point, and each drag pushes the change to the registered data
 * panels. A text strip at the bottom shows a caret at curValue and the value or category under the
 * mouse.
 */
package aidan.processing.panels;

import aidan.colour.Palette;
import aidan.colour.PaletteContinuous;
import aidan.colour.PaletteDiverging;
import aidan.colour.PaletteNominal;
import aidan.processing.shapes.PAAbstractPanel;
import aidan.processing.shapes.PAPolygon;
import aidan.processing.shapes.PARectangle;
import aidan.processing.shapes.PAShape;
import aidan.processing.shapes.PAShapeAdapter;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import processing.core.PApplet;
import processing.core.PFont;



@SuppressWarnings({"serial", "unchecked"})
public class PALegend extends PAAbstractPanel {

    // SIMPLE draws one full-height block per bin or category. HISTOGRAM draws a faded full-height
    // block with a solid bar over it, scaled to that block's frequency.
    public enum LegendType {
        SIMPLE, HISTOGRAM;
    }

    int border = 1;
    PFont f;

    DecimalFormat df;
    Palette palette = null;
    PAPolygon minMarker = null, maxMarker = null, divMarker = null;

    // The array passed to setData, sorted in place, so the caller's array ends up sorted too. It
    // is null while string data is shown, and then a continuous layout draws nothing.
    double[] sortedValuesAsNumbers = null;
    // Occurrence count of each distinct string. Its size is the number of category blocks, and its
    // counts set the histogram bar heights.
    HashMap<String, Integer> stringValueFrequencies = new HashMap<String, Integer>();
    // Count of values in each numeric bin, rebuilt by layout(). Values outside [displayMin,
    // displayMax] are not counted.
    int[] binFreqs;

    int numBins;

    LegendType legendType;

    Set<PADataPanel> dataPanels;

    // Value marked by a "^" in the text strip. Each data, palette or layout change resets it to
    // -9999999, and the caret is only drawn while the value lies within [displayMin, displayMax].
    double curValue = -999999999999.9999f;

    boolean mouseInLegend = false;


    // Value range covered by each numeric bin, indexed like binFreqs. getCurRange and data-panel
    // highlighting read it.
    float[] blockMins, blockMaxes;

    // Index of the numeric bin under the mouse, or -1 when the pointer has left a block.
    int curBlock = -1;

    // Value range spread across the legend's width. It is independent of the palette's own min and
    // max, which the markers show.
    double displayMin, displayMax;

    int markerSize = 8;

    boolean highlightOnDataPanels = false;


    // Distinct strings in natural sort order. Index i is both block i's position and the index the
    // hover label maps the mouse x back to.
    private ArrayList<String> categories = new ArrayList<String>();

    public PALegend(int x, int y, int w, int h, PFont f, LegendType legendType) {

        super(x, y, w, h, COORD_ABS, 0, PApplet.JAVA2D);
        noSpatialIndex = true;
        dataPanels = new HashSet<PADataPanel>();
        this.f = f;
        this.legendType = legendType;


        df = new DecimalFormat("0.000");
        // Each marker is a closed triangle, with the fourth point repeating the first, sitting on
        // the bottom border and markerSize px tall. It is built around x = 0 and moved into place
        // by update().
        float x1 = 0, y1 = 0, x2 = 0, y2 = 0, x3 = 0, y3 = 0;
        float[] xs = new float[4];
        float[] ys = new float[4];
        x1 = 0;
        y1 = getHeight() - border;
        x2 = 0;
        y2 = getHeight() - border - markerSize;
        x3 = x1 + markerSize;
        y3 = getHeight() - border - markerSize / 2;
        xs[0] = x1;
        ys[0] = y1;
        xs[1] = x2;
        ys[1] = y2;
        xs[2] = x3;
        ys[2] = y3;
        xs[3] = xs[0];
        ys[3] = ys[0];

        // Min marker: the vertical side is at x = 0 and the tip points right, to x = markerSize.
        minMarker = new PAPolygon(xs, ys);
        add(minMarker, "minmaxmarkers");

        x1 = 0;
        y1 = getHeight() - border;
        x2 = 0;
        y2 = getHeight() - border - markerSize;
        x3 = x1 - markerSize;
        y3 = getHeight() - border - markerSize / 2;
        xs[0] = x1;
        ys[0] = y1;
        xs[1] = x2;
        ys[1] = y2;
        xs[2] = x3;
        ys[2] = y3;
        xs[3] = xs[0];
        ys[3] = ys[0];

        // Max marker: the mirror image of the min marker, with its tip pointing left, to x =
        // -markerSize.
        maxMarker = new PAPolygon(xs, ys);
        add(maxMarker, "minmaxmarkers");

        x1 = 0;
        y1 = getHeight() - border - markerSize;
        x2 = x1 + markerSize / 2;
        y2 = getHeight() - border;
        x3 = x1 - markerSize / 2;
        y3 = getHeight() - border;
        xs[0] = x1;
        ys[0] = y1;
        xs[1] = x2;
        ys[1] = y2;
        xs[2] = x3;
        ys[2] = y3;
        xs[3] = xs[0];
        ys[3] = ys[0];

        // Divergence marker: the tip points up, over a markerSize-wide base centred on x = 0.
        divMarker = new PAPolygon(xs, ys);
        add(divMarker, "divmarker");

        // Both marker layers stay hidden until setPalette shows the one that matches the palette
        // type.
        setLayerVisibility("minmaxmarkers", false);
        setLayerVisibility("divmarker", false);

        // The content listener handles dragging markers and hovering over blocks. The panel
        // listener draws the caret and hover text after each draw.
        addContentShapeListener(new LegendContentListener());
        addShapeListener(new LegendListener());
        noSpatialIndex = true;
    }

    // All three type checks return false when no palette is set, so callers need no null check.
    public boolean isPaletteContinuous() {
        if (palette == null) {
            return false;
        } else {
            return palette instanceof PaletteContinuous;
        }
    }

    public DecimalFormat getDecimalFormat() {
        return df;
    }

    public boolean isPaletteDiverging() {
        if (palette == null) {
            return false;
        } else {
            return palette instanceof PaletteDiverging;
        }
    }

    public boolean isPaletteNominal() {
        if (palette == null) {
            return false;
        } else {
            return palette instanceof PaletteNominal;
        }
    }

    public void setHighlightShapesOnDataPanels(boolean b) {
        highlightOnDataPanels = b;
    }

    @Override
    public void mouseEvent(MouseEvent e) {
        super.mouseEvent(e);
    }

    // Fills every block from its id; a leading "-" marks a faded histogram background. For a
    // continuous palette the id is a bin index b, coloured at the value at that bin's centre. For
    // any other palette the id is the category itself.
    private void reColour() {

        if (isPaletteContinuous()) {
            for (PAShape s : getShapesInView("colourblocks")) {
                String id = s.getId();
                boolean faded = false;
                if (id == null) {
                } else {
                    faded = id.startsWith("-");
                    // A faded id such as "-3" parses to -3, and the absolute value gives bin 3.
                    int v = Math.abs(Integer.parseInt(id));
                    // Mapping b from [-0.5, numBins - 0.5] gives the bin centre. For example, with
                    // 4 bins over 0..100, bin 0 gets colour(12.5) and bin 3 gets colour(87.5).
                    Color col = palette.getColour(PApplet.map(v, 0 - 0.5f, numBins - .5f, (float) displayMin, (float) displayMax));
                    if (!faded) {
                        s.setFillColour(applet.color(col.getRed(), col.getGreen(), col.getBlue(), col.getAlpha()));
                    } else {
                        // Blending with white at alpha 150 gives the lighter shade that sets each
                        // histogram background apart from its solid bar.
                        s.setFillColour(PApplet.blendColor(applet.color(col.getRed(), col.getGreen(), col.getBlue(), col.getAlpha()), applet.color(255, 150), PApplet.BLEND));
                    }
                }
            }
        } else {

            for (PAShape s : getShapesInView("colourblocks")) {
                String id = s.getId();
                boolean faded = false;
                if (id == null) {
                } else {

                    if (id.startsWith("-")) {
                        faded = true;
                        // The "-" is stripped so the faded block uses the same palette key as its
                        // category.
                        id = id.substring(1);
                    }

                    Color col = palette.getColour(id);
                    if (!faded) {
                        s.setFillColour(applet.color(col.getRed(), col.getGreen(), col.getBlue(), col.getAlpha()));
                    } else {
                        s.setFillColour(PApplet.blendColor(applet.color(col.getRed(), col.getGreen(), col.getBlue(), col.getAlpha()), applet.color(255, 150), PApplet.BLEND));
                    }
                }
            }
        }
        flagToRedraw();
    }


    // Rebuilds every block from the current data and palette, then recolours. Does nothing for a
    // continuous palette until numeric data has been set, nor for categories until a palette has
    // been set. numBins must be positive.
    private void layout() {

        if (isPaletteContinuous()) {

            PaletteContinuous palette = (PaletteContinuous) this.palette;

            double d1 = displayMin;
            double d2 = displayMax;

            if (palette == null || sortedValuesAsNumbers == null) {
                curValue = -9999999;
                return;
            }

            clear("colourblocks");

            blockMins = new float[numBins];
            blockMaxes = new float[numBins];

            // Example: displayMin 0, displayMax 10 and 5 bins give binSize 2. A value of 3 lands
            // in bin 1, and a value of 10 gives index 5, which constrain pulls back into bin 4.
            double binSize = (d2 - d1) / numBins;

            binFreqs = new int[numBins];
            Arrays.fill(binFreqs, 0);

            for (double v : sortedValuesAsNumbers) {
                if (v >= d1 && v <= d2) {
                    int bin = PApplet.constrain((int) ((v - d1) / binSize), 0, numBins - 1);
                    binFreqs[bin]++;
                }
            }

            // Blocks fill the width inside the border. maxBlockHeight leaves a 20 px strip below
            // the blocks, where the caret and hover text are drawn.
            float blockWidth = (getWidth() - border - border) / numBins;
            int maxBlockHeight = (int) (getHeight() - border - border - 20);
            int minBlockHeight = 0;
            int b;

            // The smallest and largest bin counts set the range that histogram heights are scaled
            // from.
            int maxFreq = Integer.MIN_VALUE, minFreq = Integer.MAX_VALUE;
            for (b = 0; b < numBins; b++) {
                if (binFreqs[b] > maxFreq) maxFreq = binFreqs[b];
                if (binFreqs[b] < minFreq) minFreq = binFreqs[b];
            }

            int blockHeight;

            for (b = 0; b < numBins; b++) {

                blockHeight = maxBlockHeight;
                // The full-height block is bottom-aligned at border + maxBlockHeight and made 1 px
                // wider than the bin, so adjacent blocks overlap.
                PARectangle rect = new PARectangle(border + (b) * blockWidth, border + maxBlockHeight - blockHeight, blockWidth + 1, blockHeight);
                PARectangle rect2 = null;


                if (legendType == LegendType.HISTOGRAM) {
                    // Heights scale linearly from the smallest to the largest bin count. A
                    // non-empty bin that maps to zero is raised to 1 px so it stays visible.
                    // The fullest bins are set to full height directly, as categories are.
                    blockHeight = binFreqs[b] == maxFreq ? maxBlockHeight : (int) (PApplet.map(binFreqs[b], minFreq, maxFreq, minBlockHeight, maxBlockHeight));
                    if (blockHeight == minBlockHeight && binFreqs[b] > 0) blockHeight++;
                    // The bar is bottom-aligned like the full block. With maxBlockHeight 60 and a
                    // bar of 15, its top sits at border + 45.
                    rect2 = new PARectangle(border + (b) * blockWidth, border + maxBlockHeight - blockHeight, blockWidth + 1, blockHeight);
                }

                // Mapping from [0, binSize * numBins] onto the display range gives displayMin + b
                // * binSize, worked in float. With 0..10 and 5 bins, bin 1 spans 2..4.
                blockMins[b] = PApplet.map(b * (float) binSize, 0, (float) binSize * numBins, (float) displayMin, (float) displayMax);
                blockMaxes[b] = PApplet.map((b + 1) * (float) binSize, 0, (float) binSize * numBins, (float) displayMin, (float) displayMax);

                // In histogram mode the full block gets "-b" so reColour fades it, and the bar
                // rect2 gets "b". In simple mode the single block gets "b".
                if (legendType == LegendType.HISTOGRAM) rect.setId("-" + b);
                else rect.setId("" + b);

                rect.setBorderWidth(0f);
                add(rect, "colourblocks");

                if (rect2 != null) {
                    rect2.setId("" + b);
                    rect2.setBorderWidth(0f);
                    add(rect2, "colourblocks");
                }
            }

            // New rectangles have no fill until reColour runs over them.
            reColour();

        } else {

            if (palette == null) return;

            clear("colourblocks");


            int numClasses = stringValueFrequencies.size();
            // Each category block is 5 px narrower than its slot, which leaves a visible gap
            // between categories.
            int gapBetweenBlocks = 5;
            float blockWidth = (getWidth() - border - border) / numClasses;
            int maxBlockHeight = (int) (getHeight() - border - border - 20);
            int minBlockHeight = 0;

            PARectangle rect, rect2;

            int maxFreq = Integer.MIN_VALUE, minFreq = Integer.MAX_VALUE;
            for (int n : stringValueFrequencies.values()) {
                if (n < minFreq) minFreq = n;
                if (n > maxFreq) maxFreq = n;
            }

            int i, blockHeight;

            i = 0;
            // Blocks are placed in sorted category order, matching the index the hover label maps
            // the mouse x to.
            for (String category : categories) {

                rect2 = null;
                blockHeight = maxBlockHeight;
                rect = new PARectangle(border + (i) * blockWidth, border + maxBlockHeight - blockHeight, blockWidth - gapBetweenBlocks, blockHeight);

                if (legendType == LegendType.HISTOGRAM) {
                    if (stringValueFrequencies.get(category) == maxFreq) {
                        blockHeight = maxBlockHeight;
                    } else {
                        blockHeight = (int) (PApplet.map(stringValueFrequencies.get(category), minFreq, maxFreq, minBlockHeight, maxBlockHeight));
                    }
                    if (blockHeight == minBlockHeight && stringValueFrequencies.get(category) > 0) blockHeight++;
                    rect2 = new PARectangle(border + (i) * blockWidth, border + maxBlockHeight - blockHeight, blockWidth - gapBetweenBlocks, blockHeight);
                }

                // Uses the same id scheme as bins, with the category in place of the bin index;
                // reColour strips the "-" before looking up the colour.
                if (legendType == LegendType.HISTOGRAM) rect.setId("-" + category);
                else rect.setId(category);

                rect.setBorderWidth(0f);
                add(rect, "colourblocks");

                if (rect2 != null) {
                    rect2.setId(category);
                    rect2.setBorderWidth(0f);
                    add(rect2, "colourblocks");
                }

                i++;
            }

            reColour();
        }
        curValue = -9999999;
    }

    public boolean isMouseInLegend() {
        return mouseInLegend;
    }

    // A continuous palette shows the min and max markers, and a diverging one shows the divergence
    // marker; a palette that is both shows all three.
    public void setPalette(Palette palette) {

        if (palette instanceof PaletteContinuous) {
            setLayerVisibility("minmaxmarkers", true);
        } else {
            setLayerVisibility("minmaxmarkers", false);
        }

        if (palette instanceof PaletteDiverging) {
            setLayerVisibility("divmarker", true);
        } else {
            setLayerVisibility("divmarker", false);
        }

        // update() recolours the existing blocks before rebuilding them. Blocks built for the
        // other palette kind would have their ids parsed or looked up as the wrong kind, so any
        // switch to or from a nominal palette goes straight to layout().
        if ((palette instanceof PaletteNominal) || (this.palette instanceof PaletteNominal)) {
            this.palette = palette;
            layout();
        } else {
            this.palette = palette;
            update();
        }

        curValue = -9999999;
    }

    public LegendType getLegendType() {
        return legendType;
    }

    public void setLegendType(LegendType legendType) {
        this.legendType = legendType;
        update();
    }

    // Changes only the value range drawn across the width; the palette and its markers' values are
    // left as they are.
    public void setDisplayMinMax(float min, float max) {
        this.displayMax = max;
        this.displayMin = min;
        update();
    }

    // Copies the continuous palette's min and max into the display range. For any other palette it
    // only prints an error and leaves the range unchanged.
    public void setDisplayMinMaxToPalette() {
        if (isPaletteContinuous()) {
            this.displayMax = ((PaletteContinuous) palette).getMax();
            this.displayMin = ((PaletteContinuous) palette).getMin();
            update();
        } else System.err.println("Palette not continuous");
    }

    public Palette getPalette() {
        return palette;
    }

    // values must be non-empty, because the display range is taken from its first and last
    // elements after sorting.
    public void setData(double[] values, int numBins) {
        stringValueFrequencies.clear();
        sortedValuesAsNumbers = values;
        Arrays.sort(sortedValuesAsNumbers);
        displayMin = sortedValuesAsNumbers[0];
        displayMax = sortedValuesAsNumbers[sortedValuesAsNumbers.length - 1];
        this.numBins = numBins;
        layout();
        curValue = -9999999;
    }

    // Values outside the given display range are left out of every bin count.
    public void setData(double[] values, int numBins, float displayMin, float displayMax) {
        stringValueFrequencies.clear();
        sortedValuesAsNumbers = values;
        this.displayMin = displayMin;
        this.displayMax = displayMax;
        Arrays.sort(sortedValuesAsNumbers);
        this.numBins = numBins;
        layout();
        curValue = -9999999;
    }

    // Counts each distinct string and sorts the distinct strings into categories. layout() only
    // draws them when the palette is not continuous.
    public void setData(String[] values) {
        sortedValuesAsNumbers = null;
        stringValueFrequencies.clear();
        for (String v : values) {
            if (!stringValueFrequencies.containsKey(v)) stringValueFrequencies.put(v, 1);
            else
                stringValueFrequencies.put(v, stringValueFrequencies.get(v).intValue() + 1);
        }
        categories.clear();
        categories.addAll(stringValueFrequencies.keySet());
        Collections.sort(categories);

        layout();
        curValue = -9999999;
    }

    public void setDecimalFormat(DecimalFormat df) {
        this.df = df;
    }

    public void addDataPanelListener(PADataPanel dataPanel) {
        dataPanels.add(dataPanel);
    }

    // The caret moves to v on the next draw, but only if v is inside the display range.
    public void setCurValue(double v) {
        curValue = v;
        flagToRedraw();
    }

    public int getNumBins() {
        return numBins;
    }

    public void setNumBins(int numBins) {
        this.numBins = numBins;
        layout();
    }

    // Returns a panel-local x: the display range maps onto [border, width - border], and the
    // result is clamped to [0, width]. With width 200, border 1 and a range of 0..100, the value
    // 50 gives 100, and 150 is clamped to 200.
    public float value2screenX(float value) {
        float x = PApplet.map(value, (float) displayMin, (float) displayMax, border, getWidth() - border);
        x = PApplet.constrain(x, 0, getWidth());
        return x;
    }

    // Takes an applet x rather than a local one, subtracting getX(). The result is not clamped, so
    // a drag past either edge gives a value outside the display range.
    public float screenX2Value(float x1) {
        return PApplet.map(x1 - getX(), border, getWidth() - border, (float) displayMin, (float) displayMax);
    }

    // Called after a marker drag changes the palette, so each registered panel recolours with the
    // new palette. The applet's draw loop is then restarted.
    private void updateDataPanels() {
        for (PADataPanel dataPanel : dataPanels) {
            dataPanel.reColour();
        }
        applet.loop();
    }

    // Does nothing until a palette is set. Blocks are recoloured, then rebuilt, and then the
    // markers are placed.
    public void update() {

        if (palette == null) return;

        reColour();
        layout();

        if (isPaletteContinuous()) {
            PaletteContinuous palette = (PaletteContinuous) this.palette;
            // move() is relative, so each marker is first shifted back by its current x and then
            // shifted to its target position.
            minMarker.move(minMarker.getX() * -1f, 0);
            float x = value2screenX((float) palette.getMin());
            minMarker.move(x, 0);
            maxMarker.move(maxMarker.getX() * -1f, 0);
            x = value2screenX((float) palette.getMax());
            // The max marker is offset by markerSize because its triangle points left, back toward
            // the min.
            maxMarker.move(x - markerSize, 0);
        }

        if (isPaletteDiverging()) {
            PaletteDiverging palette = (PaletteDiverging) this.palette;
            divMarker.move(divMarker.getX() * -1f, 0);
            float x = value2screenX(palette.getPointOfDivergence());
            // Shifting by half of markerSize centres the divergence marker's base on the
            // divergence value.
            divMarker.move(x - markerSize / 2, 0);
        }

        flagToRedraw();
        applet.loop();
    }

    // Returns the value range of the hovered numeric bin, or null when no bin is hovered or no
    // numeric layout exists.
    public float[] getCurRange() {
        if (blockMins != null && curBlock >= 0 && curBlock < blockMins.length) {
            float[] range = new float[2];
            range[0] = blockMins[curBlock];
            range[1] = blockMaxes[curBlock];
            return range;
        }
        return null;
    }

    class LegendListener extends PAShapeAdapter {

        @Override
        public void shapeDrawn(PAShape shape) {


            // Runs after every draw of the panel and paints text over the blocks.
            applet.noTint();

            applet.textFont(f);
            applet.fill(applet.color(0));
            applet.textAlign(PApplet.CENTER, PApplet.TOP);

            if (curValue >= displayMin && curValue <= displayMax) {
                float x = value2screenX((float) curValue);
                // The caret sits at the top of the 20 px strip below the blocks.
                applet.text("^", x, getHeight() - border - 20f);
            }

            boolean showValue = false;
            String value = "";

            // The hover zone is the top 20 px inside the border. A continuous palette shows the
            // value under the mouse. A nominal one maps the mouse x to a category index: with
            // width 202, border 1 and 4 categories, local x 101 gives index 2.
            if (applet.mouseX > getX() + border && applet.mouseX < getX() + getWidth() - border &&
                    applet.mouseY > getY() + border && applet.mouseY < getY() + border + 20) {
                showValue = true;
                if (isPaletteContinuous()) {
                    value = df.format(screenX2Value(applet.mouseX));
                } else if (isPaletteNominal()) {
                    int n = (int) PApplet.map(applet.mouseX - getX(), border, getWidth() - border, 0, categories.size());
                    if (n < 0 || n >= categories.size()) {
                        showValue = false;
                    } else {
                        value = categories.get(n);
                    }
                }
            } else if (layerVisibilities.get("minmaxmarkers") && (minMarker.getShape().getBounds().contains(applet.mouseX - getX() + 2, applet.mouseY - getY()))) {
                showValue = true;
                value = df.format(((PaletteContinuous) palette).getMin());
            } else if (layerVisibilities.get("minmaxmarkers") && (maxMarker.getShape().getBounds().contains(applet.mouseX - getX() - 2, applet.mouseY - getY()))) {
                showValue = true;
                value = df.format(((PaletteContinuous) palette).getMax());
            } else if (layerVisibilities.get("divmarker") && (divMarker.getShape().getBounds().contains(applet.mouseX - getX(), applet.mouseY - getY()))) {
                showValue = true;
                value = df.format(((PaletteDiverging) palette).getPointOfDivergence());
            }

            if (showValue) {

                // The label is centred on the mouse. Where it would cross an edge, it is aligned
                // to the border on that side instead.
                int textW = (int) applet.textWidth(value);
                int x = (int) (applet.mouseX - getX());
                if ((x - textW / 2) < border) {
                    applet.textAlign(PApplet.LEFT, PApplet.TOP);
                    x = border;
                } else if ((x + textW / 2) > getWidth() - border) {
                    applet.textAlign(PApplet.RIGHT, PApplet.TOP);
                    x = (int) getWidth() - border;
                }
                // The value is drawn 17 px above the bottom border, inside the text strip.
                applet.text(value, x, getHeight() - border - 17f);
            }
        }
    }

    class LegendContentListener extends PAShapeAdapter {

        @Override
        public void shapeDragged(PAShape shape, float dx, float dy) {

            // The new value comes from the pointer position rather than from dx, so the dragged
            // bound jumps to wherever the mouse is.
            float newValue = screenX2Value(applet.mouseX);

            // Each drag changes the palette, then update() moves the markers and recolours the
            // legend, and then the data panels recolour.
            if (palette instanceof PaletteContinuous && shape.equals(minMarker)) {
                ((PaletteContinuous) palette).setMin(newValue);
                update();
                updateDataPanels();
            } else if (palette instanceof PaletteContinuous && shape.equals(maxMarker)) {
                ((PaletteContinuous) palette).setMax(newValue);
                update();
                updateDataPanels();
            } else if (palette instanceof PaletteDiverging && shape.equals(divMarker)) {
                ((PaletteDiverging) palette).setPointOfDivergence(newValue);
                update();
                updateDataPanels();
            }
        }

        @Override
        public void shapeEntered(PAShape shape) {

            // Only the block area counts as hovering; the 20 px text strip below it does not.
            if (applet.mouseY < getY() + getHeight() - border - 20f) {

                try {
                    // Only numeric ids are bin indices; a histogram's faded block "-b" stands for
                    // bin b. Category ids leave curBlock unchanged.
                    curBlock = Math.abs(Integer.parseInt(shape.getId()));
                } catch (NumberFormatException e) {
                }

                if (highlightOnDataPanels && !dataPanels.isEmpty()) {
                    PALegend.this.clearSelected();
                    PALegend.this.addShapeToHighlight(shape);
                    // Only a continuous palette's bins have value ranges to highlight.
                    if (isPaletteContinuous()) for (PADataPanel panel : dataPanels) {
                        // blockMins and blockMaxes give the value range that the data panels
                        // highlight.
                        panel.highlightShapesOnColourData(blockMins[curBlock], blockMaxes[curBlock]);
                    }
                }
            }


            // Restarts the draw loop so the hover changes appear.
            applet.loop();
        }

        @Override
        public void shapeExited(PAShape shape) {
            // Leaving a block clears the hovered bin, so getCurRange returns null.
            curBlock = -1;
        }
    }
}
