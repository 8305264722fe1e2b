/*
 * Holds one run's results as public fields that callers fill in; BinaryIOManager adds the track
 * points, and during() returns duration unchanged, so it is also in ms.
 */
package net.bratezo.engine.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * A run: its track, distance in metres, pace in seconds per km and duration.
 */
public class RunManager {
    public List<GpsPoint> GPSList = new ArrayList<GpsPoint>();
    public double distance;
    public int secondPerKm;
    /** Duration in ms. */
    public long duration;

    /** The run's duration in ms. */
    public long during() {
        return duration;
    }
}
