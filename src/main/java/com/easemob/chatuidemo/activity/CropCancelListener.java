/*
 * Closes the owning crop activity when its cancel control is clicked, without setting a result.
 */
package com.easemob.chatuidemo.activity;

import android.view.View;

class CropCancelListener implements View.OnClickListener {
    final PictureCropActivity owner;

    CropCancelListener( PictureCropActivity activity ) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        owner.finish();
    }
}
