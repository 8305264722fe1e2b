/*
 * Screen for linking the signed-in account to QQ or WeChat through ShareSDK. A row gets a click
 * listener only while its platform is unbound, and a click starts that platform's authorization.
 * The authorization listener packs the returned PlatformDb and a platform code into a Message for
 * bindHandler. bindHandler posts the profile to the server's entryother endpoint and, on a zero
 * state code, marks the row as bound and replaces the global Variables.userinfo with the server's
 * copy. Platform code 1 means QQ and 2 means WeChat, both for isPlatformBinded and for
 * Message.what.
 */
package net.bratezo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.bratezo.assist.Constants;
import net.bratezo.assist.LoadingDialog;
import net.bratezo.assist.Variables;
import net.bratezo.assist.BrateZoUtil;

public class OtherPlatformActivity extends BaseActivity implements View.OnClickListener {
	TextView tvBindQQ, tvBindWechat;
	View arrowQQ,arrowWechat;
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savdInstanceState) {
		// Must come before setContentView, or requesting the feature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savdInstanceState);
		setContentView(R.layout.activity_other);
		// Initialized before any click can call ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		loadingDialog = new LoadingDialog(this);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_wechat:
			// Guards against starting authorization for a platform that is already bound.
			if (!BrateZoUtil.isPlatformBinded(2)) {
				Platform wehchat = ShareSDK.getPlatform(this, Wechat.NAME);
				wehchat.setPlatformActionListener(platformActionListener);
				wehchat.authorize();
			}
			break;
		case R.id.ll_qq:
			if (!BrateZoUtil.isPlatformBinded(1)) {
				Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
				qq.SSOSetting(false);
				qq.setPlatformActionListener(platformActionListener);
				qq.authorize();
			}
			break;
		}
	}

	void initView() {
		tvBindQQ = (TextView) findViewById(R.id.tv_bind_qq);
		tvBindWechat = (TextView) findViewById(R.id.tv_bind_wechat);
		arrowQQ=findViewById(R.id.arrow_qq);
		arrowWechat=findViewById(R.id.arrow_wechat);
		// A bound platform shows its stored nickname and gets no click listener, so only unbound
		// rows reach onClick.
		if(BrateZoUtil.isPlatformBinded(1)){
			tvBindQQ.setText(Variables.userinfo.getString("qqnickname"));
		}else{
			findViewById(R.id.ll_qq).setOnClickListener(this);
		}
		if(BrateZoUtil.isPlatformBinded(2)){
			tvBindWechat.setText(Variables.userinfo.getString("wechatnickname"));
		}else{
			findViewById(R.id.ll_wechat).setOnClickListener(this);
		}
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	PlatformActionListener platformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			// Like onComplete, this runs on ShareSDK's thread, which has no Looper to toast on.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BrateZo01App.instance, "绑定账号失败", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
			// No views are touched here; the PlatformDb goes in a Message to bindHandler, which
			// runs on the main thread.
			PlatformDb db = platform.getDb();
			Log.v("userinfo", "Gender = " + db.getUserGender());
			Log.v("userinfo", "Icon = " + db.getUserIcon());
			Log.v("userinfo", "id = " + db.getUserId());
			Log.v("userinfo", "name = " + db.getUserName());			
			Message msg = new Message();
			msg.obj = db;
			Log.v("userinfo", "platform.getName().equals(QQ.NAME) = " + platform.getName().equals(QQ.NAME));
			if (platform.getName().equals(QQ.NAME)) {
				msg.what = 1;// QQ
			} else {
				msg.what = 2;// WECHAT
			}
			Log.v("userinfo", "msg.what = " + msg.what);
			bindHandler.sendMessage(msg);
			
		}

		// Cancelling authorization gives no feedback and leaves the row clickable.
		@Override
		public void onCancel(Platform arg0, int arg1) {
		}
	};
	/**
	 * Created during field initialization on the main thread, so it is bound to the main Looper
	 * and handleMessage can show the loading dialog and change views.
	 */
	Handler bindHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// what and db are copied into finals because the Looper recycles msg once
			// handleMessage returns, which happens before the HTTP callback runs.
			final int what=msg.what;
			final PlatformDb db = (PlatformDb) msg.obj;
			AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(BrateZo01App.instance);
			AbRequestParams params = new AbRequestParams();
			params.put("X-PID", Variables.pid);
			params.put("uid", Variables.uid + "");
			params.put("nickname", db.getUserName());
			params.put("aid", db.getUserId());
			params.put("imgpath", db.getUserIcon());
			// Gender is sent upper-cased, so for example "m" becomes "M".
			params.put("gender", db.getUserGender().toUpperCase());
			if (msg.what == 1) {
				params.put("platform", "QQ");
			} else {
				params.put("platform", "WECHAT");
			}
			// Shown here and dismissed in onSuccess, in onFailure and again in onFinish, whatever
			// the outcome.
			loadingDialog.show();
			mAbHttpUtil.post(Constants.endpoints + "/login/entryother.htm", params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					loadingDialog.dismiss();
					JSONObject rt = JSON.parseObject(content);
					int rtCode = rt.getJSONObject("state").getInteger("code");
					// Only state code 0 counts as a bind; any other code shows the server's desc
					// text as a toast.
					if (rtCode == 0) {
						Log.v("userinfo", "绑定第三方账号 = "+content);
						Log.v("userinfo", "msg.what = " + what);
						if (what == 1) {
							arrowQQ.setVisibility(View.GONE);
							tvBindQQ.setText(db.getUserName());
							// Made unclickable so that a bound row cannot start authorization
							// again.
							findViewById(R.id.ll_qq).setClickable(false);
						} else {
							arrowWechat.setVisibility(View.GONE);
							tvBindWechat.setText(db.getUserName());
							findViewById(R.id.ll_wechat).setClickable(false);
						}
						// Replaces the shared userinfo object with the server's copy from this
						// response.
						Variables.userinfo = rt.getJSONObject("userinfo");
					} else {
						Toast.makeText(BrateZo01App.instance, rt.getJSONObject("state").getString("desc"), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
					loadingDialog.dismiss();
					Log.v("userinfo", "绑定第三方账号 = " + "onFinish");
				}
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					loadingDialog.dismiss();
					Log.v("userinfo", "绑定第三方账号 onFailure= " + content);
					Toast.makeText(BrateZo01App.instance, "绑定账号失败", Toast.LENGTH_SHORT).show();
				}

			});
		}
	};

}
