/*
 * Holds one track point immutably, longitude first as in the track file; BinaryIOManager creates
 * the points and RunManager keeps them in GPSList.
 */
package net.bratezo.engine.manager;

/**
 * One point of a run's track, in degrees.
 */
public class GpsPoint {
    private final double lon;
    private final double lat;

    public GpsPoint(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }
}
