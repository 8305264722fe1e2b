/*
 * Holds the server URLs, UDP ports and storage folders as static fields; every derived value is
 * built once, when the class loads.
 */
package net.bratezo.assist;

import android.os.Environment;

/**
 * Server addresses and the app's folders. The server and UDP addresses are settings (system
 * properties bratezo.server and bratezo.udp.host) that default to this machine.
 */
public class Constants {
    public static String endpoints = System.getProperty("bratezo.server", "http://127.0.0.1:8080");
    /**
     * Copied at class load, so a later change to endpoints does not reach it; endpoints_udp_group
     * behaves the same way.
     */
    public static String endpoints_img = endpoints;
    public static String endpoints_udp_match = System.getProperty("bratezo.udp.host", "127.0.0.1");
    public static String endpoints_udp_group = endpoints_udp_match;
    public static int udpPortMatch = 9001;
    public static int udpPortGroup = 9002;

    public static String appPath = Environment.getExternalStorageDirectory().getPath() + "/BrateZo/";
    /**
     * Each folder ends in '/', so file names can be appended directly, e.g. tempPath + "x.jpg".
     */
    public static String tempPath = appPath + "temp/";
    public static String sportPho = appPath + "sportPho/";
    public static String sportPho_s = appPath + "sportPho_s/";
    public static String markerPath = appPath + "marker/";
    public static String avatarPath = appPath + "avatar/";
    public static String logPath = appPath + "log/";
}
