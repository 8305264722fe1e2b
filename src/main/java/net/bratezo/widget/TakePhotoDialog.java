package net.bratezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import net.bratezo.activity.R;

/**
 * 拍照对话框（拍照、从相册选取、取消按钮）
 */
public class TakePhotoDialog extends Dialog {
	
	/** The m button take. */
	private Button mButtonTake;
	
	/** The m button pick. */
	private Button mButtonPick;
	
	/** The m button cancel. */
	private Button mButtonCancel;
	
	/**
	 * 定义当前点击按钮是否是第一个按钮。
	 */
	private boolean mFlagClickButtonOK = false;
	
	/**
	 * Instantiates a new take photo dialog.
	 *
	 * @param context the context
	 */
	public TakePhotoDialog(Context context) {
		super(context, R.style.Theme_BRATEZO_DIALOG_TAKE_PIC);
		
		// A null parent means the layout root's own layout_ attributes are not applied.
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_photo_dialog, null);
		mButtonTake = (Button) contentView.findViewById(R.id.btn_take);
		mButtonPick = (Button) contentView.findViewById(R.id.btn_pick);
		mButtonCancel = (Button) contentView.findViewById(R.id.btn_cancel);
	
		setContentView(contentView);
		
		// The back key dismisses the dialog, but touches outside it are ignored.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 设置左边按钮(拍照)点击监听回调函数
	 *
	 * @param listener the new on click button take listener
	 */
	public void setOnClickButtonTakeListener(View.OnClickListener listener){
		// Clicks do not dismiss the dialog; the listener must call dismiss() itself.
		mButtonTake.setOnClickListener(listener);
	}
	
	/**
	 * 设置中间按钮(从相册选取)点击监听回调函数
	 *
	 * @param listener the new on click button pick listener
	 */
	public void setOnClickButtonPickListener(View.OnClickListener listener){
		mButtonPick.setOnClickListener(listener);
	}

	/**
	 * 设置右边按钮(取消)点击监听回调函数
	 *
	 * @param listener the new on click button cancel listener
	 */
	public void setOnClickButtonCancelListener(View.OnClickListener listener){
		mButtonCancel.setOnClickListener(listener);
	}
	
	/**
	 * Checks if is click button ok.
	 *
	 * @return true, if is click button ok
	 */
	public boolean isClickButtonOK() {
		// The dialog never sets this flag itself; callers set it through setClickButtonOK and read
		// it here.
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
}
