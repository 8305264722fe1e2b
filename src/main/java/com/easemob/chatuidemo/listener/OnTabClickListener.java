/*
 * Declares a one-method callback that receives an Activity and a View.
 */
package com.easemob.chatuidemo.listener;

import android.app.Activity;
import android.view.View;

public interface OnTabClickListener {
	public void onTabclick(Activity activity, View view);
}
