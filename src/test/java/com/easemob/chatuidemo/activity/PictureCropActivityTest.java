/*
 * Checks the picture-crop screen's confirm and cancel buttons on a 300x200 source image written to
 * the temp folder. The crop helper builds the screen for a whichPage value, taps one button,
 * expects the screen to finish and returns its shadow so the result can be checked.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.easemob.chatuidemo.R;

import net.bratezo.assist.BitmapUtil;
import net.bratezo.assist.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureCropActivityTest {

    /**
     * A new bitmap is written on every call, so each case crops the same 300x200 picture.
     */
    private static ShadowActivity crop(int whichPage, int button) {
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        String path = Constants.tempPath + "pic.png";
        BitmapUtil.bm2File(picture, path);
        Intent intent = new Intent().putExtra("path", path).putExtra("whichPage", whichPage);
        PictureCropActivity activity = Robolectric.buildActivity(PictureCropActivity.class, intent).setup().get();
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    @Test
    public void confirmSavesTheCropAndCancelReturnsNothing() {
        String saved = Constants.avatarPath + "temp.jpg";
        // whichPage 1 saves a 640x640 square at avatarPath plus "temp.jpg" and returns that path
        // in the "uri" extra.
        ShadowActivity avatar = crop(1, R.id.btn_confirm);
        assertEquals(Activity.RESULT_OK, avatar.getResultCode());
        assertEquals(saved, avatar.getResultIntent().getStringExtra("uri"));
        Bitmap file = BitmapFactory.decodeFile(saved);
        assertEquals(640, file.getWidth());
        assertEquals(640, file.getHeight());
        // Deleted first so the next decode reads the file written by the whichPage 0 crop, not the
        // one left by the first.
        new File(saved).delete();
        ShadowActivity other = crop(0, R.id.btn_confirm);
        assertEquals(Activity.RESULT_OK, other.getResultCode());
        file = BitmapFactory.decodeFile(saved);
        // Other pages are not scaled up: the saved image fits within the 300x200 source.
        assertTrue(file.getWidth() <= 300 && file.getHeight() <= 200);
        // Cancel finishes with RESULT_CANCELED and sets no result intent.
        ShadowActivity cancel = crop(1, R.id.btn_cancel);
        assertEquals(Activity.RESULT_CANCELED, cancel.getResultCode());
        assertNull(cancel.getResultIntent());
    }
}
