/*
 * Maps a numeric weather code, together with the current local hour, to an Android drawable
 * resource id. Both lookup methods first call dayOrNight, which reads the device clock, so the
 * same code yields a different drawable before and after 07:00 and 18:00 local time.
 * getWeatherIconId chooses between two sets of 33 drawables, one for day and one for night.
 * getWeatherMarkId also splits each time-of-day set by whether the caller's color is exactly
 * Color.WHITE, which gives four sets of 33. The class holds no state, so calls can come in any
 * order, and codes outside 1 to 33 return 0 in every set.
 */
package net.bratezo.assist;

import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.bratezo.activity.R;

/**
 * Static-only helper with no fields. Nothing caches the hour or the chosen ids, so every lookup is
 * worked out again from the clock and the switch tables.
 */
public class WeatherUtil {
    /**
     * Returns weather_icon_d_N when dayOrNight returns 1 and weather_icon_n_N otherwise, where N
     * equals code. For example, code 4 at 10:00 gives weather_icon_d_4, and the same code at 22:00
     * gives weather_icon_n_4. No color input plays a part here, unlike getWeatherMarkId.
     */
    public static int getWeatherIconId(int code) {
        // Starts at 0 and stays 0 when no case matches. A code of 0, a negative code or a code
        // above 33 therefore returns 0, which Android never assigns to a real resource, so 0 marks
        // an unmatched code.
        int eachIconId = 0;
        // Only the value 1 selects the day set, and any other return value lands in the night
        // branch. The hour is read once here, so the whole lookup rests on one time-of-day
        // decision.
        if (dayOrNight() == 1) { //白天
            // Each case N assigns weather_icon_d_N, and the suffix always equals the code.
            // Supporting a new code means adding a case here, in the night switch below and in all
            // four switches of getWeatherMarkId, along with the matching drawables.
            switch (code) {
                case 1:
                    // The R.drawable constants are integer ids generated at build time, so the
                    // switch compares plain ints and returns a plain int.
                    eachIconId = R.drawable.weather_icon_d_1;
                    break;
                case 2:
                    eachIconId = R.drawable.weather_icon_d_2;
                    break;
                case 3:
                    eachIconId = R.drawable.weather_icon_d_3;
                    break;
                case 4:
                    eachIconId = R.drawable.weather_icon_d_4;
                    break;
                case 5:
                    eachIconId = R.drawable.weather_icon_d_5;
                    break;
                case 6:
                    eachIconId = R.drawable.weather_icon_d_6;
                    break;
                case 7:
                    eachIconId = R.drawable.weather_icon_d_7;
                    break;
                case 8:
                    eachIconId = R.drawable.weather_icon_d_8;
                    break;
                case 9:
                    eachIconId = R.drawable.weather_icon_d_9;
                    break;
                case 10:
                    eachIconId = R.drawable.weather_icon_d_10;
                    break;
                case 11:
                    eachIconId = R.drawable.weather_icon_d_11;
                    break;
                case 12:
                    eachIconId = R.drawable.weather_icon_d_12;
                    break;
                case 13:
                    eachIconId = R.drawable.weather_icon_d_13;
                    break;
                case 14:
                    eachIconId = R.drawable.weather_icon_d_14;
                    break;
                case 15:
                    eachIconId = R.drawable.weather_icon_d_15;
                    break;
                case 16:
                    eachIconId = R.drawable.weather_icon_d_16;
                    break;
                case 17:
                    eachIconId = R.drawable.weather_icon_d_17;
                    break;
                case 18:
                    eachIconId = R.drawable.weather_icon_d_18;
                    break;
                case 19:
                    eachIconId = R.drawable.weather_icon_d_19;
                    break;
                case 20:
                    eachIconId = R.drawable.weather_icon_d_20;
                    break;
                case 21:
                    eachIconId = R.drawable.weather_icon_d_21;
                    break;
                case 22:
                    eachIconId = R.drawable.weather_icon_d_22;
                    break;
                case 23:
                    eachIconId = R.drawable.weather_icon_d_23;
                    break;
                case 24:
                    eachIconId = R.drawable.weather_icon_d_24;
                    break;
                case 25:
                    eachIconId = R.drawable.weather_icon_d_25;
                    break;
                case 26:
                    eachIconId = R.drawable.weather_icon_d_26;
                    break;
                case 27:
                    eachIconId = R.drawable.weather_icon_d_27;
                    break;
                case 28:
                    eachIconId = R.drawable.weather_icon_d_28;
                    break;
                case 29:
                    eachIconId = R.drawable.weather_icon_d_29;
                    break;
                case 30:
                    eachIconId = R.drawable.weather_icon_d_30;
                    break;
                case 31:
                    eachIconId = R.drawable.weather_icon_d_31;
                    break;
                case 32:
                    eachIconId = R.drawable.weather_icon_d_32;
                    break;
                case 33:
                    eachIconId = R.drawable.weather_icon_d_33;
                    break;
                // An unknown code leaves eachIconId at 0 instead of throwing, so bad input from
                // upstream data produces the 0 value rather than an exception.
                default:
                    break;
            }
        } else { //夜间
            // Night counterpart, reached for hours 0 to 6 and 18 to 23. It covers the same 1 to 33
            // range with the same suffix rule and draws from weather_icon_n_N.
            switch (code) {
                case 1:
                    eachIconId = R.drawable.weather_icon_n_1;
                    break;
                case 2:
                    eachIconId = R.drawable.weather_icon_n_2;
                    break;
                case 3:
                    eachIconId = R.drawable.weather_icon_n_3;
                    break;
                case 4:
                    eachIconId = R.drawable.weather_icon_n_4;
                    break;
                case 5:
                    eachIconId = R.drawable.weather_icon_n_5;
                    break;
                case 6:
                    eachIconId = R.drawable.weather_icon_n_6;
                    break;
                case 7:
                    eachIconId = R.drawable.weather_icon_n_7;
                    break;
                case 8:
                    eachIconId = R.drawable.weather_icon_n_8;
                    break;
                case 9:
                    eachIconId = R.drawable.weather_icon_n_9;
                    break;
                case 10:
                    eachIconId = R.drawable.weather_icon_n_10;
                    break;
                case 11:
                    eachIconId = R.drawable.weather_icon_n_11;
                    break;
                case 12:
                    eachIconId = R.drawable.weather_icon_n_12;
                    break;
                case 13:
                    eachIconId = R.drawable.weather_icon_n_13;
                    break;
                case 14:
                    eachIconId = R.drawable.weather_icon_n_14;
                    break;
                case 15:
                    eachIconId = R.drawable.weather_icon_n_15;
                    break;
                case 16:
                    eachIconId = R.drawable.weather_icon_n_16;
                    break;
                case 17:
                    eachIconId = R.drawable.weather_icon_n_17;
                    break;
                case 18:
                    eachIconId = R.drawable.weather_icon_n_18;
                    break;
                case 19:
                    eachIconId = R.drawable.weather_icon_n_19;
                    break;
                case 20:
                    eachIconId = R.drawable.weather_icon_n_20;
                    break;
                case 21:
                    eachIconId = R.drawable.weather_icon_n_21;
                    break;
                case 22:
                    eachIconId = R.drawable.weather_icon_n_22;
                    break;
                case 23:
                    eachIconId = R.drawable.weather_icon_n_23;
                    break;
                case 24:
                    eachIconId = R.drawable.weather_icon_n_24;
                    break;
                case 25:
                    eachIconId = R.drawable.weather_icon_n_25;
                    break;
                case 26:
                    eachIconId = R.drawable.weather_icon_n_26;
                    break;
                case 27:
                    eachIconId = R.drawable.weather_icon_n_27;
                    break;
                case 28:
                    eachIconId = R.drawable.weather_icon_n_28;
                    break;
                case 29:
                    eachIconId = R.drawable.weather_icon_n_29;
                    break;
                case 30:
                    eachIconId = R.drawable.weather_icon_n_30;
                    break;
                case 31:
                    eachIconId = R.drawable.weather_icon_n_31;
                    break;
                case 32:
                    eachIconId = R.drawable.weather_icon_n_32;
                    break;
                case 33:
                    eachIconId = R.drawable.weather_icon_n_33;
                    break;
                // An unmatched night code also yields 0, the same value the day branch gives, so
                // callers see one sentinel whatever the hour.
                default:
                    break;
            }
        }
        // Single exit point: the value is either the drawable id matched in whichever branch ran,
        // or the initial 0.
        return eachIconId;
    }

    /**
     * Picks a marker drawable from four sets keyed by time of day and by whether color equals
     * Color.WHITE. Day with non-white gives weather_marker_b_d_N, day with white gives
     * weather_marker_w_d_N, night with non-white gives weather_icon_b_n_N and night with white
     * gives weather_icon_w_n_N, where N is code. For example, color Color.BLACK with code 7 at
     * 14:00 gives weather_marker_b_d_7, and the same call at 20:00 gives weather_icon_b_n_7.
     */
    public static int getWeatherMarkId(int color, int code) {
        // Same default as getWeatherIconId: the result stays 0 for codes outside 1 to 33 in all
        // four sets, whatever the color.
        int eachIconId = 0;
        // The time-of-day test comes before the color test, so the clock picks the outer pair of
        // sets and color picks within that pair. dayOrNight runs once per lookup, so both levels
        // use the same hour.
        if (dayOrNight() == 1) { //白天
            // The comparison is exact int equality with Color.WHITE, 0xFFFFFFFF. Any other ARGB
            // value counts as non-white and gets the b set. That includes near-white 0xFFFEFEFE,
            // half-transparent white 0x80FFFFFF and fully transparent 0.
            if (color != Color.WHITE) { //非白色
                // Day set for non-white colors: case N maps to weather_marker_b_d_N for each N
                // from 1 to 33.
                switch (code) {
                    case 1:
                        eachIconId = R.drawable.weather_marker_b_d_1;
                        break;
                    case 2:
                        eachIconId = R.drawable.weather_marker_b_d_2;
                        break;
                    case 3:
                        eachIconId = R.drawable.weather_marker_b_d_3;
                        break;
                    case 4:
                        eachIconId = R.drawable.weather_marker_b_d_4;
                        break;
                    case 5:
                        eachIconId = R.drawable.weather_marker_b_d_5;
                        break;
                    case 6:
                        eachIconId = R.drawable.weather_marker_b_d_6;
                        break;
                    case 7:
                        eachIconId = R.drawable.weather_marker_b_d_7;
                        break;
                    case 8:
                        eachIconId = R.drawable.weather_marker_b_d_8;
                        break;
                    case 9:
                        eachIconId = R.drawable.weather_marker_b_d_9;
                        break;
                    case 10:
                        eachIconId = R.drawable.weather_marker_b_d_10;
                        break;
                    case 11:
                        eachIconId = R.drawable.weather_marker_b_d_11;
                        break;
                    case 12:
                        eachIconId = R.drawable.weather_marker_b_d_12;
                        break;
                    case 13:
                        eachIconId = R.drawable.weather_marker_b_d_13;
                        break;
                    case 14:
                        eachIconId = R.drawable.weather_marker_b_d_14;
                        break;
                    case 15:
                        eachIconId = R.drawable.weather_marker_b_d_15;
                        break;
                    case 16:
                        eachIconId = R.drawable.weather_marker_b_d_16;
                        break;
                    case 17:
                        eachIconId = R.drawable.weather_marker_b_d_17;
                        break;
                    case 18:
                        eachIconId = R.drawable.weather_marker_b_d_18;
                        break;
                    case 19:
                        eachIconId = R.drawable.weather_marker_b_d_19;
                        break;
                    case 20:
                        eachIconId = R.drawable.weather_marker_b_d_20;
                        break;
                    case 21:
                        eachIconId = R.drawable.weather_marker_b_d_21;
                        break;
                    case 22:
                        eachIconId = R.drawable.weather_marker_b_d_22;
                        break;
                    case 23:
                        eachIconId = R.drawable.weather_marker_b_d_23;
                        break;
                    case 24:
                        eachIconId = R.drawable.weather_marker_b_d_24;
                        break;
                    case 25:
                        eachIconId = R.drawable.weather_marker_b_d_25;
                        break;
                    case 26:
                        eachIconId = R.drawable.weather_marker_b_d_26;
                        break;
                    case 27:
                        eachIconId = R.drawable.weather_marker_b_d_27;
                        break;
                    case 28:
                        eachIconId = R.drawable.weather_marker_b_d_28;
                        break;
                    case 29:
                        eachIconId = R.drawable.weather_marker_b_d_29;
                        break;
                    case 30:
                        eachIconId = R.drawable.weather_marker_b_d_30;
                        break;
                    case 31:
                        eachIconId = R.drawable.weather_marker_b_d_31;
                        break;
                    case 32:
                        eachIconId = R.drawable.weather_marker_b_d_32;
                        break;
                    case 33:
                        eachIconId = R.drawable.weather_marker_b_d_33;
                        break;
                    // Fallthrough leaves 0. Because the color test has already run by this point,
                    // an unknown code returns 0 whether or not the color was white.
                    default:
                        break;
                }
            } else { //白色 (-1)
                // Reached only for exact opaque white between 07:00 and 17:59. It covers the same
                // code range and maps to weather_marker_w_d_N.
                switch (code) {
                    case 1:
                        eachIconId = R.drawable.weather_marker_w_d_1;
                        break;
                    case 2:
                        eachIconId = R.drawable.weather_marker_w_d_2;
                        break;
                    case 3:
                        eachIconId = R.drawable.weather_marker_w_d_3;
                        break;
                    case 4:
                        eachIconId = R.drawable.weather_marker_w_d_4;
                        break;
                    case 5:
                        eachIconId = R.drawable.weather_marker_w_d_5;
                        break;
                    case 6:
                        eachIconId = R.drawable.weather_marker_w_d_6;
                        break;
                    case 7:
                        eachIconId = R.drawable.weather_marker_w_d_7;
                        break;
                    case 8:
                        eachIconId = R.drawable.weather_marker_w_d_8;
                        break;
                    case 9:
                        eachIconId = R.drawable.weather_marker_w_d_9;
                        break;
                    case 10:
                        eachIconId = R.drawable.weather_marker_w_d_10;
                        break;
                    case 11:
                        eachIconId = R.drawable.weather_marker_w_d_11;
                        break;
                    case 12:
                        eachIconId = R.drawable.weather_marker_w_d_12;
                        break;
                    case 13:
                        eachIconId = R.drawable.weather_marker_w_d_13;
                        break;
                    case 14:
                        eachIconId = R.drawable.weather_marker_w_d_14;
                        break;
                    case 15:
                        eachIconId = R.drawable.weather_marker_w_d_15;
                        break;
                    case 16:
                        eachIconId = R.drawable.weather_marker_w_d_16;
                        break;
                    case 17:
                        eachIconId = R.drawable.weather_marker_w_d_17;
                        break;
                    case 18:
                        eachIconId = R.drawable.weather_marker_w_d_18;
                        break;
                    case 19:
                        eachIconId = R.drawable.weather_marker_w_d_19;
                        break;
                    case 20:
                        eachIconId = R.drawable.weather_marker_w_d_20;
                        break;
                    case 21:
                        eachIconId = R.drawable.weather_marker_w_d_21;
                        break;
                    case 22:
                        eachIconId = R.drawable.weather_marker_w_d_22;
                        break;
                    case 23:
                        eachIconId = R.drawable.weather_marker_w_d_23;
                        break;
                    case 24:
                        eachIconId = R.drawable.weather_marker_w_d_24;
                        break;
                    case 25:
                        eachIconId = R.drawable.weather_marker_w_d_25;
                        break;
                    case 26:
                        eachIconId = R.drawable.weather_marker_w_d_26;
                        break;
                    case 27:
                        eachIconId = R.drawable.weather_marker_w_d_27;
                        break;
                    case 28:
                        eachIconId = R.drawable.weather_marker_w_d_28;
                        break;
                    case 29:
                        eachIconId = R.drawable.weather_marker_w_d_29;
                        break;
                    case 30:
                        eachIconId = R.drawable.weather_marker_w_d_30;
                        break;
                    case 31:
                        eachIconId = R.drawable.weather_marker_w_d_31;
                        break;
                    case 32:
                        eachIconId = R.drawable.weather_marker_w_d_32;
                        break;
                    case 33:
                        eachIconId = R.drawable.weather_marker_w_d_33;
                        break;
                    default:
                        break;
                }
            }
        } else { //夜间
            // The night color split uses the same exact-equality rule as the day branch, so a
            // color treated as white at noon is also treated as white at night.
            if (color != Color.WHITE) { //非白色
                // Night set for non-white colors. These cases refer to the weather_icon_b_n_N
                // drawables, so any rename of those resources has to be matched here case by case.
                switch (code) {
                    case 1:
                        eachIconId = R.drawable.weather_icon_b_n_1;
                        break;
                    case 2:
                        eachIconId = R.drawable.weather_icon_b_n_2;
                        break;
                    case 3:
                        eachIconId = R.drawable.weather_icon_b_n_3;
                        break;
                    case 4:
                        eachIconId = R.drawable.weather_icon_b_n_4;
                        break;
                    case 5:
                        eachIconId = R.drawable.weather_icon_b_n_5;
                        break;
                    case 6:
                        eachIconId = R.drawable.weather_icon_b_n_6;
                        break;
                    case 7:
                        eachIconId = R.drawable.weather_icon_b_n_7;
                        break;
                    case 8:
                        eachIconId = R.drawable.weather_icon_b_n_8;
                        break;
                    case 9:
                        eachIconId = R.drawable.weather_icon_b_n_9;
                        break;
                    case 10:
                        eachIconId = R.drawable.weather_icon_b_n_10;
                        break;
                    case 11:
                        eachIconId = R.drawable.weather_icon_b_n_11;
                        break;
                    case 12:
                        eachIconId = R.drawable.weather_icon_b_n_12;
                        break;
                    case 13:
                        eachIconId = R.drawable.weather_icon_b_n_13;
                        break;
                    case 14:
                        eachIconId = R.drawable.weather_icon_b_n_14;
                        break;
                    case 15:
                        eachIconId = R.drawable.weather_icon_b_n_15;
                        break;
                    case 16:
                        eachIconId = R.drawable.weather_icon_b_n_16;
                        break;
                    case 17:
                        eachIconId = R.drawable.weather_icon_b_n_17;
                        break;
                    case 18:
                        eachIconId = R.drawable.weather_icon_b_n_18;
                        break;
                    case 19:
                        eachIconId = R.drawable.weather_icon_b_n_19;
                        break;
                    case 20:
                        eachIconId = R.drawable.weather_icon_b_n_20;
                        break;
                    case 21:
                        eachIconId = R.drawable.weather_icon_b_n_21;
                        break;
                    case 22:
                        eachIconId = R.drawable.weather_icon_b_n_22;
                        break;
                    case 23:
                        eachIconId = R.drawable.weather_icon_b_n_23;
                        break;
                    case 24:
                        eachIconId = R.drawable.weather_icon_b_n_24;
                        break;
                    case 25:
                        eachIconId = R.drawable.weather_icon_b_n_25;
                        break;
                    case 26:
                        eachIconId = R.drawable.weather_icon_b_n_26;
                        break;
                    case 27:
                        eachIconId = R.drawable.weather_icon_b_n_27;
                        break;
                    case 28:
                        eachIconId = R.drawable.weather_icon_b_n_28;
                        break;
                    case 29:
                        eachIconId = R.drawable.weather_icon_b_n_29;
                        break;
                    case 30:
                        eachIconId = R.drawable.weather_icon_b_n_30;
                        break;
                    case 31:
                        eachIconId = R.drawable.weather_icon_b_n_31;
                        break;
                    case 32:
                        eachIconId = R.drawable.weather_icon_b_n_32;
                        break;
                    case 33:
                        eachIconId = R.drawable.weather_icon_b_n_33;
                        break;
                    default:
                        break;
                }
            } else { //白色 (-1)
                // Night set for exact white, mapping case N to weather_icon_w_n_N for N from 1 to
                // 33.
                switch (code) {
                    case 1:
                        eachIconId = R.drawable.weather_icon_w_n_1;
                        break;
                    case 2:
                        eachIconId = R.drawable.weather_icon_w_n_2;
                        break;
                    case 3:
                        eachIconId = R.drawable.weather_icon_w_n_3;
                        break;
                    case 4:
                        eachIconId = R.drawable.weather_icon_w_n_4;
                        break;
                    case 5:
                        eachIconId = R.drawable.weather_icon_w_n_5;
                        break;
                    case 6:
                        eachIconId = R.drawable.weather_icon_w_n_6;
                        break;
                    case 7:
                        eachIconId = R.drawable.weather_icon_w_n_7;
                        break;
                    case 8:
                        eachIconId = R.drawable.weather_icon_w_n_8;
                        break;
                    case 9:
                        eachIconId = R.drawable.weather_icon_w_n_9;
                        break;
                    case 10:
                        eachIconId = R.drawable.weather_icon_w_n_10;
                        break;
                    case 11:
                        eachIconId = R.drawable.weather_icon_w_n_11;
                        break;
                    case 12:
                        eachIconId = R.drawable.weather_icon_w_n_12;
                        break;
                    case 13:
                        eachIconId = R.drawable.weather_icon_w_n_13;
                        break;
                    case 14:
                        eachIconId = R.drawable.weather_icon_w_n_14;
                        break;
                    case 15:
                        eachIconId = R.drawable.weather_icon_w_n_15;
                        break;
                    case 16:
                        eachIconId = R.drawable.weather_icon_w_n_16;
                        break;
                    case 17:
                        eachIconId = R.drawable.weather_icon_w_n_17;
                        break;
                    case 18:
                        eachIconId = R.drawable.weather_icon_w_n_18;
                        break;
                    case 19:
                        eachIconId = R.drawable.weather_icon_w_n_19;
                        break;
                    case 20:
                        eachIconId = R.drawable.weather_icon_w_n_20;
                        break;
                    case 21:
                        eachIconId = R.drawable.weather_icon_w_n_21;
                        break;
                    case 22:
                        eachIconId = R.drawable.weather_icon_w_n_22;
                        break;
                    case 23:
                        eachIconId = R.drawable.weather_icon_w_n_23;
                        break;
                    case 24:
                        eachIconId = R.drawable.weather_icon_w_n_24;
                        break;
                    case 25:
                        eachIconId = R.drawable.weather_icon_w_n_25;
                        break;
                    case 26:
                        eachIconId = R.drawable.weather_icon_w_n_26;
                        break;
                    case 27:
                        eachIconId = R.drawable.weather_icon_w_n_27;
                        break;
                    case 28:
                        eachIconId = R.drawable.weather_icon_w_n_28;
                        break;
                    case 29:
                        eachIconId = R.drawable.weather_icon_w_n_29;
                        break;
                    case 30:
                        eachIconId = R.drawable.weather_icon_w_n_30;
                        break;
                    case 31:
                        eachIconId = R.drawable.weather_icon_w_n_31;
                        break;
                    case 32:
                        eachIconId = R.drawable.weather_icon_w_n_32;
                        break;
                    case 33:
                        eachIconId = R.drawable.weather_icon_w_n_33;
                        break;
                    default:
                        break;
                }
            }
        }
        // Returns the matched id or 0; no branch throws for any code or color value.
        return eachIconId;
    }

    /**
     * @return 1:白天
     * 2:夜间
     */
    public static int dayOrNight() {
        // Captures the current instant once, and everything below derives from it. The result
        // reflects the moment of the call, so two calls made on either side of 07:00 or 18:00 can
        // disagree.
        Date date = new Date();
        // The HH pattern gives the 24-hour hour of day, 00 to 23, in the formatter's default time
        // zone, so the day/night split follows local wall-clock time. Building a new formatter on
        // each call also avoids sharing a SimpleDateFormat, which is not thread-safe, across
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        // Produces a two-digit string, such as 09 at nine in the morning or 00 just after
        // midnight.
        String hourStr = sdf.format(date);
        // parseInt drops the leading zero, so 09 becomes 9 and 00 becomes 0.
        int hour = Integer.parseInt(hourStr);
        // Boundary trace: 06:59 gives hour 6, which fails hour > 6, so the result is 2. 07:00
        // gives 7 and returns 1, and 17:59 gives 17 and returns 1. 18:00 gives 18, which fails
        // hour < 18, so the result is 2. Minutes are discarded by the HH pattern, so only whole
        // hours matter.
        return hour > 6 && hour < 18 ? 1 : 2; //白天：7-17时
    }
}
