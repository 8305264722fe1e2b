/*
 * Holds a mutable pixel pair from GoogleProjection and turns it into a JTS Coordinate with x and y
 * unchanged; toString joins the two with a comma.
 */
package shawn.projection;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * A point in the world's pixels at one zoom level: x east, y south.
 */
public class PixelPoint {
    public double x;
    public double y;

    public PixelPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Coordinate toCoordinate() {
        return new Coordinate(x, y);
    }

    @Override
    public String toString() {
        return x + "," + y;
    }
}
