/*
 * Exercises the camera screen with Robolectric camera shadows: JpegCamera delivers an 800x600 JPEG
 * later on the main looper and refuses autofocus without a running preview, and NoDisplayCamera
 * also fails when the preview display is set. The open helper plays the part of the system
 * creating and sizing the preview surface, which the screen needs before a picture can be taken.
 * The tests follow take, retake, ok and a failed save through Variables.spPaths, the result
 * buttons and the files written.
 */
package net.bratezo.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import net.bratezo.assist.Constants;
import net.bratezo.assist.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A 1080x1920 phone whose camera delivers an 800x600 JPEG (its largest picture size). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {

    /**
     * Replaces takePicture and autoFocus for every Camera in these tests; other methods keep
     * ShadowCamera's behaviour.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Landscape 800x600 so the screen's turn to upright shows in the saved size.
            Bitmap bm = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // as on a device, the picture arrives later
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), null));
        }

        /** As on a device: autofocus needs a running preview. */
        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            if (!isPreviewing()) {
                throw new RuntimeException("autoFocus failed");
            }
            super.autoFocus(callback);
        }
    }

    /** A camera whose preview display can't be set. */
    @Implements(Camera.class)
    public static class NoDisplayCamera extends JpegCamera {
        @Implementation
        protected void setPreviewDisplay(SurfaceHolder holder) {
            // IOException is checked and the overriding method declares none, so raise throws it
            // without a throws clause.
            CameraActivityTest.<RuntimeException>raise(new IOException("no surface"));
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> void raise(Throwable t) throws T {
        throw (T) t;
    }

    private static ShadowSurfaceView.FakeSurfaceHolder open(CameraActivity a) {
        // The preview SurfaceView is the first child of the cameraView layout.
        SurfaceView preview = (SurfaceView) ((LinearLayout) a.findViewById(R.id.cameraView)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Each registered callback gets surfaceCreated, then a 1080x1920 RGBA surfaceChanged,
        // matching the configured screen.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        return holder;
    }

    @Test
    public void takeSavesTwoSquareCopiesRetakeRemovesThemOkReturnsResult() throws IOException {
        // A new list so paths from earlier tests don't count.
        Variables.spPaths = new ArrayList<String>();
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class).setup().get();
        open(a);
        // Opening the surface starts the preview; the private mCamera field is read by reflection.
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(a, "mCamera")).isPreviewing());
        assertTrue(Variables.spPaths.isEmpty());

        a.findViewById(R.id.btn_take).performClick();
        // Idling runs the posted JPEG callback, which saves the shot and shows the retake/ok
        // buttons.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_retake_ok).getVisibility());
        String shown = Variables.spPaths.get(0);
        assertTrue(shown.startsWith(Constants.sportPho + Variables.getPhoDir() + "/bratezo_"));
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/" + new File(shown).getName());
        // The public DCIM/Camera copy and the sport-folder copy share one file name.
        for (File f : new File[]{dcim, new File(shown)}) {
            // turned upright (600x800) and cut square below the top margin
            Bitmap saved = BitmapFactory.decodeFile(f.getPath());
            assertEquals(600, saved.getWidth());
            assertEquals(600, saved.getHeight());
        }

        // Retake deletes both copies, empties spPaths and shows the cancel/take buttons again.
        a.findViewById(R.id.btn_retake).performClick();
        assertTrue(Variables.spPaths.isEmpty());
        assertFalse(dcim.exists());
        assertFalse(new File(shown).exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_cancel_take).getVisibility());

        a.findViewById(R.id.btn_take).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Ok keeps the second shot's one path and finishes with RESULT_OK.
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals(1, Variables.spPaths.size());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // the sport folder is a file: the shot can't be stored and is dropped
        File kept = new File(Variables.spPaths.remove(0));
        kept.delete();
        kept.getParentFile().delete();
        // Deleting the photo and then its folder frees the path, and a plain file created there
        // stops the folder being made again.
        kept.getParentFile().createNewFile();
        CameraActivity b = Robolectric.buildActivity(CameraActivity.class).setup().get();
        open(b);
        b.findViewById(R.id.btn_take).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The failed save adds no path, toasts take_photo_fail and returns to the cancel/take
        // buttons.
        assertTrue(Variables.spPaths.isEmpty());
        assertEquals(b.getString(R.string.take_photo_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, b.findViewById(R.id.layout_cancel_take).getVisibility());
        // The blocking file is removed so later tests can create the folder.
        kept.getParentFile().delete();
    }

    @Test
    @Config(shadows = NoDisplayCamera.class)
    public void takeWithoutCameraDoesNothing() {
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class).setup().get();
        open(a);
        // With the preview display failing, take shows no result buttons and the cancel/take
        // layout stays visible.
        a.findViewById(R.id.btn_take).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_cancel_take).getVisibility());
    }
}
