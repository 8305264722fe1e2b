/*
 * Small helpers shared by the screens: dp-to-pixel and screen-width lookups from the display
 * metrics, a global double-tap guard, a check on the signed-in user's record in Variables, tab
 * switching between the two main screens, and two GPS aids that open the location settings or show
 * a dialog. The only state any of them keeps is the time of the last click.
 */
package net.bratezo.assist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import net.bratezo.activity.MainActivity;
import net.bratezo.activity.MainSettingActivity;
import net.bratezo.activity.R;
import net.bratezo.widget.BrateZoDialog;

public class BrateZoUtil {
    /**
     * Shared by every caller of isFastClick, so a tap on one screen counts against a tap on
     * another; 0 until the first call, which therefore never counts as fast.
     */
    private static long lastClickTime;

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 15 dp at density 1.5
        // gives 22.5 + 0.5 = 23.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** True when this click follows the previous one within half a second. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        // Stored even when the click was fast, so taps every 400 ms keep returning true until a
        // gap of 500 ms.
        lastClickTime = now;
        return fast;
    }

    /** platform 1 is QQ, 2 is WeChat; bound when the user's record holds that nickname. */
    public static boolean isPlatformBinded(int platform) {
        if (Variables.userinfo == null) {
            return false;
        }
        // Any platform value other than 1 reads the wechatnickname key.
        String nickname = Variables.userinfo.getString(platform == 1 ? "qqnickname" : "wechatnickname");
        return nickname != null && nickname.length() > 0;
    }

    /** Opens the tab that was tapped; the tab already shown stays as it is. */
    public static void navigateTab(Activity activity, View view) {
        Class<?> target;
        if (view.getId() == R.id.rb_tab_main) {
            target = MainActivity.class;
        } else if (view.getId() == R.id.rb_tab_setting) {
            target = MainSettingActivity.class;
        } else {
            return;
        }
        if (target != activity.getClass()) {
            activity.startActivity(new Intent(activity, target));
        }
    }

    /** Opens the system location settings. */
    public static void openSetGps(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Needed because the context may not be an Activity, and starting an activity from another
        // kind of context without this flag throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Tells how to switch GPS on. */
    public static void howToOpenGps(Context context) {
        final BrateZoDialog dialog = new BrateZoDialog(context);
        dialog.setTitle(R.string.gps_close_dialog_title);
        dialog.setContentText(R.string.gps_howto_open);
        dialog.hideButtonRight();
        dialog.setOnClickButtonLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
