/*
 * Builds and shows two GPS prompts. The weak-signal prompt is a BrateZoDialog whose left button
 * only dismisses it. The GPS-off prompt inflates layout_gps_close into a
 * BrateZoMultiContentDialog: an underlined link calls BrateZoUtil.howToOpenGps, the left button
 * dismisses, and the right button calls BrateZoUtil.openSetGps.
 */
package net.bratezo.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.bratezo.activity.R;
import net.bratezo.widget.BrateZoDialog;
import net.bratezo.widget.BrateZoMultiContentDialog;

public class DialogUtil {
	public static void showGPSWeakDialog(Context context) {

		final BrateZoDialog dialog = new BrateZoDialog(context);
		dialog.hideLogo();
		dialog.setTitle(R.string.gps_weak_dialog_title);
		dialog.setContentText(R.string.gps_weak_dialog_content);
		dialog.setOnClickButtonLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// With the right button hidden, the left button is the only button action.
		dialog.hideButtonRight();
		dialog.show();
	}

	/**
	 * context is final because the click listeners capture it.
	 */
	public static void showGPSCloseDialog(final Context context) {
		final BrateZoMultiContentDialog dialog = new BrateZoMultiContentDialog(context);
		dialog.hideLogo();
		dialog.setTitle(R.string.gps_close_dialog_title);
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_gps_close, null);
		TextView tv = (TextView) contentView.findViewById(R.id.howto_open);
		// The underline marks this text as a clickable link.
		tv.getPaint().setUnderlineText(true);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrateZoUtil.howToOpenGps(context);
			}
		});
		dialog.addContentView(contentView);
		dialog.setOnClickButtonLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnClickButtonRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This listener opens settings without dismissing the dialog itself.
				BrateZoUtil.openSetGps(context);
			}
		});
		dialog.show();
	}
}
