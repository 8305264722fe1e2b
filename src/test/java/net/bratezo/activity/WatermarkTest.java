/*
 * Robolectric tests of the watermark add screen and the marker download screen against a local
 * TestServer that is started and stopped around each test. openAdd builds the shared input: a
 * solid 540-square photo kept in Variables.editBitmap and written to tempPath. It also writes a
 * binary track file and points a finished SportBean at both. Page bitmaps come from the pager
 * adapter and are checked box by box with ink, while saved JPEGs are checked with assertNear.
 * Network replies and image loads finish off the main thread, so the download tests hold tasks in
 * a paused executor or poll with await.
 */
package net.bratezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appserver.AppServer;

import net.bratezo.TestServer;
import net.bratezo.assist.BrateZoUtil;
import net.bratezo.assist.Constants;
import net.bratezo.assist.DataTool;
import net.bratezo.assist.Variables;
import net.bratezo.bean.SportBean;
import net.bratezo.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTest {
    /**
     * Fill colour of the fixture photo; the saved file must still show it wherever the overlay is
     * empty.
     */
    private static final int PHOTO = 0xFF2060C0;
    private AppServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // isUpdate is static and becomes true once a group downloads, so it is cleared to stop one
        // test's download from satisfying another test's wait.
        WatermakerDownloadActivity.isUpdate = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until done holds: tasks and image loads end on other threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, about five seconds in all, idling the main
        // looper each time so results posted from worker threads run; the final assert fails the
        // test on timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A 540-wide photo and a finished 5.23 km record with a three-point track. */
    private static WatermarkAddActivity openAdd() throws Exception {
        new File(Constants.tempPath).mkdirs();
        // The static bitmap is filled before the activity is built, and the same pixels are
        // written as a quality-100 JPEG to photo.jpg.
        Variables.editBitmap = Bitmap.createBitmap(540, 540, Bitmap.Config.ARGB_8888);
        Variables.editBitmap.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(Constants.tempPath + "photo.jpg")) {
            Variables.editBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Track file layout: an int point count, then that many longitude and latitude pairs as
        // doubles, here 3 points.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(Constants.tempPath + "run.bin"))) {
            out.writeInt(3);
            for (double d : new double[]{116.30, 39.90, 116.31, 39.91, 116.32, 39.90}) {
                out.writeDouble(d);
            }
        }
        SportBean run = new SportBean();
        // 5230 m, 330 s per km and 1725000 ms, which format as 5.23 km, 05'30" and 00:28:45.
        run.setDistance(5230);
        run.setSecondPerKm(330);
        run.setDuration(1725000);
        run.setAddtime(1700000000000L);
        run.setClientBinaryFilePath(Constants.tempPath + "run.bin");
        Intent intent = new Intent().putExtra("path", Constants.tempPath + "photo.jpg")
                .putExtra("phoPath", Constants.tempPath + "pho.jpg").putExtra("reccord", run);
        return Robolectric.buildActivity(WatermarkAddActivity.class, intent).setup().get();
    }

    private static Bitmap image(View v) {
        ImageView iv = (ImageView) v;
        // Null when the view has no drawable or it is not a bitmap, as for a page not drawn yet.
        return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
    }

    private static Bitmap page(Activity a, int i) {
        ViewPager pager = a.findViewById(R.id.watermark_pager);
        return image(((WatermarkAddActivity.MessagePagerAdapter) pager.getAdapter()).views.get(i));
    }

    /** Asserts each box {left, top, right, bottom} has pixels of this colour (at any alpha). */
    private static void assertInk(Bitmap bm, int color, int[]... boxes) {
        for (int[] b : boxes) {
            assertTrue(b[0] + "," + b[1], ink(bm, color, b) > 0);
        }
    }

    /**
     * Counts pixels in the half-open box [left, right) by [top, bottom) whose RGB equals the
     * colour exactly and whose alpha is above zero, so translucent pixels of that colour count but
     * blended edge shades do not.
     */
    private static int ink(Bitmap bm, int color, int[] b) {
        int n = 0;
        for (int x = b[0]; x < b[2]; x++) {
            for (int y = b[1]; y < b[3]; y++) {
                int p = bm.getPixel(x, y);
                n += Color.alpha(p) > 0 && (p & 0xFFFFFF) == (color & 0xFFFFFF) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * A per-channel tolerance of 12 covers the JPEG round trip; on failure the message is the
     * actual pixel in hex.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    private static Button rowButton(XListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.btn_marker_download);
    }

    @Test
    public void groupOnePagesShowTheRunAndSaveScalesTheOverlayToThePhoto() throws Exception {
        WatermarkAddActivity a = openAdd();
        // Page 0: image, distance, date, track, line, pace, time and the logo, in white.
        Bitmap p0 = page(a, 0);
        // The page bitmaps are 1080 wide, as the boxes reaching 1077 show, which is twice the 540
        // photo.
        assertInk(p0, Color.WHITE, new int[]{60, 60, 220, 220}, new int[]{260, 70, 700, 200}, new int[]{260, 220, 600, 270},
                new int[]{700, 420, 1020, 660}, new int[]{60, 880, 1020, 881}, new int[]{60, 960, 300, 1020},
                new int[]{780, 960, 1020, 1020}, new int[]{927, 18, 1077, 78});
        // No white in the page's middle, so the drawn items stay in their places.
        assertEquals(0, ink(p0, Color.WHITE, new int[]{300, 300, 650, 800}));
        // Page 1 has no bitmap until the pager is moved to it.
        assertNull(page(a, 1));
        ((ViewPager) a.findViewById(R.id.watermark_pager)).setCurrentItem(1);
        // Page 1: weather icon, distance, pace, time, track and date.
        int[][] boxes = {{60, 60, 180, 180}, {280, 340, 820, 480}, {230, 560, 370, 610}, {690, 560, 880, 610},
                {380, 660, 700, 900}, {380, 1000, 700, 1045}};
        assertInk(page(a, 1), Color.WHITE, boxes);
        // The switch redraws page 1 in black, and afterwards no white pixel is left anywhere on
        // its 1080 square.
        a.findViewById(R.id.iv_switch).performClick();
        Bitmap black = page(a, 1);
        assertInk(black, Color.BLACK, boxes);
        assertEquals(0, ink(black, Color.WHITE, new int[]{0, 0, 1080, 1080}));

        a.findViewById(R.id.btn_save).performClick();
        ShadowActivity sa = shadowOf(a);
        // Code 1 and the photo's path form the result the caller receives.
        assertEquals(1, sa.getResultCode());
        assertEquals(Constants.tempPath + "photo.jpg", sa.getResultIntent().getStringExtra("path"));
        for (String name : new String[]{"photo.jpg", "pho.jpg"}) {
            Bitmap out = BitmapFactory.decodeFile(Constants.tempPath + name);
            assertEquals(540, out.getWidth());
            // The overlay at half size: the black logo from (927, 18) at (463, 9); the photo where it is empty.
            assertNear(Color.BLACK, out.getPixel(500, 24));
            assertNear(PHOTO, out.getPixel(100, 250));
        }
        // anchor 4 (left-middle) keeps x
        assertEquals(100, a.getXY(4, 100, 200, 50, 30, new Paint().getFontMetrics())[0]);

        // the second file can't be written: a toast and no result
        new File(Constants.tempPath + "pho.jpg").delete();
        // A directory at pho.jpg makes the second write fail.
        new File(Constants.tempPath + "pho.jpg").mkdirs();
        WatermarkAddActivity b = openAdd();
        // Clears the click throttle so b's save click is not dropped after a's.
        ReflectionHelpers.setStaticField(BrateZoUtil.class, "lastClickTime", 0L);
        b.findViewById(R.id.btn_save).performClick();
        assertNotEquals(1, shadowOf(b).getResultCode());
        assertEquals(b.getString(R.string.take_photo_fail), ShadowToast.getTextOfLatestToast());
        new File(Constants.tempPath + "pho.jpg").delete();
    }

    @Test
    public void downloadScreenShowsTheCatalogueCachesItAndToastsAFailedAnswer() throws Exception {
        // four header images cached and the last one shown when the server's two arrive
        DataTool.setMarkerAutoPlayUrls("[\"/img/a.png\",\"/img/b.png\",\"/img/c.png\",\"/img/d.png\"]");
        // The paused executor holds the screen's async tasks until runAll, so the header pager can
        // move to the last of the four cached images before the server's answer replaces them.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        WatermakerDownloadActivity d = Robolectric.buildActivity(WatermakerDownloadActivity.class).setup().get();
        d.view_pager.setCurrentItem(3);
        // reset restores the normal executor for tasks started later; runAll then runs the tasks
        // held so far.
        ShadowPausedAsyncTask.reset();
        tasks.runAll();
        XListView list = d.findViewById(R.id.recording_list_data);
        await(() -> list.getChildCount() == 2);
        assertEquals("城市", ((TextView) list.getChildAt(0).findViewById(R.id.tv_marker_name)).getText().toString());
        assertEquals("极简", ((TextView) list.getChildAt(1).findViewById(R.id.tv_marker_name)).getText().toString());
        // One header page per image, each with its own picture.
        int[] colors = {0xFFE04040, 0xFF4060E0};
        // Both header images must be decoded at width 360 before their pixels are read, since they
        // load on other threads.
        await(() -> d.list.size() == 2 && image(d.list.get(0)) != null && image(d.list.get(0)).getWidth() == 360
                && image(d.list.get(1)) != null && image(d.list.get(1)).getWidth() == 360);
        for (int i = 0; i < 2; i++) {
            assertEquals(colors[i], image(d.list.get(i)).getPixel(10, 10));
        }
        // The catalogue and the header image list from the server are cached in DataTool and read
        // on the next opening.
        assertTrue(DataTool.getMarkersJsonStr().contains("极简"));
        assertTrue(DataTool.getMarkerAutoPlayUrls().contains("/img/wm_header2.png"));
        d.findViewById(R.id.iv_back).performClick();
        // Leaving without a download does not give RESULT_OK, so the caller has nothing to reload.
        assertNotEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());

        // Next opening: a non-zero code toasts its desc, the cached catalogue shows, group 3 as downloaded.
        DataTool.addMarker("3");
        // Sends the catalogue request to a route the test server answers with a non-zero code, so
        // the screen toasts the reply's desc and falls back to the cached catalogue.
        Constants.endpoints = server.getBaseUrl() + "/friend/getrelatefriends.htm?x=";
        WatermakerDownloadActivity d2 = Robolectric.buildActivity(WatermakerDownloadActivity.class).setup().get();
        XListView list2 = d2.findViewById(R.id.recording_list_data);
        await(() -> "missing parameter uid".equals(ShadowToast.getTextOfLatestToast()) && list2.getChildCount() == 2);
        assertTrue(rowButton(list2, 0).isEnabled());
        assertFalse(rowButton(list2, 1).isEnabled());
        assertEquals("已下载", rowButton(list2, 1).getText().toString());
    }

    @Test
    public void downloadedGroupJoinsTheStripAndDrawsFromItsFolder() throws Exception {
        WatermarkAddActivity a = openAdd();
        a.findViewById(R.id.iv_download_marker).performClick();
        // The download screen is started for a result, and its RESULT_OK is what makes the add
        // screen reload its groups.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        WatermakerDownloadActivity d = Robolectric.buildActivity(WatermakerDownloadActivity.class, started).setup().get();
        XListView list = d.findViewById(R.id.recording_list_data);
        await(() -> list.getChildCount() == 2);
        // Downloading group 2 writes its files under markerPath + "2/"; the static flag and the
        // button label change once it ends.
        rowButton(list, 0).performClick();
        await(() -> WatermakerDownloadActivity.isUpdate && "已下载".equals(rowButton(list, 0).getText().toString()));
        assertTrue(new File(Constants.markerPath + "2/b_badge.png").exists());
        d.findViewById(R.id.iv_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());

        // Passing RESULT_OK back adds group 2 to the strip after the built-in group.
        shadowOf(a).receiveResult(started, shadowOf(d).getResultCode(), null);
        LinearLayout strip = a.findViewById(R.id.id_gallery);
        assertEquals(2, strip.getChildCount());
        // The new tile's background image loads asynchronously.
        await(() -> strip.getChildAt(1).getBackground() instanceof BitmapDrawable);
        assertEquals(0xFFF0A020, ((BitmapDrawable) strip.getChildAt(1).getBackground()).getBitmap().getPixel(48, 48));
        strip.getChildAt(1).performClick();
        // Group 2's first marker: its own badge (F5F5F5) where group 1 has a white disc; two pages.
        assertEquals(0xFFF5F5F5, page(a, 0).getPixel(140, 140));
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_indicator)).getChildCount());

        // without its description the group is not switched to
        new File(Constants.markerPath + "2/desc.txt").delete();
        strip.getChildAt(0).performClick();
        strip.getChildAt(1).performClick();
        assertNotEquals(0xFFF5F5F5, page(a, 0).getPixel(140, 140));
    }
}
