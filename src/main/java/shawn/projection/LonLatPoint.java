/*
 * Holds a mutable pair of degrees; the Coordinate constructor reads x as lon and y as lat, and
 * toString separates them with a tab, e.g. "116.4\t39.9".
 */
package shawn.projection;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * A point in degrees: lon east, lat north.
 */
public class LonLatPoint {
    public double lon;
    public double lat;

    public LonLatPoint(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public LonLatPoint(Coordinate coordinate) {
        this(coordinate.x, coordinate.y);
    }

    @Override
    public String toString() {
        return lon + "\t" + lat;
    }
}
