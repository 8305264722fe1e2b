/*
 * Base for AsyncTask subclasses that take String inputs and return a String result for
 * checkResponse to screen before use. The checks run in order on empty text, then three sentinel
 * codes. Each can show a short toast through the app-wide instance.
 */
package net.bratezo.assist;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import net.bratezo.activity.BrateZo01App;

public abstract class AsyncTaskUtil extends AsyncTask<String, Integer, String> {

	public boolean isNetUnavailable(String result){
		return "NET_NOT_AVAILABEL".equals(result);
	}
	public boolean isNetTimeout(String result){
		return "NET_TIMEOUT".equals(result);
	}
	public boolean isNetErr(String result){
		return "NET_ERR".equals(result);
	}
	/**
	 * Returns false for null or empty text and for each sentinel code. Any other string, even
	 * other error text, returns true. Toasts need a Looper thread, such as onPostExecute.
	 */
	public boolean checkResponse(String result,boolean needAlert){
		if(TextUtils.isEmpty(result)){
			// 返回的数据为空
			if(needAlert){
				Toast.makeText(BrateZo01App.instance, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			return false;
		} else if(isNetUnavailable(result)){
			if(needAlert){
				// 网络不可用
				Toast.makeText(BrateZo01App.instance, "您当前网络不可用，请检查后重试",Toast.LENGTH_SHORT).show();
			}
			return false;
		} else if(isNetTimeout(result)){
			if(needAlert){
				// 网络超时
				Toast.makeText(BrateZo01App.instance, "您当前网络似乎不是很好，请检查网络后重试~", Toast.LENGTH_SHORT).show();
			}
			return false;
		} else if(isNetErr(result)){
			if(needAlert){
				// 未知错误
				Toast.makeText(BrateZo01App.instance, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		return true;
	}
    
}
