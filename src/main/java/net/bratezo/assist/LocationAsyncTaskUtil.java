/*
 * Screens results the same way for tasks that take Location inputs. Empty results and NET_ERR show
 * a server-error message instead of a retry prompt.
 */
package net.bratezo.assist;

import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import net.bratezo.activity.BrateZo01App;

/**
 * Subclasses implement doInBackground over Location values and return either payload text or one
 * of the sentinel codes matched below.
 */
public abstract class LocationAsyncTaskUtil  extends AsyncTask<Location, Integer, String> {

    /**
     * The literal is the receiver of equals, so a null result gives false instead of throwing.
     */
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
     * The first match in the order empty, unavailable, timeout, error returns false. Its toast
     * shows only when needAlert is true. For example, "NET_TIMEOUT" with needAlert false returns
     * false silently, while "{}" returns true.
     */
    public boolean checkResponse(String result,boolean needAlert){
        if(TextUtils.isEmpty(result)){
            // 返回的数据为空
            if(needAlert){
                Toast.makeText(BrateZo01App.instance, "服务器内部错误", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(BrateZo01App.instance, "服务器内部错误", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }
}
