package net.bratezo.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A 1080x1920 phone whose camera delivers an 800x600 JPEG (its largest picture size). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {

    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap bm = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    public void takeSavesTwoSquareCopiesRetakeRemovesThemOkReturnsResult() {
        Variables.spPaths = new ArrayList<String>();
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) ((LinearLayout) a.findViewById(R.id.cameraView)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        assertTrue(Variables.spPaths.isEmpty());

        a.findViewById(R.id.btn_take).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_retake_ok).getVisibility());
        String shown = Variables.spPaths.get(0);
        assertTrue(shown.startsWith(Constants.sportPho + Variables.getPhoDir() + "/bratezo_"));
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/" + new File(shown).getName());
        for (File f : new File[]{dcim, new File(shown)}) {
            // turned upright (600x800) and cut square below the top margin
            Bitmap saved = BitmapFactory.decodeFile(f.getPath());
            assertEquals(600, saved.getWidth());
            assertEquals(600, saved.getHeight());
        }

        a.findViewById(R.id.btn_retake).performClick();
        assertTrue(Variables.spPaths.isEmpty());
        assertFalse(dcim.exists());
        assertFalse(new File(shown).exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_cancel_take).getVisibility());

        a.findViewById(R.id.btn_take).performClick();
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals(1, Variables.spPaths.size());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
