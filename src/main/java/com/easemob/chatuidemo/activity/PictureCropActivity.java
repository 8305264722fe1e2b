/*
 * Loads the picture named by the path extra into a crop view, downsampled to roughly screen width.
 * The confirm and cancel buttons are handed to separate listener objects that receive this
 * activity.
 */
package com.easemob.chatuidemo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;

import com.easemob.chatuidemo.R;
import com.edmodo.cropper.CropImageView;

import java.io.File;

import net.bratezo.activity.BaseActivity;
import net.bratezo.assist.BitmapUtil;
import net.bratezo.assist.BrateZoUtil;

/**
 * Crops the picture at the "path" extra; with "whichPage" 1 (the avatar) the crop is saved at
 * 640×640. CropConfirmListener returns the saved file, CropCancelListener returns nothing.
 */
public class PictureCropActivity extends BaseActivity {
	Bitmap croppedImage;
	CropImageView cropImageView;
	int whichPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_crop);
		whichPage = getIntent().getIntExtra("whichPage", 0);
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		// decodeFile keeps halving while the result stays at least screen width: a 4000 px photo
		// on a 1080 px screen decodes at sample 2, which is 2000 px wide.
		cropImageView.setImageBitmap(BitmapUtil.decodeFile(new File(getIntent().getStringExtra("path")),
				BrateZoUtil.getScreenWidth(this)));
		findViewById(R.id.btn_confirm).setOnClickListener(new CropConfirmListener(this));
		findViewById(R.id.btn_cancel).setOnClickListener(new CropCancelListener(this));
	}
}
