package net.bratezo.activity;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MipcaCaptureActivityTest {

    @Test
    public void lightTogglesTheTorchAndBackFinishes() {
        MipcaCaptureActivity activity = Robolectric.setupActivity(MipcaCaptureActivity.class);
        activity.findViewById(R.id.btn_light).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.camera.getParameters().getFlashMode());
        activity.findViewById(R.id.btn_light).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.camera.getParameters().getFlashMode());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
