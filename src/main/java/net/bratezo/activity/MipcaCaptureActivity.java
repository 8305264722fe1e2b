/*
 * Holds the camera only while the screen is resumed, opening it in onResume and releasing it in
 * onPause. light() toggles its flash between torch and off.
 */
package net.bratezo.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * The scanning screen: its back button finishes it, its light button switches the camera torch
 * on and off.
 */
public class MipcaCaptureActivity extends BaseActivity {
	Camera camera;
	private boolean isLightOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			/**
			 * Finishes the capture activity.
			 */
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_light).setOnClickListener(new View.OnClickListener() {
			/**
			 * Switches the torch through the activity's light method.
			 */
			public void onClick(View v) {
				light();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
	}

	@Override
	protected void onPause() {
		super.onPause();
		camera.release();
		camera = null;
		// A newly opened camera starts without the torch, so the flag is reset to match.
		isLightOn = false;
	}

	/**
	 * Needs the camera opened in onResume. The flag flips first and then picks torch or off, so
	 * each press alternates.
	 */
	void light() {
		Camera.Parameters parameters = camera.getParameters();
		isLightOn = !isLightOn;
		parameters.setFlashMode(isLightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}
}
