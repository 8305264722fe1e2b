/*
 * Tests the number and time formatting in ConvertSportData and TimeUtil, WeatherUtil's choice of
 * day or night resources, and updateOneSport on the app database. The weather test moves the
 * default time zone so the current local hour is a chosen one. The zone field keeps the original
 * zone, and restoreZone puts it back after each test so other tests see the real one.
 */
package net.bratezo.assist;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;

import net.bratezo.activity.BrateZo01App;
import net.bratezo.bean.SportBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void sportNumbersAndTimesAreFormatted() {
        // Pace is seconds per km: 330 gives 05'30", and 3930 gives 1:05'30", with an hour part
        // once it reaches 60 minutes; distance 1234 m gives 1.23 km.
        assertEquals("05'30\"", ConvertSportData.convertPaceToString(330));
        assertEquals("1:05'30\"", ConvertSportData.convertPaceToString(3930));
        assertEquals("1.23", ConvertSportData.convertDistanceToString(1234.0));
        // Duration is in milliseconds, and the fraction is dropped: 3725999 ms is 3725 s, which is
        // 01:02:05.
        assertEquals("01:02:05", ConvertSportData.convertUtimeToString(3725999));
        assertEquals("00:45", TimeUtil.getTimeOfSeconds(45));
        assertEquals("01:00", TimeUtil.getTimeOfSeconds(60));
        assertEquals("02:05", TimeUtil.getTimeOfSeconds(125));
        // From seconds, the hour part appears only when it is non-zero and is not padded.
        assertEquals("1:02:05", TimeUtil.getTimeOfSeconds(3725));
    }

    /** Sets the default time zone so that the local hour is now the given one. */
    private static void hour(int h) {
        // Current UTC hour; an offset of (h - utc) hours makes the local hour h, e.g. UTC 5 and h
        // 0 gives minus 5 hours.
        int utc = (int) (System.currentTimeMillis() / 3600000 % 24);
        TimeZone.setDefault(new SimpleTimeZone((h - utc) * 3600000, "test"));
    }

    private static String name(int id) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Id 0 means no resource and shows as "0", so a failed assert still prints something
        // readable.
        return id == 0 ? "0" : res.getResourceEntryName(id);
    }

    @Test
    public void weatherCodesPickTheDayOrNightSet() {
        // Each set: a local hour, then the icon prefix and the black- and white-text marker
        // prefixes expected at that hour.
        String[][] sets = {{"12", "weather_icon_d_", "weather_marker_b_d_", "weather_marker_w_d_"},
                {"0", "weather_icon_n_", "weather_icon_b_n_", "weather_icon_w_n_"}};
        for (String[] set : sets) {
            hour(Integer.parseInt(set[0]));
            for (int code = 1; code <= 33; code++) {
                assertEquals(set[1] + code, name(WeatherUtil.getWeatherIconId(code)));
                assertEquals(set[2] + code, name(WeatherUtil.getWeatherMarkId(Color.BLACK, code)));
                assertEquals(set[3] + code, name(WeatherUtil.getWeatherMarkId(Color.WHITE, code)));
            }
            // Codes outside 1 to 33 give 0.
            assertEquals(0, WeatherUtil.getWeatherIconId(34));
            assertEquals(0, WeatherUtil.getWeatherMarkId(Color.WHITE, 0));
        }
        hour(18);
        // 18:00 counts as night (2) and 07:00 as day (1).
        assertEquals(2, WeatherUtil.dayOrNight());
        hour(7);
        assertEquals(1, WeatherUtil.dayOrNight());
    }

    @Test
    public void updateOneSportChangesTheStoredPhotoPaths() {
        SportBean sport = new SportBean();
        sport.setRid("r_1700000000000");
        sport.setDistance(5000);
        sport.setClientImagePaths("/a.jpg");
        // The first call stores the row; the second changes it by rid, leaving one row with the
        // new paths and the distance kept.
        BrateZo01App.db.updateOneSport(sport);
        sport.setClientImagePaths("/a.jpg|/b.jpg");
        sport.setClientImagePathsSmall("/s/a.jpg|/s/b.jpg");
        BrateZo01App.db.updateOneSport(sport);
        Cursor c = BrateZo01App.db.getReadableDatabase().rawQuery(
                "SELECT clientImagePaths, clientImagePathsSmall, distance FROM sport WHERE rid = ?",
                new String[]{"r_1700000000000"});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("/a.jpg|/b.jpg", c.getString(0));
        assertEquals("/s/a.jpg|/s/b.jpg", c.getString(1));
        assertEquals(5000, c.getDouble(2), 0);
        c.close();
    }
}
