/*
 * Helpers for ViewPager pages: addView appends a new CreateLayout to the page list, and loadImg
 * sets a view's background from an image file decoded by BitmapUtil.
 */
package net.bratezo.assist;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;
import java.util.List;

/**
 * ViewPager的工具类
 */
public class ViewPagerUtil {

	public static void addView(Context context, List<View> lstView) {

		CreateLayout cl = new CreateLayout(context);

		lstView.add(cl);
	}

	public static void loadImg(View view, String sdSrc) {

		view.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.decodeFile(
				new File(sdSrc), 1080)));

	}


}
