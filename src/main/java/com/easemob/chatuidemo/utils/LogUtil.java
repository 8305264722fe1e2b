/*
 * Thin static wrappers over android.util.Log, each logging its message under one fixed tag so a
 * topic's output can be filtered by that tag. eLog logs at error level and every other method logs
 * at verbose level.
 */
package com.easemob.chatuidemo.utils;

import android.util.Log;

public class LogUtil {
	/**
	 * Some tags differ from their method names, such as testRefresh logging under refreshdata and
	 * contact under ypcontact.
	 */
	public static void debugLog(String str) {
		Log.v("debugyp", str);
	}

	public static void eLog(String str) {
		Log.e("err", str);
	}
	public static void editImg(String str) {
		Log.v("editImg", str);
	}
	public static void saveTotalData(String str) {
		Log.v("totaldata", str);
	}
	public static void saveRecord(String str) {
		Log.v("record", str);
	}
	public static void checkSync(String str) {
		Log.v("sync", str);
	}
	public static void mob(String str) {
		Log.v("mob", str);
	}
	public static void track(String str) {
		Log.v("track", str);
	}
	public static void contact(String str) {
		Log.v("ypcontact", str);
	}
	public static void longTask(String str) {
		Log.v("longTask", str);
	}
	public static void hc(String str) {
		Log.v("hc", str);
	}
	public static void testGps(String str) {
		Log.v("testGps", str);
	}
	public static void testweather(String str) {
		Log.v("testweather", str);
	}
	public static void testlogin(String str) {
		Log.v("testlogin", str);
	}
	public static void testRefresh(String str) {
		Log.v("refreshdata", str);
	}
	
}
