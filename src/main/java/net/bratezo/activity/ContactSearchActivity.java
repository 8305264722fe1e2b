/*
 * Searches the server for users by phone number and lists the matches, which can then be opened or
 * updated. A search click first checks the input, shows the loading dialog and starts
 * searchAsyncTask, which posts uid and phone in the background. On the UI thread the task reads
 * state.code from the JSON reply, and getList refills searchUsers, the list the adapter holds by
 * reference. Row clicks set the static selectedItem, and the adapter's accept callback and
 * onActivityResult use it to change that row and set refresh and PublicHolder.needRefresh.
 */
package net.bratezo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.domain.UserMob;
import com.easemob.chatuidemo.holder.PublicHolder;

import java.util.ArrayList;

import net.bratezo.adapter.ContactSearchAdapter;
import net.bratezo.assist.Constants;
import net.bratezo.assist.LoadingDialog;
import net.bratezo.assist.LogUtil;
import net.bratezo.assist.NetworkHandler;
import net.bratezo.assist.Variables;
import net.bratezo.contact.ContactListener;

public class ContactSearchActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView btnBack;
	private ListView listView;
	private Button btnSearch;
	private EditText etSearch;
	private ContactSearchAdapter adapter;
	private LoadingDialog dialog;
	/**
	 * Static and separate from ContactNewFriends.selectedItem. It must index the row that launched
	 * the detail or request page or got an accept.
	 */
	public static int selectedItem;

	/**
	 * When set, onResume invalidates the adapter so rows changed by returning activities are
	 * redrawn.
	 */
	private boolean refresh = false;

	/**
	 * Written on the UI thread before the task starts and read by doInBackground when it builds
	 * the request.
	 */
	private String searchPhone = "";

	/**
	 * Cleared and refilled on each search, so positions and selectedItem always refer to the
	 * latest results.
	 */
	private ArrayList<UserMob> searchUsers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_search);
		initview();
		initListView();
	}

	private void initview() {

		btnBack = (ImageView) findViewById(R.id.btn_back);
		etSearch = (EditText) findViewById(R.id.et_search);
		btnSearch = (Button) findViewById(R.id.btn_search);
		dialog = new LoadingDialog(this);

		btnSearch.setOnClickListener(this);
		btnBack.setOnClickListener(this);

	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.list);
		searchUsers = new ArrayList<UserMob>();
		adapter = new ContactSearchAdapter(this, R.layout.contact_row_search,
				searchUsers, new ContactListener() {

					@Override
					public void show() {
						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}
					}

					@Override
					public void accept() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						refresh = true;
						PublicHolder.needRefresh = true;
						// Unlike the new-friends screen, accept here changes only funBtnype and
						// leaves status as it was.
						searchUsers.get(selectedItem).setFunBtnype(1);
						LogUtil.debugLog("搜索页面selectedItem=" + selectedItem);
						adapter.notifyDataSetInvalidated();
					}
				});

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v("position", "" + position);
				Log.v("id", "" + id);
				selectedItem = position;

				UserMob user = searchUsers.get(position);

				// Rows whose friend status is 0 open nothing; others open ContactDetail under
				// request code 108.
				if (user.getStatus() != 0) {
					Intent intent = new Intent(ContactSearchActivity.this,
							ContactDetail.class);
					intent.putExtra("user", user);
					startActivityForResult(intent, 108);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_search:

			searchPhone = etSearch.getText().toString();

			// Input shorter than three characters, including empty input, is rejected here before
			// any request is made; "13" shows the toast and returns.
			if (searchPhone.length() < 3) {
				Toast.makeText(ContactSearchActivity.this, "请至少输入三位数字",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (searchPhone == null || "".equals(searchPhone)) {
				// 提示输入手机号
				Toast.makeText(ContactSearchActivity.this, "请输入手机号码",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The dialog is dismissed in onPostExecute on both success and failure paths.
				dialog.show();
				// The string argument is ignored; the task reads searchPhone.
				new searchAsyncTask().execute("");
			}
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refresh) {
			adapter.notifyDataSetInvalidated();
		}
	}

	private boolean getList(JSONObject rt) {
		boolean result = true;

		// Cleared first so that a reply without frdlist leaves an empty list rather than the
		// previous results.
		searchUsers.clear();

		// fastjson returns null when the key is missing, which is treated as no results.
		JSONArray friendArray = rt.getJSONArray("frdlist");

		if (friendArray == null) {
			Toast.makeText(ContactSearchActivity.this, "没有搜索到结果",
					Toast.LENGTH_LONG).show();
			// Returning false stops onPostExecute from notifying the adapter a second time, since
			// it was notified just below.
			result = false;
			adapter.notifyDataSetChanged();
		} else {

			LogUtil.debugLog("-------------搜索列表--------");
			for (int i = 0; i < friendArray.size(); i++) {
				JSONObject friendJson = friendArray.getJSONObject(i);
				UserMob user = new UserMob();
				user.setId(friendJson.getString("id"));
				// Avatar URLs are built by appending the reply's imgpath to the image endpoint.
				user.setAvatar(Constants.endpoints_img
						+ friendJson.getString("imgpath"));
				user.setNick(friendJson.getString("nickname"));
				user.setPhone(friendJson.getString("phone"));
				String gender = friendJson.getString("gender");

				// "M" maps to 1 and any other non-empty value to 2. A null or empty gender leaves
				// sex unset.
				if (gender != null && !"".equals(gender)) {
					if ("M".equals(gender)) {
						user.setSex(1);
					} else {
						user.setSex(2);
					}
				}

				// The reply's "friend" field becomes the status that the row click handler
				// compares with 0.
				user.setStatus(friendJson.getInteger("friend"));
				user.setDesc(friendJson.getString("desc"));

				searchUsers.add(user);

				LogUtil.debugLog("user" + i + ":nick=" + user.getNick()
						+ ",phone=" + user.getPhone() + ",status="
						+ user.getStatus());
			}
			LogUtil.debugLog("************搜索列表**************");

		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 108:
			if (resultCode == 1081) {

				// Result 1081 sets funBtnype 1 and 1082 sets funBtnype 2 on the clicked row;
				// refresh defers the redraw to onResume.
				refresh = true;
				PublicHolder.needRefresh = true;
				searchUsers.get(selectedItem).setFunBtnype(1);

			} else if (resultCode == 1082) {

				refresh = true;
				PublicHolder.needRefresh = true;
				searchUsers.get(selectedItem).setFunBtnype(2);
			}
			break;
		case 110:
			if (resultCode == RESULT_OK) {
				refresh = true;
				PublicHolder.needRefresh = true;

				// ContactSendRequest sets RESULT_OK after a successful send, which marks the row
				// with status 4.
				searchUsers.get(selectedItem).setStatus(4);
			}

		}

	}

	// 查多个联系人的用户信息
	private class searchAsyncTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible to the UI thread.
		 */
		String searchfriendsJson = "";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// The form body carries uid and the URL-encoded search text as phone.
			searchfriendsJson = NetworkHandler.httpPost(Constants.endpoints
					+ "/friend/searchfriend.htm", "uid=" + Variables.uid
					+ "&phone=" + NetworkHandler.encode(searchPhone));

			Log.v("debug", "搜索请求参数==" + Constants.endpoints + "/friend/searchfriend.htm" + "?uid=" + Variables.uid);
			Log.v("debug", "获取列表返回retJson=" + searchfriendsJson);

			// Only a non-empty reply counts as success; JSON content is checked later, on the UI
			// thread.
			return searchfriendsJson == null || "".equals(searchfriendsJson) ? false
					: true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				JSONObject rt = JSON.parseObject(searchfriendsJson);

				// Code 0 means success; any other code is shown with its state desc in a long
				// toast.
				int rtCode = rt.getJSONObject("state").getInteger("code");

				if (rtCode == 0) {
					if (getList(rt)) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(ContactSearchActivity.this,
							rt.getJSONObject("state").getString("code") + " "
									+ rt.getJSONObject("state").getString("desc"),
							Toast.LENGTH_LONG).show();
				}

			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(ContactSearchActivity.this, "请求失败，请稍后重试",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
