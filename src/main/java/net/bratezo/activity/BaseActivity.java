/*
 * Common parent of the app's screens, adding a single public field to Activity.
 */
package net.bratezo.activity;

import android.app.Activity;

/**
 * Base of every screen; activityOnFront holds the simple name of the screen that last came to
 * the front.
 */
public class BaseActivity extends Activity {
    public String activityOnFront;
}
