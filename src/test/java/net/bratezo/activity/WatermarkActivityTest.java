/*
 * Robolectric tests that drive the photo editor and the watermark screens, then check the saved
 * pictures by reading their pixels. beautify is the shared chain: it takes the editor intent the
 * caller started and runs that editor. It hands the editor's result back, runs
 * WatermarkAddActivity, saves with the built-in group and feeds that result to the caller too. The
 * first test enters the chain from a record's photo screen and from EditPhotoActivity. The second
 * opens WatermarkActivity directly on a 720-square photo. Both rely on static state in Variables,
 * which is set before each activity is built.
 */
package net.bratezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aviary.android.feather.sdk.AviaryEditorActivity;

import net.bratezo.assist.BrateZoUtil;
import net.bratezo.assist.Constants;
import net.bratezo.assist.Variables;
import net.bratezo.bean.SportBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static net.bratezo.activity.SportReccordImgEditActivityTest.DIR;
import static net.bratezo.activity.SportReccordImgEditActivityTest.photo;
import static net.bratezo.activity.SportReccordImgEditActivityTest.record;
import static net.bratezo.activity.SportReccordImgEditActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reads the pixels of the marked photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkActivityTest {

    /** Runs the editor and the watermark screen with groups the caller started; that screen's intent. */
    static Intent beautify(Activity caller) {
        // getNextStartedActivity takes intents from the caller's queue in start order, so the
        // editor must be the first thing the caller started since the last call.
        Intent editor = shadowOf(caller).getNextStartedActivity();
        assertEquals(AviaryEditorActivity.class.getName(), editor.getComponent().getClassName());
        Activity e = Robolectric.buildActivity(AviaryEditorActivity.class, editor).setup().get();
        // receiveResult delivers the editor's code and data as onActivityResult would, and that is
        // what makes the caller start the watermark screen read next.
        shadowOf(caller).receiveResult(editor, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        Intent mark = shadowOf(caller).getNextStartedActivity();
        assertEquals(WatermarkAddActivity.class.getName(), mark.getComponent().getClassName());
        Activity w = Robolectric.buildActivity(WatermarkAddActivity.class, mark).setup().get();
        // Runs work posted to the main looper during setup, so the group strip is filled before it
        // is counted.
        shadowOf(getMainLooper()).idle();
        // the group strip with the built-in group
        assertEquals(1, ((ViewGroup) w.findViewById(R.id.id_gallery)).getChildCount());
        // Clears the click throttle's timestamp so this save click is not dropped as coming too
        // soon after an earlier click in the same test.
        ReflectionHelpers.setStaticField(BrateZoUtil.class, "lastClickTime", 0L);
        w.findViewById(R.id.btn_save).performClick();
        // The watermark screen reports 1 on success, and the same code is passed on to the caller.
        assertEquals(1, shadowOf(w).getResultCode());
        shadowOf(caller).receiveResult(mark, 1, shadowOf(w).getResultIntent());
        return mark;
    }

    /**
     * Compares red, green and blue within 40 each and ignores alpha, to absorb JPEG loss; e.g. a
     * read-back (230, 240, 250) against white differs by 25, 15 and 5 and passes.
     */
    static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    @Test
    public void beautifyFromRecordAndEditPhotoMarksThePhotoAndReturnsIt() throws IOException {
        SportBean sport = record(2);
        String[] big = sport.getClientImagePaths().split("\\|");
        SportReccordImgEditActivity a = SportReccordImgEditActivityTest.open(sport).get();
        a.findViewById(R.id.iv_edit_pic).performClick();
        Intent mark = beautify(a);
        assertEquals(big[0], mark.getStringExtra("path"));
        assertTrue(new File(mark.getStringExtra("phoPath")).exists());
        a.findViewById(R.id.recc_img_back).performClick();
        // The stored row now lists the untouched second photo first and the edited one second, and
        // the old first file is gone, so editing rewrites the photo under a new path.
        String[] row = stored(sport)[0].split("\\|");
        assertEquals(big[1], row[0]);
        assertFalse(new File(big[0]).exists());
        // the edited photo moved to the end, its run marker white over the photo's colour
        Bitmap edited = BitmapFactory.decodeFile(row[1]);
        assertEquals(64, edited.getWidth());
        assertTrue(near(edited.getPixel(30, 10), Color.WHITE));

        // EditPhotoActivity is given its photo list through the static spPaths, and currentItem
        // "0" opens its first entry, the record's second photo.
        Variables.spPaths = new ArrayList<String>(Arrays.asList(big[1]));
        EditPhotoActivity e = Robolectric.buildActivity(EditPhotoActivity.class,
                new Intent().putExtra("currentItem", "0").putExtra("reccord", sport)).setup().get();
        e.findViewById(R.id.edit_beautify).performClick();
        beautify(e);
        // EditPhotoActivity passes the watermark screen's code and path on to its own caller, then
        // finishes.
        assertEquals(1, shadowOf(e).getResultCode());
        assertEquals(big[1], shadowOf(e).getResultIntent().getStringExtra("path"));
        assertTrue(e.isFinishing());
    }

    @Test
    public void fiveMarkersShowTheRunSwitchRecoloursSaveDrawsAtPhotoSize() throws IOException {
        SportBean sport = record(0);
        String path = photo(Constants.sportPho + DIR + "w.jpg", 720, 720, 0xFF3366CC);
        String pho = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/w.jpg";
        // editBitmap is static and must hold the photo before the activity is built.
        Variables.editBitmap = BitmapFactory.decodeFile(path);
        WatermarkActivity w = Robolectric.buildActivity(WatermarkActivity.class, new Intent()
                .putExtra("path", path).putExtra("phoPath", pho).putExtra("reccord", sport)).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(5, ((ViewPager) w.findViewById(R.id.watermark_pager)).getAdapter().getCount());
        assertNotNull(((ImageView) w.findViewById(R.id.watermark_goback)).getDrawable());
        // mListViews is read by reflection to reach every page's views, including pages the pager
        // is not showing.
        List<View> pages = ReflectionHelpers.getField(w, "mListViews");
        // texts[p] lists the text views of page p, and shown[i] is what the i-th of them must
        // read: distance, then pace, then time.
        int[][] texts = {{R.id.tv_distance}, {R.id.distance, R.id.pace, R.id.time}, {R.id.tv_distance},
                {R.id.distance}, {R.id.tv_dis_shaoxing}};
        String[] shown = {"5.23KM", "05'30\"", "00:28:45"};

        // One switch recolours the text on all five pages, not only the current one.
        w.findViewById(R.id.iv_switch).performClick();
        shadowOf(getMainLooper()).idle();
        for (int p = 0; p < 5; p++) {
            for (int i = 0; i < texts[p].length; i++) {
                TextView text = (TextView) pages.get(p).findViewById(texts[p][i]);
                assertEquals(shown[i], text.getText().toString());
                assertEquals(Color.BLACK, text.getCurrentTextColor());
            }
        }

        View marker = w.findViewById(R.id.maker_bratezo);
        // Save draws the overlay into both files at the photo's full 720 size.
        w.findViewById(R.id.btn_save).performClick();
        for (String out : new String[]{path, pho}) {
            Bitmap saved = BitmapFactory.decodeFile(out);
            assertEquals(720, saved.getWidth());
            assertEquals(720, saved.getHeight());
            assertTrue(near(saved.getPixel(100, 100), 0xFF3366CC));
            // logo 60x24 at 12 from the top right, marker 40 above the bottom, its badge at its left
            assertTrue(near(saved.getPixel(678, 24), Color.BLACK));
            // The marker is centred in 720 and its bottom sits at 680, so its top is 680 minus its
            // height, and +20 on each axis lands in the badge; e.g. a 200 by 100 marker gives
            // (280, 600).
            assertTrue(near(saved.getPixel(360 - marker.getWidth() / 2 + 20, 680 - marker.getHeight() + 20), Color.BLACK));
        }
    }
}
