/*
 * Lets the user edit the remark name shown for one friend and saves it to the server. The friend's
 * ids and any current remark arrive as intent extras. On confirm, the trimmed text is checked
 * against a 12-byte GBK limit, then posted by a background task. When the server answers with
 * state code 0, the task updates the shared PublicHolder collections: the phoneAndRename map and
 * the matching friend's rename, nick and header. It then re-sorts the friends by header, rebuilds
 * contactList, and returns the new name to the caller with result code 101.
 */
package com.easemob.chatuidemo.activity;

import net.bratezo.activity.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.easemob.chatuidemo.utils.AsyncTaskUtil;
import com.easemob.chatuidemo.utils.LogUtil;
import net.bratezo.assist.NetworkHandler;
import com.easemob.chatuidemo.utils.UsernameUtil;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;

import net.bratezo.activity.R;
import net.bratezo.assist.LoadingDialog;

public class ChangeFriendNameActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView btnBack;
	private Button btnconfirm;
	private EditText rename;
	private LoadingDialog dialog;
	/**
	 * someoneId identifies the friend to the server and in PublicHolder.friends, hxid is the key
	 * written into phoneAndRename, and newname only pre-fills the edit box.
	 */
	private String someoneId,newname,phone,hxid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_friend_name);

		initView();
		initData();
		// The dialog is shown in onClick and dismissed in onPostExecute, so it must exist before
		// any click can arrive.
		dialog = new LoadingDialog(this);
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnconfirm = (Button) findViewById(R.id.btn_confirm);
		btnconfirm.setOnClickListener(this);

		rename = (EditText) findViewById(R.id.et_desc);

	}

	private void initData() {
		// getExtras() returns null for an intent without extras, so every caller must pass a
		// bundle with these keys.
		someoneId = (String) getIntent().getExtras().get("someonesID");
		newname = (String) getIntent().getExtras().get("rename");
		//备注的电话号码和环信id
		phone = (String) getIntent().getExtras().get("phone");
		hxid = (String) getIntent().getExtras().get("hxid");
		// An empty or missing remark leaves the field blank rather than showing placeholder text.
		if (!TextUtils.isEmpty(newname)) {
			rename.setText(newname);
		}

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_confirm) {
			// If GBK were unsupported, this empty array would remain and its length 0 would pass
			// the limit check.
			byte[] renameGBK = new byte[0];
			try {
				renameGBK = rename.getText().toString().trim().getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.v("ypcontact", "备注名字数"+renameGBK.length);
			// GBK stores a Chinese character in 2 bytes and ASCII in 1. For example, four Chinese
			// characters plus "abc" gives 8+3=11 bytes and is accepted, while seven Chinese
			// characters give 14 and are rejected.
			if (renameGBK.length > 12) {
				Toast.makeText(getApplicationContext(), "备注名最多6个汉字", Toast.LENGTH_LONG).show();
			} else {
				dialog.show();
				new ChangeFriendNameTask().execute("");
			}
		}
	}

	private class ChangeFriendNameTask extends AsyncTaskUtil {
		/**
		 * This initializer runs when the task is constructed in onClick, so the sent and stored
		 * name is a snapshot taken at the moment of the click.
		 */
		String newName = rename.getText().toString().trim();
		String retJson;

		@Override
		protected String doInBackground(String... params) {
			// Only the new name goes through NetworkHandler.encode; uid and someonesID are
			// concatenated into the form body as they are.
			retJson = NetworkHandler.httpPost(PublicHolder.endpoint_hx
					+ PublicHolder.renamefriend, "uid=" + PublicHolder.uid_hx
					+ "&someonesID=" + someoneId + "&rename=" + NetworkHandler.encode(newName),
					ChangeFriendNameActivity.this);
			return retJson;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.v("dialog", "dialog=="+dialog.isShowing());
			dialog.dismiss();
			// result and retJson hold the same string returned by doInBackground; the reply is
			// parsed for state.code only after checkResponse accepts it.
			if (checkResponse(result, true)) {

				Log.v("hc", retJson);
				int rtCode = JSON.parseObject(retJson).getJSONObject("state")
						.getInteger("code");
				Log.v("changefriend", "rtcode="+rtCode);
				switch (rtCode) {
				case 0:
					Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_LONG).show();
					PublicHolder.phoneAndRename.put(hxid, newName);
					Intent in = new Intent();
					// The sort and rebuild run inside the match and are followed by break, so they
					// happen at most once. With no matching friend, the result is still returned
					// and the screen closed.
					for(int i=0;i<PublicHolder.friends.size();++i){
						UserMob toChangeUser = PublicHolder.friends.get(i);
						LogUtil.testRefresh("toChangeUser.getId()="+toChangeUser.getId()+",someoneId="+someoneId);
		           if (toChangeUser!=null&&toChangeUser.getId()
		           .equals(someoneId)) {
		   				toChangeUser.setRename(newName);
		   				toChangeUser.setNick(newName);
		   				UsernameUtil uutil=new UsernameUtil();
		   				// The header from getHeadPY is the key the comparator below sorts on, so
		   				// it must be refreshed before sorting.
		   				toChangeUser.setHeader(uutil.getHeadPY(newName));
		   				LogUtil.testRefresh("newName="+newName+"getHeadPY(newName)+"+uutil.getHeadPY(newName));
		   				
		   				LogUtil.testRefresh("\u91cd\u65b0\u6392\u5e8f\u597d\u53cb\u5217\u8868\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
		   				Collections.sort(PublicHolder.friends,
		   						new Comparator<UserMob>() {

		   							@Override
		   							public int compare(UserMob lhs,
		   									UserMob rhs) {
		   								return lhs.getHeader().compareTo(
		   										rhs.getHeader());

		   							}
		   						});
		   				rebuildContactList();
		           break;
		   		}
			}
					in.putExtra("rename", newName);
					// The caller receives code 101 and reads the new name from the "rename" extra.
					setResult(101, in);
					finish();
					break;
				// Any nonzero code keeps the screen open so the user can retry.
				default:
					Toast.makeText(getApplicationContext(), "设置失败，请稍后重试", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}
	/**
	 * Rebuilds contactList in a fixed order: one leading entry, then every group, then every
	 * friend.
	 */
	void rebuildContactList(){
				 PublicHolder.contactList.clear();
			        // The leading entry is chosen by priority: the first incoming request,
			        // otherwise the first outgoing request, otherwise a new-friends summary,
			        // otherwise a placeholder.
			        if(PublicHolder.friendsWantMe.size()!=0){//有人想加我
			        	UserMob reqUser = PublicHolder.friendsWantMe.get(0);
			        	PublicHolder.contactList.add(reqUser);
			        }
			        else{//没人想加我
			        	//我想加别人时
			      if(PublicHolder.friendsIWant.size()>0){
			    	  UserMob reqUser = PublicHolder.friendsIWant.get(0);
			    	  PublicHolder.contactList.add(reqUser);
			      		      
			      }
			      else{
			    	  if(PublicHolder.myContactUseAppButNotFriend.size()>0){//通讯录里面的好友使用app 但对我不加为好友 即新朋友里边的显示
			    		  // The size is checked on myContactUseAppButNotFriend, but the entry
			    		  // added is friendsNew.get(0), which gets avatars copied onto it.
			    		  UserMob newUser = PublicHolder.friendsNew.get(0);
			    		  Log.v("ypcontact", "PublicHolder.myContactUseAppButNotFriend size="+PublicHolder.myContactUseAppButNotFriend.size());
			    		  // The cases fall through. For size 3, avatar3 comes from index 2 and the
			    		  // count becomes 3 if it was 0; then avatar2 comes from index 1, and the
			    		  // count stays 3.
			    		  switch(PublicHolder.myContactUseAppButNotFriend.size()){
			    		  case 4:
			    			  newUser.setAvatar4(PublicHolder.myContactUseAppButNotFriend.get(3).getAvatar());
			    			  newUser.setNewFreinds(4);
			    		  case 3:
			    			  newUser.setAvatar3(PublicHolder.myContactUseAppButNotFriend.get(2).getAvatar());
			    			  if(newUser.getNewFreinds()==0)
			        				 newUser.setNewFreinds(3);
			    		  case 2:
			    			  newUser.setAvatar2(PublicHolder.myContactUseAppButNotFriend.get(1).getAvatar());
			    			  if(newUser.getNewFreinds()==0)
			    				  newUser.setNewFreinds(2);
			    		  case 1:
			    			  if(newUser.getNewFreinds()==0)
			    				  newUser.setNewFreinds(1);
			    			
			    			  break;
			    		  // Sizes above 4 fill avatars 2–4 from indices 1–3; the enclosing check
			    		  // already excludes size 0.
			    		  default:
			    			  //通讯录里面的好友使用app 但对我不加为好友 大于4
			    			  newUser.setAvatar2(PublicHolder.myContactUseAppButNotFriend.get(1).getAvatar());
			    			  newUser.setAvatar3(PublicHolder.myContactUseAppButNotFriend.get(2).getAvatar());
			    			  newUser.setAvatar4(PublicHolder.myContactUseAppButNotFriend.get(3).getAvatar());
			    			  if(newUser.getNewFreinds()==0)
			    				  newUser.setNewFreinds(4);
			    				 
			    		 
			    	  
			    		  }
			    		  PublicHolder.contactList.add(newUser);
			    	}
			    		 
			      else{
			    	  //既没有我要添加的，也没有加我的
			    	  //都是空的加一个普通的推荐用户；
			    	UserMob user = new UserMob();
			    	user.setHeader("推荐好友");
			    	user.setDesc("添加好友");
			  	PublicHolder.contactList.add(user);
			   }
		      }
			        }
		// groupList and friends are appended as they stand, so friends keep the header order from
		// the sort above.
		PublicHolder.contactList.addAll(PublicHolder.groupList);
		PublicHolder.contactList.addAll(PublicHolder.friends);
		LogUtil.testRefresh("rebuild\u597d\u53cb\u5217\u8868\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
		for(int i=0;i<PublicHolder.friends.size();++i){
			UserMob user = PublicHolder.friends.get(i);
			LogUtil.testRefresh("friends hxid = "+user.getHxid()+",nick = "+user.getNick()+",rname = "+user.getRename()
					+"header="+user.getHeader());
		}
		LogUtil.testRefresh("\u91cd\u65b0\u6392\u5e8f\u597d\u53cb\u5217\u8868\u5b8c\u6bd5\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
	}
}
