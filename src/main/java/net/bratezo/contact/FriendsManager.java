/*
 * Submits the current user's uid, nickname, avatar URL, country code and phone to SMSSDK and
 * records success in DataTool. needUpload calls upload only while the uploaded flag is 0. upload
 * registers a new EventHandler that forwards SMSSDK events to handler. handler sets the flag to 1
 * when the submit event completes, and unregisters after every event.
 */
package net.bratezo.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import net.bratezo.assist.Constants;
import net.bratezo.assist.DataTool;
import net.bratezo.assist.Variables;

public class FriendsManager {

    /**
     * Replaced on each upload; the previous one is unregistered first, so only one handler from
     * this class is registered at a time.
     */
    public EventHandler eh;

    public void needUpload(Context context) {
        //判断是否需要提交
        if (DataTool.getUserinfoUploaded() == 0) {
            upload(context);
        }
    }

    public void upload(Context context) {
        if (eh != null) {
            SMSSDK.unregisterEventHandler(eh);
        }
        eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh);

        String avatar = "";
        // Defaults to "86". A country other than "中国" is looked up in countryData and used only if
        // its code is non-empty.
        String contry = "86";

        final String phone = Variables.userinfo.getString("phone");
        // Without an imgpath the avatar stays an empty string rather than the bare image prefix.
        if (Variables.userinfo.getString("imgpath") != null) {
            avatar = Constants.endpoints_img + Variables.userinfo.getString("imgpath");
        }
        final String nickname = Variables.userinfo.getString("nickname");

        // With countryData null the lookup is skipped and "86" is sent.
        if (Variables.countryData != null) {
            String country = Variables.userinfo.getString("country");
            if ("中国".equals(country)) {
                contry = "86";
            } else {
                String code = Variables.countryData.get(country);
                if (code != null && !"".equals(code)) {
                    contry = Variables.countryData.get(country);
                }
            }

        }


        SMSSDK.submitUserInfo(Variables.uid + "", nickname, avatar, contry, phone);


    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            if (event == SMSSDK.EVENT_SUBMIT_USER_INFO) {//提交用户信息的事件
                // Only this event with RESULT_COMPLETE sets the flag, so any other outcome leads
                // needUpload to try again.
                if (result == SMSSDK.RESULT_COMPLETE) {//提交完成
                    if (event == SMSSDK.EVENT_SUBMIT_USER_INFO) {
                        DataTool.setUserinfoUploaded(1);
                        Log.v("debug", "提交成功");
                        Log.v("debug", "event=" + event);
                        Log.v("debug", "result=" + result);
                        Log.v("debug", "data=" + data);
                    }
                }

            } else {
                Log.v("debug", "提交失败");
                Log.v("debug", "event=" + event);
                Log.v("debug", "result=" + result);
                Log.v("debug", "data=" + data);
            }

            // Unregisters after any event, so a failed submit stays unrecorded until needUpload or
            // upload is called again.
            SMSSDK.unregisterEventHandler(eh);
        }
    };
}
