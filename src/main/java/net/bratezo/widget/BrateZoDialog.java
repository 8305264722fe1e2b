package net.bratezo.widget;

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

/**
 * 摇摇提醒对话框（包含左右按钮）
 */
public class BrateZoDialog extends Dialog {
	
	/** The m iv logo. */
	private ImageView mIvLogo;
	
	/** The m layout title area. */
	private RelativeLayout mLayoutTitleArea;
	
	/** The m devider. */
	private View mDevider;
	
	/** The m layout buttons. */
	private LinearLayout mLayoutButtons;
	
	/** The m tv title. */
	private TextView mTvTitle;
	
	/** The m tv content. */
	private TextView mTvContent;
	
	/** The m button left. */
	private Button mButtonLeft;
	
	/** The m button right. */
	private Button mButtonRight;
	
	/**
	 * 定义当前点击按钮是否是第一个按钮。不是第一个按钮时，代表第二个按钮
	 */
	private boolean mFlagClickButtonOK = false;
	
	/**
	 * Instantiates a new yao pao dialog.
	 *
	 * @param context the context
	 */
	public BrateZoDialog(Context context) {
		super(context, R.style.Theme_BRATEZO_DIALOG);
		
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
		mIvLogo = (ImageView) contentView.findViewById(R.id.iv_logo);
		mLayoutTitleArea = (RelativeLayout) contentView.findViewById(R.id.layout_title_area);
		mDevider = contentView.findViewById(R.id.devider);
		mLayoutButtons = (LinearLayout) contentView.findViewById(R.id.layout_buttons);
		// The title id comes from cn.smssdk.R, not the app's R; setTitle and hideLogo need this
		// lookup to find the view.
		mTvTitle = (TextView) contentView.findViewById(cn.smssdk.R.id.tv_title);
		mTvContent = (TextView) contentView.findViewById(R.id.tv_content);
		mButtonLeft = (Button) contentView.findViewById(R.id.btn_left);
		mButtonRight = (Button) contentView.findViewById(R.id.btn_right);
	
		setContentView(contentView);
		
		setCancelable(true);
		//设置点击对话框外面是否取消对话框（目前设置为不能取消）
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 设置标题
	 *
	 * @param resId the new title
	 */
	@Override
	public void setTitle(int resId){
		// Does not call super, so the text goes to the custom title view, not the window title.
		mTvTitle.setText(resId);
	}
	
	/**
	 * 设置标题
	 *
	 * @param value the new title
	 */
	public void setTitle(String value){
		// Chosen only for String arguments; any other CharSequence still resolves to
		// Dialog.setTitle(CharSequence), which sets the window title instead.
		mTvTitle.setText(value);
	}
	
	/**
	 * 设置内容
	 *
	 * @param resId the new content text
	 */
	public void setContentText(int resId){
		mTvContent.setText(resId);
	}
	
	/**
	 * 设置内容位置
	 *
	 */
	public void setContentTextGravity(int gravity){
		// Takes android.view.Gravity flags, for example Gravity.CENTER.
		mTvContent.setGravity(gravity);
	}
	
	/**
	 * 设置内容
	 *
	 * @param value the new content text
	 */
	public void setContentText(String value){
		mTvContent.setText(value);
	}

	/**
	 * 设置左边按钮文本
	 *
	 * @param resId the new button left text
	 */
	public void setButtonLeftText(int resId){
		mButtonLeft.setText(resId);
	}
	
	/**
	 * 设置右边按钮文本
	 *
	 * @param resId the new button right text
	 */
	public void setButtonRightText(int resId){
		mButtonRight.setText(resId);
	}
	
	/**
	 * 设置左边按钮文本
	 *
	 * @param value the new button left text
	 */
	public void setButtonLeftText(String value){
		mButtonLeft.setText(value);
	}
	
	/**
	 * 设置右边按钮文本
	 *
	 * @param value the new button right text
	 */
	public void setButtonRightText(String value){
		mButtonRight.setText(value);
	}
	
	/**
	 * 设置左边按钮点击监听回调函数
	 *
	 * @param listener the new on click button left listener
	 */
	public void setOnClickButtonLeftListener(View.OnClickListener listener){
		// Clicks do not dismiss the dialog; the listener must call dismiss() itself.
		mButtonLeft.setOnClickListener(listener);
	}

	/**
	 * 设置右边按钮点击监听回调函数
	 *
	 * @param listener the new on click button right listener
	 */
	public void setOnClickButtonRightListener(View.OnClickListener listener){
		mButtonRight.setOnClickListener(listener);
	}
	
	/**
	 * 设置右边按钮隐藏
	 */
	public void hideButtonRight(){
		// GONE frees the button's space, unlike INVISIBLE; nothing in this class shows it again.
		mButtonRight.setVisibility(View.GONE);
	}
	
	/**
	 * Checks if is click button ok.
	 *
	 * @return true, if is click button ok
	 */
	public boolean isClickButtonOK() {
		// Only setClickButtonOK changes this flag; the buttons never touch it.
		return mFlagClickButtonOK;
	}

	/**
	 * Sets the click button ok.
	 *
	 * @param flag the new click button ok
	 */
	public void setClickButtonOK(boolean flag) {
		this.mFlagClickButtonOK = flag;
	}
	
	
	/**
	 * 隐藏Logo
	 */
	public void hideLogo(){
		mIvLogo.setVisibility(View.GONE);
		// With the logo gone the title is centred; the rule is never removed, so hiding the logo
		// is one-way.
		RelativeLayout.LayoutParams paramsTitle = (RelativeLayout.LayoutParams)mTvTitle.getLayoutParams();
		paramsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
	}

	/**
	 * 隐藏TitleArea
	 */
	public void hideTitleArea(){
		mLayoutTitleArea.setVisibility(View.GONE);
	}
}
