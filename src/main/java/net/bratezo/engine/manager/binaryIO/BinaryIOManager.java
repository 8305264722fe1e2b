/*
 * Turns a track file into a RunManager whose GPSList holds the points in file order; distance,
 * pace and duration stay 0 because the file does not hold them.
 */
package net.bratezo.engine.manager.binaryIO;

import net.bratezo.engine.manager.GpsPoint;
import net.bratezo.engine.manager.RunManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a finished run's track file. Layout, big-endian: an int point count, then each point's
 * longitude and latitude as doubles.
 */
public class BinaryIOManager {

    /** The run in the file; a file that can't be read gives a run with the points read so far. */
    public static RunManager readBinary(String path) {
        RunManager run = new RunManager();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            // A count of 0 or less reads no points; a count larger than the file holds ends in an
            // EOFException after the points that fit.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                double lon = in.readDouble();
                double lat = in.readDouble();
                run.GPSList.add(new GpsPoint(lon, lat));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return run;
    }
}
