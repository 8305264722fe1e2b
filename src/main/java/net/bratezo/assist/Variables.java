/*
 * Holds app-wide mutable state as static fields that screens read and write directly, with no
 * locking or persistence; the values are lost when the process ends. isPlatformBinded reads
 * userinfo.
 */
package net.bratezo.assist;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * State shared by the screens while the app lives.
 */
public class Variables {
    /** Paths of the photos of the record being edited. */
    public static ArrayList<String> spPaths = new ArrayList<String>();
    public static Bitmap avatar_default;
    /** The signed-in user's id; 0 while nobody is signed in. */
    public static int uid = 0;
    /** 1 when a user is signed in. */
    public static int islogin = 0;
    /**
     * The signed-in user's record; null until set, which isPlatformBinded treats as not bound.
     */
    public static JSONObject userinfo;
    public static String pid = "";
    public static Bitmap editBitmap;
    /** Set when a collage or photo has been saved, so the picking screens close. */
    public static boolean imgSave = false;
    public static boolean refreshList = false;
    public static boolean needUpdate = false;
    public static int weatherCode = 0;
    /**
     * Time in ms when the class was first loaded.
     */
    public static long testStamp = System.currentTimeMillis();
    public static String activityOnFront;
    /** Avatar base size in dp. */
    public static int PORTRAIT_WIDTH_BASE = 86;
    public static int toUserInfo = 0;
    /** Country name to country code. */
    public static Map<String, String> countryData;
    public static List<String> watermarkers;
    public static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMM");
    public static SimpleDateFormat sdf2 = new SimpleDateFormat("dd");

    /** Today's photo folder, relative to Constants.sportPho, without the trailing '/'. */
    public static String getPhoDir() {
        Date date = new Date();
        // Gives the month as six digits, then '/', then the day as two digits, both in the
        // device's time zone.
        return sdf1.format(date) + "/" + sdf2.format(date);
    }
}
