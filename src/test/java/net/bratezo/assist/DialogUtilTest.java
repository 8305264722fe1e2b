/*
 * Checks DialogUtil's two GPS dialogs and PermissionUtil's GPS check on a MainActivity. The
 * weak-signal dialog is a BrateZoDialog with only its left button, which closes it. The GPS-off
 * dialog is a BrateZoMultiContentDialog: its right button opens location settings and leaves it
 * open, its how-to link opens a help dialog, and its left button closes it. The permission check
 * passes with the app's declared permissions and fails once the package lists only INTERNET.
 */
package net.bratezo.assist;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import net.bratezo.activity.MainActivity;
import net.bratezo.activity.R;
import net.bratezo.widget.BrateZoDialog;
import net.bratezo.widget.BrateZoMultiContentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    /**
     * Reads a TextView's text by id from the dialog's content.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void gpsDialogsAndPermission() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        DialogUtil.showGPSWeakDialog(activity);
        // getLatestDialog returns the dialog shown most recently, so it is read right after each
        // show call.
        Dialog weak = ShadowDialog.getLatestDialog();
        assertTrue(weak instanceof BrateZoDialog);
        assertEquals("GPS信号弱", text(weak, R.id.tv_title));
        assertEquals("当前GPS信号较弱，请到空旷的地方运动", text(weak, R.id.tv_content));
        assertEquals(View.GONE, weak.findViewById(R.id.btn_right).getVisibility());
        weak.findViewById(R.id.btn_left).performClick();
        assertFalse(weak.isShowing());

        DialogUtil.showGPSCloseDialog(activity);
        Dialog closed = ShadowDialog.getLatestDialog();
        assertTrue(closed instanceof BrateZoMultiContentDialog);
        assertEquals("GPS未开启", text(closed, R.id.tv_title));
        closed.findViewById(R.id.btn_right).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(closed.isShowing());
        closed.findViewById(R.id.howto_open).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("在系统设置的“位置信息”中打开GPS（使用GPS卫星定位）", text(help, R.id.tv_content));
        // The help dialog is now the latest, but the GPS-off dialog is still closed through its
        // own reference.
        closed.findViewById(R.id.btn_left).performClick();
        assertFalse(closed.isShowing());

        assertTrue(PermissionUtil.checkGPSPermission(activity));
        // Replaces the requested permissions in Robolectric's package info; the check then fails,
        // so it depends on the permissions the package requests.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[]{Manifest.permission.INTERNET};
        assertFalse(PermissionUtil.checkGPSPermission(activity));
    }
}
