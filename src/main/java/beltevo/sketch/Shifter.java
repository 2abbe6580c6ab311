package beltevo.sketch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.maps.geom.Point2;
import jeeb.lib.util.Vertex3d;

/**
 * Adds a fixed offset to coordinates. In subtraction mode the offset is negated once at
 * construction, so the shift methods always add. Example: init (10, 20, 0) with additionMode false
 * gives shiftX(15) = 5.
 */
public class Shifter implements Serializable {

    private double xInit;
    private double yInit;
    private double zInit;

    /**
     * Shifter constructor.
     * 
     * @param vInit The initial vertex.
     * @param additionMode true if shifts are added to the data, false if shifts are substracted
     *        from the data.
     */
    public Shifter(Vertex3d vInit, boolean additionMode) {
        this(vInit.x, vInit.y, vInit.z, additionMode);
    }

    /**
     * Shifter constructor.
     * 
     * @param xInit The initial x coordinate.
     * @param yInit The initial y coordinate.
     * @param zInit The initial z coordinate.
     * @param additionMode true if shifts are added to the data, false if shifts are substracted
     *        from the data.
     */
    public Shifter(double xInit, double yInit, double zInit, boolean additionMode) {
        if (!additionMode) {
            xInit = -xInit;
            yInit = -yInit;
            zInit = -zInit;
        }
        this.xInit = xInit;
        this.yInit = yInit;
        this.zInit = zInit;
    }

    /**
     * Shifted point.
     */
    public Point2 shift(Point2 p) {
        // Returns a new point and leaves the argument unchanged.
        return new Point2(shiftX(p.getX()), shiftY(p.getY()));
    }

    /**
     * Shifted vertex.
     */
    public Vertex3d shift(Vertex3d v) {
        return new Vertex3d(shiftX(v.x), shiftY(v.y), shiftZ(v.z));
    }

    /**
     * Returns a new list in the same order; the input list is not modified.
     */
    public List<Point2> shiftPoint2s(List<Point2> points) {
        List<Point2> res = new ArrayList<Point2>();
        for (Point2 p : points) {
            res.add(shift(p));
        }
        return res;
    }

    /**
     * Returns a new list in the same order; the input list is not modified.
     */
    public List<Vertex3d> shift(List<Vertex3d> vertices) {
        List<Vertex3d> res = new ArrayList<Vertex3d>();
        for (Vertex3d v : vertices) {
            res.add(shift(v));
        }
        return res;
    }

    public double shiftX(double x) {
        return x + xInit;
    }

    public double shiftY(double y) {
        return y + yInit;
    }

    public double shiftZ(double z) {
        return z + zInit;
    }
}
