/*
 * A dialog with three buttons, take, pick and cancel, whose click handling is left entirely to
 * listeners the caller installs. It uses the same theme as the general dialog in this package,
 * cancels on the back key but not on an outside touch, and shows or dismisses only while its
 * Activity context allows it.
 */
package com.easemob.chatuidemo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import net.bratezo.activity.R;

public class TakePhotoDialog extends Dialog {
	private Button mButtonTake;
	private Button mButtonPick;
	private Button mButtonCancel;
	/**
	 * Set and read only by callers; nothing in the dialog changes it.
	 */
	private boolean mFlagClickButtonOK = false;
	private Context context;

	public TakePhotoDialog(Context context) {
		super(context, R.style.Theme_BRATEZO_DIALOG);
		this.context = context;
		View v = LayoutInflater.from(context).inflate(R.layout.layout_photo_dialog, null);
		mButtonTake = (Button) v.findViewById(R.id.btn_take);
		mButtonPick = (Button) v.findViewById(R.id.btn_pick);
		mButtonCancel = (Button) v.findViewById(R.id.btn_cancel);

		setContentView(v);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public void setOnClickButtonTakeListener(View.OnClickListener listener) {
		mButtonTake.setOnClickListener(listener);
	}

	public void setOnClickButtonPickListener(View.OnClickListener listener) {
		mButtonPick.setOnClickListener(listener);
	}

	
	public void setOnClickButtonCancelListener(View.OnClickListener listener) {
		mButtonCancel.setOnClickListener(listener);
	}

	public boolean isClickButtonOK() {
		return mFlagClickButtonOK;
	}

	public void setClickButtonOK(boolean isClickOk) {
		mFlagClickButtonOK = isClickOk;
	}
	@Override
	public void show() {
		// The cast fails for any context that is not an Activity.
		if(!((Activity)context).isFinishing()) {
			 super.show();
		}
	}
	@Override
	public void dismiss() {
		if(!((Activity)context).isDestroyed()) {
			 super.dismiss();
		}
	}
}
