/*
 * A reusable dialog with its own layout: an optional logo and title area, a main and an optional
 * bottom content text, and a left and right button. The constructor inflates the layout once and
 * caches its views, so each setter afterwards writes to one cached view and can be called in any
 * order, before or after show. show and dismiss depend on the state of the Activity passed in as
 * the context.
 */
package com.easemob.chatuidemo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bratezo.activity.R;

public class BrateZoDialog extends Dialog {
	private ImageView mIvLogo;
	private RelativeLayout mLayoutTitleArea;
	private TextView mTvTitle;
	private TextView mTvContent;
	private TextView mTvContentBottom;
	private Button mButtonLeft;
	private Button mButtonRight;
	private View mDevider;
	private LinearLayout mLayoutButtons;
	/**
	 * Only callers set this flag through setClickButtonOK and read it back through
	 * isClickButtonOK; the dialog never changes it itself.
	 */
	private boolean mFlagClickButtonOK = false;
	/**
	 * Kept so that show and dismiss can cast it to Activity.
	 */
	private Context context;

	public BrateZoDialog(Context context) {
		super(context, R.style.Theme_BRATEZO_DIALOG);
		this.context = context;
		View v = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
		mIvLogo = (ImageView) v.findViewById(R.id.iv_logo);
		mLayoutTitleArea = (RelativeLayout) v.findViewById(R.id.layout_title_area);
		mDevider = v.findViewById(R.id.devider);
		mLayoutButtons = (LinearLayout) v.findViewById(R.id.layout_buttons);
		mTvTitle = (TextView) v.findViewById(cn.smssdk.R.id.tv_title);
		mTvContent = (TextView) v.findViewById(R.id.tv_content);
		mTvContentBottom = (TextView) v.findViewById(R.id.tv_content_bottom);
		mButtonLeft = (Button) v.findViewById(R.id.btn_left);
		mButtonRight = (Button) v.findViewById(R.id.btn_right);

		setContentView(v);
		// The back key cancels the dialog, but a touch outside it does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Overrides Dialog's setTitle so the text goes into the layout's title view instead of the
	 * window title.
	 */
	@Override
	public void setTitle(int resid) {
		mTvTitle.setText(resid);
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	public void setContentText(int resid) {
		mTvContent.setText(resid);
	}
	
	/**
	 * Only makes the bottom text visible; its text comes from the layout, since no method here
	 * sets it.
	 */
	public void showBottomContentText(){
		mTvContentBottom.setVisibility(View.VISIBLE);
	}
	
	public void setContentTextGravity(int gravity){
		mTvContent.setGravity(gravity);
	}

	public void setContentText(String text) {
		mTvContent.setText(text);
	}

	public void setContentVisibility(int visibility) {
		mTvContent.setVisibility(visibility);
	}

	public void setButtonLeftText(int resid) {
		mButtonLeft.setText(resid);
	}

	public void setButtonRightText(int resid) {
		mButtonRight.setText(resid);
	}

	public void setButtonLeftText(String text) {
		mButtonLeft.setText(text);
	}

	public void setButtonRightText(String text) {
		mButtonRight.setText(text);
	}

	public void setOnClickButtonLeftListener(View.OnClickListener listener) {
		mButtonLeft.setOnClickListener(listener);
	}

	public void setOnClickButtonRightListener(View.OnClickListener listener) {
		mButtonRight.setOnClickListener(listener);
	}

	public void hideButtonRight() {
		mButtonRight.setVisibility(View.GONE);
	}

	public boolean isClickButtonOK() {
		return mFlagClickButtonOK;
	}

	public void setClickButtonOK(boolean isClickOk) {
		mFlagClickButtonOK = isClickOk;
	}
	/**
	 * Besides removing the logo, this centres the title by adding a rule to its existing params;
	 * the cast assumes the title's parent is a RelativeLayout.
	 */
	public void hideLogo() {
		mIvLogo.setVisibility(View.GONE);
		((RelativeLayout.LayoutParams)mTvTitle.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
	}
	public void hideTitleArea() {
		mLayoutTitleArea.setVisibility(View.GONE);
	}

	@Override
	public void show() {
		// Context must be an Activity; show does nothing once it is finishing, dismiss once it is
		// destroyed.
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
