/*
 * Formats a count of seconds as a clock string: up to 59 gives 00:SS, 60 to 3599 gives MM:SS, and
 * 3600 or more gives H:MM:SS with unpadded hours. For example, 125 gives 02:05 and 3725 gives
 * 1:02:05.
 */
package net.bratezo.assist;

public class TimeUtil {

	public static String getTimeOfSeconds(int second) {
		String time = null;
		if (second > 60) {
			if (second>60 && second<3600) {//>60秒小于3600秒
				time = second / 60 >= 10 ? "" + second/ 60 : "0"+ second/60;

				time += ":";

				time += second % 60 >= 10 ? "" + second % 60 : "0" + second % 60;

			} else {//大于3600秒
				
				time = second / 3600 > 10 ? "" + second / 3600 : ""+ second / 3600;// 小时
				time += ":";

				time += second % 3600 / 60 >= 10 ? "" + second % 3600 / 60 : "0" + second % 3600 / 60;// 分钟
				time += ":";
				
				time += second % 3600 % 60 >= 10 ? "" + second % 3600 % 60 : "0"+ second % 3600 % 60;// 秒
				
			}
			
		} else {
			if (60==second) {
				time = "01:00";
			} else {
				time = "00:";
				time +=second >= 10 ? "" + second : "0" + second;
			}
			
		}

		return time;
	}
}
