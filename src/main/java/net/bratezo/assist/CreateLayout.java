/*
 * Defines a RelativeLayout whose private initLayout fills it with one ImageView that shows the w_0
 * drawable as its background.
 */
package net.bratezo.assist;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.bratezo.activity.R;

public class CreateLayout extends RelativeLayout {

	public CreateLayout(Context context) {
		super(context);
	}

	private void initLayout(Context mContext) {
		// MATCH_PARENT on both axes makes the image fill this layout.
		LayoutParams relativeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		ImageView mIv = new ImageView(mContext);
		mIv.setBackgroundResource(R.drawable.w_0);
		this.addView(mIv, relativeParams);

	}

}
