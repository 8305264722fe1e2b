/*
 * Reads and writes a few app-wide values in one private preferences file: contact phones, the list
 * of watermark group ids, two JSON strings and an upload flag. Each setter commits at once, so a
 * getter called right after sees the new value.
 */
package net.bratezo.assist;

import android.content.Context;
import android.content.SharedPreferences;

import net.bratezo.activity.BrateZo01App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Values kept across starts in SharedPreferences.
 */
public class DataTool {
    /** The built-in watermark group, always present. */
    public static final String DEFAULT_MARKER = "1";

    private static SharedPreferences sp() {
        // Needs BrateZo01App.instance to be set before any call; the file is looked up again on
        // every access.
        return BrateZo01App.instance.getSharedPreferences("datatool", Context.MODE_PRIVATE);
    }

    public static String getContactPhones() {
        return sp().getString("contactPhones", "");
    }

    public static void setContactPhones(String phones) {
        sp().edit().putString("contactPhones", phones).commit();
    }

    /** Ids of the watermark groups on this device, the built-in group first. */
    public static List<String> getMarkers() {
        List<String> markers = new ArrayList<String>();
        markers.add(DEFAULT_MARKER);
        String saved = sp().getString("markers", "");
        if (saved.length() > 0) {
            // Duplicates and a saved "1" are dropped, e.g. "5,1,5,7" gives [1, 5, 7].
            for (String id : Arrays.asList(saved.split(","))) {
                if (!markers.contains(id)) {
                    markers.add(id);
                }
            }
        }
        return markers;
    }

    /** Adds a downloaded group's id to getMarkers(). */
    public static void addMarker(String id) {
        String saved = sp().getString("markers", "");
        // Appends without checking for the id, so repeats can be stored; getMarkers drops them
        // when reading.
        sp().edit().putString("markers", saved.length() > 0 ? saved + "," + id : id).commit();
    }

    public static String getMarkersJsonStr() {
        // Defaults to an empty JSON array when nothing is saved; getMarkerAutoPlayUrls does the
        // same.
        return sp().getString("markersJson", "[]");
    }

    public static void setMarkersJsonStr(String json) {
        sp().edit().putString("markersJson", json).commit();
    }

    public static String getMarkerAutoPlayUrls() {
        return sp().getString("markerAutoPlayUrls", "[]");
    }

    public static void setMarkerAutoPlayUrls(String json) {
        sp().edit().putString("markerAutoPlayUrls", json).commit();
    }

    public static int getUserinfoUploaded() {
        return sp().getInt("userinfoUploaded", 0);
    }

    public static void setUserinfoUploaded(int uploaded) {
        sp().edit().putInt("userinfoUploaded", uploaded).commit();
    }
}
