package aidan.processing.shapes;

import aidan.shapefile.Geom;
import aidan.shapefile.Node;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import processing.core.PGraphicsJava2D;

/**
 * A class for drawing polygon paths.
 */
public class PAPolygon extends PAShape implements Serializable
{
    /**
     * Holds every sub-path. getShape() returns this same object, so changes made through it change
     * the polygon.
     */
    GeneralPath generalPath;

    /**
     * Controls whether Processing's polygon drawing or Java2D is used.
     */
    public static boolean USE_PROCESSINGS_DRAWING = true;

    /**
     * Create a new polygon from an array of x and y values.
     * 
     * @param x
     * @param y
     */
    public PAPolygon(float[] x, float[] y)
    {
        super();
        this.generalPath = new GeneralPath();
        addPolyCoords(x, y);
    }

    /**
     * Create a new polygon from a shape.
     * 
     * @param shape the shape
     */
    public PAPolygon(Shape shape)
    {
        super();
        this.generalPath = new GeneralPath(shape);
    }

    /**
     * Create a polygon from a Shapefile coordinate.
     * 
     * @param geom a Shapefile geometry.
     * @param xFactor a X axis scale factor.
     * @param yFactor a Y axis scale factor.
     */
    public PAPolygon(Geom geom, float xFactor, float yFactor)
    {
        super();
        this.generalPath = new GeneralPath();

        // Each part of the geometry becomes a separate sub-path.
        Iterator<ArrayList<Node>> it = geom.getPartsAsNodes().iterator();

        while (it.hasNext())
        {
            ArrayList<Node> part = it.next();
            Iterator<Node> it1 = part.iterator();

            float[] xs = new float[part.size()];
            float[] ys = new float[part.size()];
            int i = 0;

            while (it1.hasNext())
            {
                Node node = it1.next();
                // For example, a node x of 10.0 with xFactor 2 becomes 20.0.
                xs[i] = (float)node.getX() * xFactor;
                ys[i] = (float)node.getY() * yFactor;
                i++;
            }

            addPolyCoords(xs, ys);
        }
    }

    /**
     * Adds some more coordinates to the polygon as a new sub-path.
     * 
     * @param x
     * @param y
     */
    public void addPolyCoords(float[] x, float[] y)
    {
        // Empty input adds nothing. y is indexed by x's indices, so it must be at least as long as
        // x. Each call starts a new open sub-path.
        if (x.length == 0) return;

        generalPath.moveTo(x[0], y[0]);

        for (int i = 1; i < x.length; i++)
        {
            generalPath.lineTo(x[i], y[i]);
        }
    }

    @Override
    protected void drawShape()
    {
        if (USE_PROCESSINGS_DRAWING)
        {
            // This branch draws only when fill is on or the fill colour has non-zero alpha.
            if (applet.g.fill || applet.alpha(applet.g.fillColor) != 0)
            {
                // Only the first coordinate pair is used, which is the end point for MOVETO and
                // LINETO segments.
                float[] coords = new float[6];
                PathIterator pi = getShape().getPathIterator(null);
                while (!pi.isDone())
                {
                    int type = pi.currentSegment(coords);
                    if (type == PathIterator.SEG_MOVETO)
                    {
                        // Each MOVETO ends the current vertex run and starts another, so every
                        // sub-path is drawn as its own closed shape.
                        applet.endShape(applet.CLOSE);
                        applet.beginShape();
                        applet.vertex(coords[0], coords[1]);
                    }
                    else if (type == PathIterator.SEG_CLOSE)
                    {
                        applet.endShape(applet.CLOSE);
                    }
                    else
                    {
                        applet.vertex(coords[0], coords[1]);
                    }
                    pi.next();
                }
                // Closes the last sub-path, like the others.
                applet.endShape(applet.CLOSE);
                return;
            }
        }
        else
        {
            // This cast requires the Java2D renderer and throws ClassCastException with any other.
            Graphics2D g2 = ((PGraphicsJava2D)applet.g).g2;
            AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER);
            g2.setComposite(alphaComposite);

            if (applet.g.fill)
            {
                // The true flag keeps the alpha byte of Processing's ARGB colour.
                g2.setColor(new java.awt.Color(applet.g.fillColor, true));
                g2.fill(getShape());
            }

            if (applet.g.stroke)
            {
                g2.setStroke(new BasicStroke(applet.g.strokeWeight));
                g2.setColor(new java.awt.Color(applet.g.strokeColor, true));
                g2.draw(getShape());
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see aidan.processing.shapes.PAShape#move(float, float)
     */
    @Override
    public void move(float dx, float dy)
    {
        generalPath.transform(AffineTransform.getTranslateInstance(dx, dy));
    }

    /*
     * (non-Javadoc)
     * 
     * @see aidan.processing.shapes.PAShape#getShape()
     */
    @Override
    public Shape getShape()
    {
        return generalPath;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * aidan.processing.shapes.PAShape#reScaleToBb(java.awt.geom.Rectangle2D,
     * java.awt.geom.Rectangle2D)
     */
    @Override
    public void reScaleToBb(Rectangle2D thisBb, Rectangle2D bb)
    {
        // These factors map thisBb's size onto bb. For example, a width of 10 onto a width of 20
        // gives sx = 2.
        double sx = bb.getWidth() / thisBb.getWidth();
        double sy = bb.getHeight() / thisBb.getHeight();

        double dx = bb.getX() - thisBb.getX();
        double dy = bb.getY() - thisBb.getY();

        // The transforms apply right to left: move thisBb's corner to the origin, scale, then move
        // it to bb's corner. With thisBb (5,5,10,10) and bb (0,0,20,20), the point (15,15) becomes
        // (10,10), then (20,20), then stays (20,20).
        AffineTransform tr = AffineTransform.getTranslateInstance(thisBb.getX() + dx, thisBb
                .getY()
                + dy);
        tr.concatenate(AffineTransform.getScaleInstance(sx, sy));
        tr.concatenate(AffineTransform.getTranslateInstance(thisBb.getX() * -1, thisBb.getY()
                * -1));

        generalPath.transform(tr);
    }

    /*
     * Path points are written as x/y pairs; Float.MAX_VALUE pairs mark a
     * closed sub-path and -Float.MAX_VALUE pairs mark the end. A sub-path
     * that is not closed is closed before the next one starts.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeObject(id);
        out.writeInt(borderColour);
        out.writeFloat(borderWidth);
        out.writeInt(fillColour);

        float[] coords = new float[6];
        PathIterator pi = generalPath.getPathIterator(null);
        boolean closed = true;

        while (!pi.isDone())
        {
            int type = pi.currentSegment(coords);
            if (type == PathIterator.SEG_CLOSE || (type == PathIterator.SEG_MOVETO && !closed))
            {
                // The close marker pair carries no coordinates.
                out.writeFloat(Float.MAX_VALUE);
                out.writeFloat(Float.MAX_VALUE);
                closed = true;
            }
            if (type != PathIterator.SEG_CLOSE)
            {
                closed = false;
                // Writes the first pair, which is the end point of moves and lines.
                out.writeFloat(coords[0]);
                out.writeFloat(coords[1]);
            }
            pi.next();
        }

        // The terminator pair that readObject stops on.
        out.writeFloat(-Float.MAX_VALUE);
        out.writeFloat(-Float.MAX_VALUE);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        id = (String)in.readObject();
        borderColour = in.readInt();
        borderWidth = in.readFloat();
        fillColour = in.readInt();
        generalPath = new GeneralPath();

        float x = in.readFloat();
        float y = in.readFloat();

        // The first pair read always starts a sub-path.
        generalPath.moveTo(x, y);

        // Stops once either coordinate equals the terminator value.
        while (x != -Float.MAX_VALUE && y != -Float.MAX_VALUE)
        {
            x = in.readFloat();
            y = in.readFloat();

            if (x == Float.MAX_VALUE && y == Float.MAX_VALUE)
            {
                generalPath.closePath();
                // After a close, the next pair starts a new sub-path unless it is the terminator.
                x = in.readFloat();
                y = in.readFloat();
                // skip if ending
                if (x == -Float.MAX_VALUE || y == -Float.MAX_VALUE) continue;
                // set as start of next poly
                generalPath.moveTo(x, y);
            }
            else if (x != -Float.MAX_VALUE && y != -Float.MAX_VALUE)
            {
                // Any other pair but the terminator extends the current sub-path.
                generalPath.lineTo(x, y);
            }
        }
    }
}
