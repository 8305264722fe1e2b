/*
 * Formats sport values for display: a pace and an elapsed time are split into three parts by
 * BrateZo01App.cal, and a distance is divided by 1000 with two decimals.
 */
package net.bratezo.assist;

import net.bratezo.activity.BrateZo01App;

public class ConvertSportData {

	public static String convertPaceToString(int paceInt) {
		int[] speeds = BrateZo01App.cal(paceInt);
		String paceStr = String.format("%02d'%02d\"", speeds[1], speeds[2]);
		// The first part is added, with a colon, only when it is non-zero.
		if (speeds[0] != 0) {
			paceStr = speeds[0] + ":" + paceStr;
		}
		return paceStr;
	}

	public static String convertDistanceToString(double distance) {
		// Example: 12340.0 becomes "12.34".
		return String.format("%.2f", distance / 1000.0);
	}

	public static String convertUtimeToString(long utime) {
		long total = (utime / 1000);
		int[] fen = BrateZo01App.cal(total);
		StringBuilder sb = new StringBuilder();
		// Each part below 10 gets a leading zero, so every part shows at least two digits.
		if (fen[0] <= 9)
			sb.append("0");
		sb.append(fen[0]).append(":");
		if (fen[1] <= 9)
			sb.append("0");
		sb.append(fen[1]).append(":");
		if (fen[2] <= 9)
			sb.append("0");
		sb.append(fen[2]);
		return sb.toString();
	}
}
