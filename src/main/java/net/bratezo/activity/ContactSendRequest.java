/*
 * Sends a friend request, with a typed message, to the UserMob passed in the "user" intent extra.
 * The send button shows the loading dialog and starts sendAsyncTask, which posts uid, the target
 * id and the encoded message. onPostExecute reads state.code from the reply: 0 sets RESULT_OK,
 * marks PublicHolder.needRefresh and finishes; 220 says a request was already sent; other codes
 * show a failure toast.
 */
package net.bratezo.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.chatuidemo.domain.UserMob;
import com.easemob.chatuidemo.holder.PublicHolder;

import net.bratezo.assist.Constants;
import net.bratezo.assist.LoadingDialog;
import net.bratezo.assist.NetworkHandler;
import net.bratezo.assist.Variables;

public class ContactSendRequest extends BaseActivity implements View.OnClickListener {

	private ImageView btnBack;
	private Button btnSend;
	private EditText etDesc;
	private LoadingDialog dialog;

	private UserMob user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_send_request);

		initView();
		// Read after initView; the task later calls user.getId(), so the launching screen must
		// supply this extra.
		user = (UserMob) getIntent().getSerializableExtra("user");
	}

	private void initView() {
		
		etDesc = (EditText) findViewById(R.id.et_desc);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnSend = (Button) findViewById(R.id.btn_send);

		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		
		dialog = new LoadingDialog(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:

			// Each tap starts a new task; the dialog is dismissed when that task's onPostExecute
			// runs.
			dialog.show();
			new sendAsyncTask().execute();
			break;

		case R.id.btn_back:
			finish();
			break;
		}

	}

	// 请求添加好友
	private class sendAsyncTask extends AsyncTask<String, Void, Boolean> {
		String retJson = "";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {


			// Form body: uid, someonesID set to the target user's id, and desc set to the typed
			// message, URL-encoded.
			retJson = NetworkHandler.httpPost(Constants.endpoints
					+ "/friend/reqaddfriend.htm", "uid=" + Variables.uid
					+ "&someonesID=" + user.getId() + "&desc="
					+ NetworkHandler.encode(etDesc.getText().toString()));
            Log.v("debug","sendreq url ="+Constants.endpoints+ "/friend/reqaddfriend.htm" +"?uid="+ Variables.uid
            		+"&someonesID="+ user.getId()+"&desc="+
                    etDesc.getText());		
            Log.v("debug","sendreq ="+retJson);		

			// Only a non-empty reply counts as success; parsing happens in onPostExecute.
			return (retJson != null) && (!"".equals(retJson)) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed for every outcome. With an empty reply no toast is shown and the screen
			// stays open.
			dialog.dismiss();

			if (result) {
				int rtCode = JSON.parseObject(retJson).getJSONObject("state").getInteger("code");

				if (rtCode == 0) {
					Toast.makeText(ContactSendRequest.this, "验证消息已发送，请等待对放验证",
							Toast.LENGTH_LONG).show();
					// The list screens check RESULT_OK for request code 110 to set status 4.
					ContactSendRequest.this.setResult(RESULT_OK);
					PublicHolder.needRefresh=true;
					ContactSendRequest.this.finish();
				} else if(rtCode==220){
					Toast.makeText(ContactSendRequest.this, "已发送过添加请求",
							Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(ContactSendRequest.this, "请求失败，请稍后重试",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
