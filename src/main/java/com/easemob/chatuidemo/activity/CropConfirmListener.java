/*
 * Handles the crop screen's confirm click. It takes the cropped bitmap from the owner's view and
 * rescales it when whichPage is 1. It then writes the bitmap to temp.jpg under
 * Constants.avatarPath and returns that path as "uri" with RESULT_OK.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.bratezo.assist.BitmapUtil;
import net.bratezo.assist.Constants;

class CropConfirmListener implements View.OnClickListener {
    final PictureCropActivity owner;

    CropConfirmListener( PictureCropActivity activity ) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
		owner.croppedImage = owner.cropImageView.getCroppedImage();
		if(owner.whichPage ==1){
		// Each factor maps one side onto 640: a 320-pixel side gives 2.0 and a 1280-pixel side
		// gives 0.5, so other pages keep the crop size.
		float scaleWidth = 640.0f / owner.croppedImage.getWidth();
		float scaleHeight = 640.0f / owner.croppedImage.getHeight();
		owner.croppedImage = BitmapUtil.scale(scaleWidth, scaleHeight, owner.croppedImage);
		}

		// The path is the same on every confirm, so each crop replaces the previous temp file.
		BitmapUtil.bm2File(owner.croppedImage,Constants.avatarPath+"temp.jpg");
        Intent data = new Intent();
        data.putExtra("uri",Constants.avatarPath+"temp.jpg");
		owner.setResult(Activity.RESULT_OK, data);
		owner.finish();
	}
}
