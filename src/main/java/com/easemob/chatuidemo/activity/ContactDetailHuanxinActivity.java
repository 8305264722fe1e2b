/*
 * Shows one contact's detail screen, built from a serialized user passed in the launching intent,
 * and lets the user clear the chat history with that contact or remove them as a friend. Both
 * actions first open a confirmation screen with startActivityForResult, and onActivityResult acts
 * on the request code only when RESULT_OK comes back. Removal posts to the server on a background
 * task. On response code 0 it clears the local conversation, sets the shared refresh flag, returns
 * RESULT_OK and closes. The avatar comes only from the in-memory cache, with a shared default
 * bitmap as the fallback.
 */
package com.easemob.chatuidemo.activity;

import net.bratezo.activity.BaseActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.R;
import com.easemob.chatuidemo.domain.UserMob;
import com.easemob.chatuidemo.holder.PublicHolder;
import net.bratezo.assist.ContactImageCache;
import net.bratezo.assist.NetworkHandler;

public class ContactDetailHuanxinActivity extends BaseActivity {
	private ImageView ivBack;
	private ImageView ivAvatar;
	private ImageView ivGender;
	private TextView tvNick;
	private TextView tvPhone;
	private Button btn1,btn2;
	private LinearLayout llChat;
	private LinearLayout llAdd;
	private UserMob user;
	private final static int REQUEST_CODE_EMPTY_HISTORY = 2;
	private static final int REQUEST_CODE_DELETE_FRINED = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is added, so this has to stay ahead
		// of setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contact_detail_huanxin);

		// initFriend reads this right away, so the launching intent must carry a UserMob under the
		// key "user".
		user = (UserMob) getIntent().getSerializableExtra("user");

		initView();

	}

	private void initView() {
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		ivGender = (ImageView) findViewById(R.id.iv_gender);
		tvNick = (TextView) findViewById(R.id.tv_nick);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		ivBack = (ImageView) findViewById(R.id.btn_back);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The header's tv_fun view starts the remove-friend confirmation rather than doing any
		// work itself.
		TextView tvFun = (TextView) findViewById(R.id.tv_fun);
		tvFun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteFriend(v);
			}
		});

		llChat = (LinearLayout) findViewById(R.id.ll_chat);

		initFriend();
	}

	/**
	 * 初始化朋友信息
	 */
	private void initFriend() {
		// 用户头像
		setAvater();

		// 用户昵称
		tvNick.setText("昵称:" + user.getNick());
		tvPhone.setText("手机号" + user.getPhone());
		// 性别
		if (user.getSex() == 1) {
			ivGender.setBackgroundResource(R.drawable.contact_male_hx);
		} else if (user.getSex() == 2) {
			ivGender.setBackgroundResource(R.drawable.contact_female_hx);
		}

		findViewById(R.id.btn_clear).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivityForResult(
								(new Intent(ContactDetailHuanxinActivity.this,
										AlertDialog.class)
										.putExtra("titleIsCancel", true)
                                        .putExtra("msg","确定要删除所有聊天记录？")
										.putExtra("cancel", true)),
								REQUEST_CODE_EMPTY_HISTORY);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or otherwise non-OK result from either confirmation is ignored, so nothing
		// is cleared or deleted.
		if (resultCode == RESULT_OK) {
			// 清空聊天记录
			if (requestCode == REQUEST_CODE_EMPTY_HISTORY) {
				Log.v("zc", "清空聊天记录");

				// Conversations are keyed by phone number, the same key the delete path clears
				// after a successful removal.
				EMChatManager.getInstance().clearConversation(
                        user.getPhone());

			} else  if (requestCode == REQUEST_CODE_DELETE_FRINED) {
				new DeleteFriendTask().execute("");

			}
		}
	}

	/**
	 * 删除好友
	 */
	public void deleteFriend(View v) {
		startActivityForResult(
				(new Intent(ContactDetailHuanxinActivity.this,
						AlertDialog.class).putExtra("titleIsCancel", true)
						.putExtra("msg", "是否删除好友").putExtra("cancel", true)),
				REQUEST_CODE_DELETE_FRINED);
	}

	/**
	 * The server call runs off the UI thread. The raw reply is kept in retJson so that
	 * onPostExecute, on the UI thread, can parse it and touch views.
	 */
	private class DeleteFriendTask extends AsyncTask<String, Void, Boolean> {

		private String retJson;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Form-encoded body with the current session uid and the contact's id; for example uid
			// 42 and id 7 give "uid=42&someonesID=7".
			retJson = NetworkHandler.httpPost(PublicHolder.endpoint_hx+PublicHolder.removefriend,
			"uid="+PublicHolder.uid_hx+"&someonesID="+user.getId(),ContactDetailHuanxinActivity.this);
			Log.v("debug", "删除好友返回" + retJson);

			// Only a null or empty reply counts as failure here; any other text is passed on as
			// success and parsed afterwards.
			return retJson == null || "".equals(retJson)?false:true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			int rtCode;
			if (result) {
				// Expects a reply shaped like {"state":{"code":0}}. Any code other than 0 falls to
				// default, leaving the screen open with no message.
				JSONObject jsonroot = JSON.parseObject(retJson);
				jsonroot = jsonroot.getJSONObject("state");
				rtCode = jsonroot.getInteger("code");

				switch (rtCode) {
					case 0:
						Log.v("debug", "____删除好友成功");
						Toast.makeText(ContactDetailHuanxinActivity.this, "删除好友成功",
								Toast.LENGTH_SHORT).show();
						EMChatManager.getInstance().clearConversation(
								user.getPhone());

						// The shared refresh flag is set before RESULT_OK goes back to the caller
						// and the screen finishes.
						PublicHolder.needRefresh = true;
						setResult(RESULT_OK);
						finish();
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * No download happens here: an empty avatar path or a cache miss both show
	 * PublicHolder.avatarDefualt.
	 */
	private void setAvater() {
		if (!TextUtils.isEmpty(user.getAvatar())) {

			Bitmap bitmap = ContactImageCache.getInstance().getBitmapFromMemCache(
					user.getAvatar());
			if (bitmap != null) {
				Log.d("debug", "__________contact detail 图片在缓存中");
				ivAvatar.setImageBitmap(bitmap);
			}
			else{
				ivAvatar.setImageBitmap(PublicHolder.avatarDefualt);
			}
		
		}
		else{
			ivAvatar.setImageBitmap(PublicHolder.avatarDefualt);
		}
	}
}
