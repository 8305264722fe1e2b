package net.bratezo.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import net.bratezo.assist.Constants;
import net.bratezo.assist.Variables;
import net.bratezo.bean.SportBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static net.bratezo.activity.SportReccordImgEditActivityTest.DIR;
import static net.bratezo.activity.SportReccordImgEditActivityTest.photo;
import static net.bratezo.activity.SportReccordImgEditActivityTest.record;
import static net.bratezo.activity.SportReccordImgEditActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reads the collage's pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpiltedTempActivityTest {
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;

    /** Adds one-colour photos to the device's MediaStore; their paths and colours. */
    static Map<String, Integer> gallery(Context context, int... colors) throws IOException {
        Map<String, Integer> paths = new HashMap<String, Integer>();
        for (int i = 0; i < colors.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "g" + i + ".jpg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                paths.put(photo(c.getString(0), 600, 400, colors[i]), colors[i]);
            }
        }
        return paths;
    }

    static SpiltedTempActivity collage(String temp, ArrayList<String> list) {
        return Robolectric.buildActivity(SpiltedTempActivity.class,
                new Intent().putExtra("currentTemp", temp).putStringArrayListExtra("imagelist", list)).setup().get();
    }

    @Test
    public void templetPickerCollageSavedBecomesARecordPhoto() throws IOException {
        Variables.imgSave = false;
        SportBean sport = record(0);
        ActivityController<SportReccordImgEditActivity> rec = SportReccordImgEditActivityTest.open(sport);
        rec.get().findViewById(R.id.iv_joint_pic).performClick();
        ActivityController<TempletPhotoActivity> temp = Robolectric.buildActivity(TempletPhotoActivity.class,
                shadowOf(rec.get()).getNextStartedActivity()).setup();
        temp.get().findViewById(R.id.photo_templet2).performClick();

        Map<String, Integer> gallery = gallery(temp.get(), RED, BLUE, GREEN);
        ActivityController<PicSelActivity> sel = Robolectric.buildActivity(PicSelActivity.class,
                shadowOf(temp.get()).getNextStartedActivity()).setup();
        GridView grid = (GridView) sel.get().findViewById(R.id.pic_sel_grid);
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("这个模板只能放2张照片", ShadowToast.getTextOfLatestToast());
        assertEquals("已选 2/2", ((TextView) sel.get().findViewById(R.id.pic_sel_title)).getText().toString());
        sel.get().findViewById(R.id.pic_sel_ok).performClick();
        Intent split = shadowOf(sel.get()).getNextStartedActivity();
        assertEquals("2", split.getStringExtra("currentTemp"));
        ArrayList<String> chosen = split.getStringArrayListExtra("imagelist");
        assertEquals(2, chosen.size());

        SpiltedTempActivity s = Robolectric.buildActivity(SpiltedTempActivity.class, split).setup().get();
        Bitmap made = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.image_templet)).getDrawable()).getBitmap();
        assertEquals(1080, made.getWidth());
        assertEquals(1080, made.getHeight());
        // template 2: photo 1 in the 379 square at (68, 641), photo 2 in the 609 square at (413, 311)
        assertTrue(WatermarkActivityTest.near(made.getPixel(68 + 190, 641 + 190), gallery.get(chosen.get(0))));
        assertTrue(WatermarkActivityTest.near(made.getPixel(413 + 300, 311 + 300), gallery.get(chosen.get(1))));
        assertTrue(WatermarkActivityTest.near(made.getPixel(5, 5), 0xFF2A9D8F));

        s.findViewById(R.id.split_image_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        assertTrue(Variables.imgSave);
        String saved = Variables.spPaths.get(0);
        assertTrue(new File(saved).exists());

        sel.pause().resume();
        assertTrue(sel.get().isFinishing());
        temp.pause().resume();
        assertTrue(temp.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(temp.get()).getResultCode());
        rec.pause().resume();
        assertFalse(Variables.imgSave);
        assertEquals("1/1", SportReccordImgEditActivityTest.seq(rec.get()));
        rec.get().findViewById(R.id.recc_img_back).performClick();
        String[] row = stored(sport);
        assertEquals(saved, row[0]);
        assertTrue(row[1].startsWith(Constants.sportPho_s + DIR));
        assertTrue(new File(row[1]).exists());
    }

    @Test
    public void shareToastsOnCompletionFailedSavesStayFailedTooManyPhotosEndTheScreen() throws IOException {
        Variables.spPaths = new ArrayList<String>();
        ArrayList<String> three = new ArrayList<String>(gallery(RuntimeEnvironment.getApplication(), RED, BLUE, GREEN).keySet());
        SpiltedTempActivity s = collage("1", three);
        assertFalse(s.isFinishing());
        s.findViewById(R.id.split_btn_share).performClick();
        ShadowAlertDialog platforms = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("QQ", "QZone"), Arrays.asList(platforms.getItems()));
        platforms.clickOnItem(0);
        shadowOf(getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Variables.spPaths.size());

        // the photo folder is a file: every save fails and the screen stays
        File folder = new File(Constants.sportPho + Variables.getPhoDir());
        for (File f : folder.listFiles()) {
            f.delete();
        }
        folder.delete();
        folder.createNewFile();
        SpiltedTempActivity failing = collage("1", three);
        for (int i = 0; i < 2; i++) {
            failing.findViewById(R.id.split_image_save).performClick();
            assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(failing.isFinishing());
        folder.delete();

        assertTrue(collage("2", three).isFinishing());
    }
}
