/*
 * Static helpers that each write a message to the Android log under their own fixed tag. eLog logs
 * at error level and the others at verbose level, so callers pick the tag by choosing the method.
 */
package net.bratezo.assist;

import android.util.Log;

public class LogUtil {
	public static void debugLog(String msg) {
		Log.v("debug", msg);
	}

	public static void eLog(String msg) {
		Log.e("err", msg);
	}

	public static void editImg(String msg) {
		Log.v("editImg", msg);
	}

	public static void saveTotalData(String msg) {
		Log.v("totaldata", msg);
	}

	public static void saveRecord(String msg) {
		Log.v("record", msg);
	}

	public static void checkSync(String msg) {
		Log.v("sync", msg);
	}

	public static void mob(String msg) {
		Log.v("mob", msg);
	}

	public static void track(String msg) {
		Log.v("track", msg);
	}

	public static void contact(String msg) {
		// The tag here is not the method name, so filter on "ypcontact".
		Log.v("ypcontact", msg);
	}

	public static void waterm(String msg) {
		Log.v("waterm", msg);
	}
}
