/*
 * Holds a polyline, possibly made of several disconnected parts, as a java.awt GeneralPath built
 * from coordinate arrays, an existing Shape or a shapefile Geom. drawShape walks the path and
 * starts a new Processing vertex run at each move-to, while move and reScaleToBb transform the
 * path in place. The fill is always forced transparent.
 */
package aidan.processing.shapes;

import aidan.shapefile.Geom;
import aidan.shapefile.Node;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A line which is drawn to the display.
 * 
 */
public class PALine extends PAShape {

    protected GeneralPath generalPath;
    GeneralPath newGeneralPath;

    public PALine(float[] x, float[] y) {
        generalPath = new GeneralPath();
        addPolyCoords(x, y);
        setFillColour(applet.color(0, 0, 0, 0));
    }

    public PALine(Shape shape) {
        generalPath = new GeneralPath(shape);
        setFillColour(applet.color(0, 0, 0, 0));
    }

    public PALine(Geom geom, float xFactor, float yFactor) {
        generalPath = new GeneralPath();

        // Geom -> (parts []) -> (nodes [])

        for (Iterator<ArrayList<Node>> it = geom.getPartsAsNodes().iterator(); it.hasNext();) {
            ArrayList<Node> part = it.next();

            // The break lets this loop body run at most once per part: it copies every node of the
            // part, scaled by xFactor and yFactor, into one subpath, and an empty part adds
            // nothing.
            for (Iterator<Node> it1 = part.iterator(); it1.hasNext();) {

                float[] xs = new float[part.size()];
                float[] ys = new float[part.size()];
                int i = 0;
                
                for (Iterator<Node> it2 = part.iterator(); it2.hasNext();) {

                    Node node = it2.next();

                    xs[i] = (float) node.getX() * xFactor;
                    ys[i] = (float) node.getY() * yFactor;

                    i++;
                }
                addPolyCoords(xs, ys);
                break;
            }

        }

        setFillColour(applet.color(0, 0, 0, 0));
        
    }

    public void addPolyCoords(float[] x, float[] y) {
        // An empty array adds nothing; otherwise y must be at least as long as x.
        if (x.length == 0) {
            return;
        }
        generalPath.moveTo(x[0], y[0]);
        for (int i = 1; i < x.length; i++) {
            generalPath.lineTo(x[i], y[i]);
        }
    }

    protected void drawShape() {

        float[] coords = new float[6];
        PathIterator pi = ((GeneralPath) getShape()).getPathIterator(null);

        applet.beginShape(4);

        while (!pi.isDone()) {

            int type = pi.currentSegment(coords);
            // Each move-to closes the current vertex run and opens a new one, so separate parts
            // are not joined by an extra segment.
            if (type == PathIterator.SEG_MOVETO) {
                applet.endShape();
                applet.beginShape();
            }
            // Only the first coordinate pair is read, which is the end point of a move-to or
            // line-to segment.
            applet.vertex(coords[0], coords[1]);
            pi.next();
        }
        applet.endShape();
    }

    public void move(float dx, float dy) {
        generalPath.transform(AffineTransform.getTranslateInstance(dx, dy));
    }

    public Shape getShape() {
        return generalPath;
    }

    /*
     * Lines only have a stroke colour
     */
    public void setFillColour(int col) {
        // The argument is ignored, so the constructors' calls and any later call leave the fill
        // transparent.
        this.fillColour = applet.color(0, 0, 0, 0);
    }

    @Override
    public void reScaleToBb(Rectangle2D thisBb, Rectangle2D bb) {

        // Example: thisBb (10, 10, 20, 20) and bb (0, 0, 40, 10) give sx 2 and sy 0.5. The point
        // (20, 30) becomes (10, 20), then (20, 10), and stays (20, 10) after the shift by bb's
        // corner (0, 0).
        double sx = bb.getWidth() / thisBb.getWidth();
        double sy = bb.getHeight() / thisBb.getHeight();

        // Applied right to left: move thisBb's corner to the origin, scale, then move it to bb's corner.
        AffineTransform tr = AffineTransform.getTranslateInstance(bb.getX(), bb.getY());
        tr.concatenate(AffineTransform.getScaleInstance(sx, sy));
        tr.concatenate(AffineTransform.getTranslateInstance(-thisBb.getX(), -thisBb.getY()));

        generalPath.transform(tr);
    }
}
