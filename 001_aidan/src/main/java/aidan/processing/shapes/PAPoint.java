package aidan.processing.shapes;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import processing.core.PApplet;

/**
 * A point shape, just a circle at the moment.
 */
public class PAPoint extends PAShape implements Serializable
{
    protected Point2D point;

    protected float r;

    private double scaleX;

    private double scaleY;

    /**
     * Create a new point with a location and radius.
     * 
     * @param x
     * @param y
     * @param r
     */
    public PAPoint(float x, float y, float r)
    {
        super();
        this.point = new Point2D.Float(x, y);
        this.r = r;
    }

    @Override
    protected void drawShape()
    {
        // Work out the world-to-screen scaling factor by projecting two
        // points 1000 units apart through the current transformation.
        scaleX = 1000 / (applet.screenX(1000, 1000) - applet.screenX(0, 0));
        // Both factors are world units per screen pixel and are kept for getShape(). For example,
        // if 1000 units span 500 pixels then scaleX is 2. Until the first draw they stay 0, and
        // getShape() returns a zero-size ellipse.
        scaleY = 1000 / (applet.screenY(1000, 1000) - applet.screenY(0, 0));
        // Scale in x and y.

        applet.ellipseMode(0);

        // Because the ellipse is sized by scaleX and scaleY, the point keeps a radius of r screen
        // pixels at any zoom level.
        Ellipse2D ellipse = (Ellipse2D)getShape();

        applet.ellipse((float)ellipse.getX(), (float)ellipse.getY(), (float)ellipse.getWidth(),
                (float)ellipse.getHeight());
    }

    /*
     * (non-Javadoc)
     * 
     * @see aidan.processing.shapes.PAShape#move(float, float)
     */
    @Override
    public void move(float dx, float dy)
    {
        point.setLocation(point.getX() + dx, point.getY() + dy);
    }

    /*
     * (non-Javadoc)
     * 
     * @see aidan.processing.shapes.PAShape#getShape()
     */
    @Override
    public Shape getShape()
    {
        // Radius converted using the scale computed in drawShape()
        final double xr = r * scaleX;
        // With r = 5 and scaleY = 2, yr is 10 world units, which is 5 pixels on screen.
        final double yr = r * scaleY;

        Ellipse2D ellipse =
            new Ellipse2D.Float((float)(point.getX() - xr), (float)(point.getY() - yr),
                    (float)(xr * 2), (float)(yr * 2));

        return ellipse;
    }

    @Override
    public String toString()
    {
        return point.getX() + "," + point.getY();
    }

    public void changeGeometry(Shape shape, PATransition animStep)
    {
        PApplet.println("Not implemented yet!");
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
        // Points are not rescaled.
    }

    /**
     * The field order here must match readObject exactly. The point is written as two floats and r
     * as a third.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeObject(id);
        out.writeInt(borderColour);
        out.writeFloat(borderWidth);
        out.writeInt(fillColour);

        out.writeFloat(getX());
        out.writeFloat(getY());
        out.writeFloat(r);
    }

    /**
     * scaleX and scaleY are not stored, so they are 0 again until the next drawShape().
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        id = (String)in.readObject();
        borderColour = in.readInt();
        borderWidth = in.readFloat();
        fillColour = in.readInt();

        float x = in.readFloat();
        float y = in.readFloat();
        r = in.readFloat();
        this.point = new Point2D.Float(x, y);
    }
}
