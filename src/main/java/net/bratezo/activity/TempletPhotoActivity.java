/*
 * Offers three photo templates loaded from assets; tapping one opens PicSelActivity with its
 * number, and the back text closes the screen. The number goes in the "currentTemp" extra as a
 * string, "1" to "3". When the user comes back here and Variables.imgSave is set, the screen
 * reports RESULT_OK to its caller and finishes. onDestroy passes the three views to
 * BitmapUtil.releaseView and then recycles the three bitmaps.
 */
package net.bratezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import net.bratezo.assist.BitmapUtil;
import net.bratezo.assist.LogUtil;
import net.bratezo.assist.Variables;

public class TempletPhotoActivity extends BaseActivity implements
		View.OnClickListener {

	public ImageView mTemp1, mTemp2, mTemp3;
	public TextView mBack;
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	/**
	 * Last template tapped, 1 to 3; it is 0 until the first tap and is only used to build the
	 * extra.
	 */
	private int currentTemp = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_templet_photo);
		init();
		initDate();
	}

	private void init() {
		mTemp1 = (ImageView) findViewById(R.id.photo_templet1);
		mTemp2 = (ImageView) findViewById(R.id.photo_templet2);
		mTemp3 = (ImageView) findViewById(R.id.photo_templet3);
		mBack = (TextView) findViewById(R.id.temp_back);

		mTemp1.setOnClickListener(this);
		mTemp2.setOnClickListener(this);
		mTemp3.setOnClickListener(this);
		mBack.setOnClickListener(this);

	}

	private void initDate() {
		// One try block covers all three loads, so if an early decode or setBackground throws, the
		// later templates get no background and the screen still opens.
		try {
			bitmap1 = BitmapUtil.decodeAssetsFile(this,
					"templet/templet1.png", 240);
			bitmap2 = BitmapUtil.decodeAssetsFile(this,
					"templet/templet2.png", 240);
			bitmap3 = BitmapUtil.decodeAssetsFile(this,
					"templet/templet3.png", 240);

			// 显示到界面上
			mTemp1.setBackground(new BitmapDrawable(bitmap1));
			mTemp2.setBackground(new BitmapDrawable(bitmap2));
			mTemp3.setBackground(new BitmapDrawable(bitmap3));
		} catch (Exception e) {
			e.getMessage();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.temp_back:
			finish();
			break;
		case R.id.photo_templet1:
			currentTemp = 1;
			Intent myIntent1 = new Intent(TempletPhotoActivity.this,
					PicSelActivity.class);
			// Concatenating with an empty string sends the number as a String extra, for example
			// "2" for the second template, not as an int.
			myIntent1.putExtra("currentTemp", "" + currentTemp);
			startActivity(myIntent1);
			break;
		case R.id.photo_templet2:

			currentTemp = 2;
			Intent myIntent2 = new Intent(TempletPhotoActivity.this,
					PicSelActivity.class);
			myIntent2.putExtra("currentTemp", "" + currentTemp);
			startActivity(myIntent2);

			break;
		case R.id.photo_templet3:
			currentTemp = 3;
			Intent myIntent3 = new Intent(TempletPhotoActivity.this,
					PicSelActivity.class);
			myIntent3.putExtra("currentTemp", "" + currentTemp);
			startActivity(myIntent3);
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapUtil.releaseView(mTemp1);
		BitmapUtil.releaseView(mTemp2);
		BitmapUtil.releaseView(mTemp3);
		
		// The null checks cover bitmaps that were never set because initDate stopped early.
		try {
			if(bitmap1!=null){
				bitmap1.recycle();
			}
			if(bitmap2!=null){
				bitmap2.recycle();
			}
			if(bitmap3!=null){
				bitmap3.recycle();
			}
		}catch(Exception e){
			LogUtil.debugLog("回收模板异常"+e.getMessage());
		}
		
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is read each time this screen returns to the front and is not reset here, so it
		// stays set for any later reader.
		if (Variables.imgSave) {
			this.setResult(Activity.RESULT_OK);
			finish();
		}

	}

}
