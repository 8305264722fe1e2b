/*
 * Base class for string-returning background tasks that classify a response string. Three sentinel
 * strings mark network failures and an empty string marks a generic failure. checkResponse turns
 * any of these into false and can show a short toast through the application instance.
 */
package com.easemob.chatuidemo.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import net.bratezo.activity.BrateZo01App;

public abstract class AsyncTaskUtil extends AsyncTask<String, Integer, String> {

	public boolean isNetUnavailable(String str){
		return "NET_NOT_AVAILABEL".equals(str);
	}

	public boolean isNetTimeout(String str){
		return "NET_TIMEOUT".equals(str);
	}

	public boolean isNetErr(String str){
		return "NET_ERR".equals(str);
	}

	/**
	 * Returns true only for a non-empty string that matches none of the sentinels; when isAlert is
	 * false, failures return false without a toast.
	 */
	public boolean checkResponse(String str, boolean isAlert){
		if (TextUtils.isEmpty(str)) {
			if (isAlert) {
				Toast.makeText(BrateZo01App.instance, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (isNetUnavailable(str)) {
			if (isAlert)
				Toast.makeText(BrateZo01App.instance, "您当前网络不可用，请检查后重试", Toast.LENGTH_SHORT).show();
		} else if (isNetTimeout(str)) {
			if (isAlert)
				Toast.makeText(BrateZo01App.instance, "您当前网络似乎不是很好，请检查网络后重试~", Toast.LENGTH_SHORT).show();
		} else if (isNetErr(str)) {
			if (isAlert)
				Toast.makeText(BrateZo01App.instance, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

}
