package net.bratezo.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SportCountdownActivityTest {

    @Test
    public void countsDownThenOpensTheRunOnce() throws Exception {
        SportCountdownActivity activity = Robolectric.setupActivity(SportCountdownActivity.class);
        TextView count = (TextView) activity.findViewById(R.id.tv_countdown);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 160 && !activity.isFinishing(); i++) {
            shadowOf(getMainLooper()).idle();
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(count.getText().toString())) {
                shown.add(count.getText().toString());
            }
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("5", "4", "3", "2", "1", "0"), shown.subList(shown.indexOf("5"), shown.size()));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(SportRunMainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(1200);
        shadowOf(getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void aTouchOpensTheRunAtOnce() {
        SportCountdownActivity activity = Robolectric.setupActivity(SportCountdownActivity.class);
        View layout = activity.findViewById(R.id.sport_time_layout);
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(SportRunMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
