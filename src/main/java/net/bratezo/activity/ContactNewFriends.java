/*
 * Shows a "new friends" list that joins the server-held pending friends in PublicHolder.friendsNew
 * with phone address-book numbers that are neither friends nor pending. onCreate puts up a
 * non-cancelable loading dialog, then initData leads through getContact to getPhoneContacts, which
 * reads the contacts provider on the main thread, filters each row and finally calls
 * initContactList to attach the adapter and dismiss the dialog. The static selectedItem, set on
 * each row click, tells the adapter's accept callback and onActivityResult which row to change.
 * Any change to a row sets refresh for this screen and PublicHolder.needRefresh for the others.
 */
package net.bratezo.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.easemob.chatuidemo.domain.UserMob;
import com.easemob.chatuidemo.holder.PublicHolder;
import net.bratezo.assist.ContactImageCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.bratezo.adapter.ContactNewFriendAdapter;
import net.bratezo.assist.BitmapUtil;
import net.bratezo.assist.LoadingDialog;
import net.bratezo.assist.LogUtil;
import net.bratezo.assist.Variables;
import net.bratezo.contact.ContactListener;

public class ContactNewFriends extends BaseActivity implements View.OnClickListener {
	
	// 获取库Phon表字段
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID };

	// 联系人显示名称
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	// 电话号码
	private static final int PHONES_NUMBER_INDEX = 1;
	// 头像ID
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	// 联系人的ID
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	private ImageView btnBack;
	private RelativeLayout rlSearch;
	private ListView listView;
	private Button btnSearch;

	private ContactNewFriendAdapter adapter;
	/**
	 * Holds the rows in adapter order: all of friendsNew first, then myContact. List positions
	 * from clicks and selectedItem index into this list, and the adapter holds it by reference, so
	 * changes show after a notify.
	 */
	private List<UserMob> contactList;
	/**
	 * Address-book entries not found among friends or pending friends, each built with status 0.
	 */
	private List<UserMob> myContact; 
	/**
	 * Static, so it is shared by every instance; it keeps the position of the last clicked row.
	 */
	public static int selectedItem;

	private LoadingDialog dialog;
	
	/**
	 * Set once any row changes state; onResume then invalidates the adapter so the changed rows
	 * are redrawn on return.
	 */
	private Boolean refresh=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_new_friends);
		initView();

		LogUtil.contact("-----新的朋友 initData start");
		// Times the whole contact load, which runs synchronously on the UI thread before onCreate
		// returns.
		long start=new Date().getTime();
		initData();
		long end=new Date().getTime();
		LogUtil.contact("-----新的朋友 initData end ="+(end-start));
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(refresh){
			adapter.notifyDataSetInvalidated();
		}
	}

	private void initData() {
		
		getContact();
		
	}

	private void initView() {

		// Shown before the contact query starts and dismissed in initContactList once the list is
		// attached; setCancelable(false) keeps back presses from closing it meanwhile.
		dialog = new LoadingDialog(this);
		dialog.setCancelable(false);
		dialog.show();

		btnBack = (ImageView) findViewById(R.id.btn_back);
		rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
		btnSearch = (Button) findViewById(R.id.btn_new_contact);
		contactList = new ArrayList<UserMob>();
		listView = (ListView) findViewById(R.id.list);

		btnBack = (ImageView) findViewById(R.id.btn_back);

		btnBack.setOnClickListener(this);

		// 列表点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v("position", ""+position);
				Log.v("id", ""+id);
				selectedItem = position;

				// Rows with status 0, the address-book entries, open nothing; other rows open
				// ContactDetail under request code 108, whose result codes onActivityResult
				// handles.
				UserMob user = contactList.get(position);
				if (user.getStatus() != 0) {
					Intent intent = new Intent(ContactNewFriends.this,
							ContactDetail.class);
					intent.putExtra("user", user);
					startActivityForResult(intent, 108);
				}
			}
		});

		// Both the search row and the search button start ContactSearchActivity under request code
		// 108, the same code whose results onActivityResult applies to
		// contactList.get(selectedItem).
		rlSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactNewFriends.this,
						ContactSearchActivity.class);
				startActivityForResult(intent, 108);
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactNewFriends.this,
						ContactSearchActivity.class);
				startActivityForResult(intent, 108);
			}
		});

	}

	@Override
	public void onClick(View v) {

		// Only the back button is registered with this listener.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}

	}

	/**
	 * Builds the list from friendsNew, then the address-book numbers in myContact. On accept, the
	 * adapter callback marks the selectedItem row with funBtnype 1 and status 1, and sets
	 * needRefresh for other screens.
	 */
	private void initContactList() {
		contactList.addAll(PublicHolder.friendsNew);
		contactList.addAll(myContact);
		adapter = new ContactNewFriendAdapter(ContactNewFriends.this,
				R.layout.contact_row_new, contactList, new ContactListener() {

					@Override
					public void show() {
						// Guarded so that a repeated show request does not show the shared dialog
						// twice.
						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}
					}

					@Override
					public void accept() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						LogUtil.debugLog("新的好友页面，selectedItem="+selectedItem);
						refresh=true;
						PublicHolder.needRefresh=true;
						contactList.get(selectedItem).setFunBtnype(1);
						contactList.get(selectedItem).setStatus(1);
						adapter.notifyDataSetInvalidated();
					}
				});

		listView.setAdapter(adapter);
		// Closes the dialog that initView opened, now that the list can be seen.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void getContact() {
		
		myContact = new ArrayList<UserMob>();

		getPhoneContacts();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1081 from request 108 does what accept does: funBtnype 1 and status 1. Code 1082
		// sets only funBtnype 2. Request 110 with RESULT_OK sets status 4. In each case refresh
		// defers the redraw to onResume.
		switch (requestCode) {
		case 108:
			if (resultCode == 1081) {
				
				 refresh=true;
				 PublicHolder.needRefresh=true;
				contactList.get(selectedItem).setFunBtnype(1);
				contactList.get(selectedItem).setStatus(1);
				
			} else if (resultCode == 1082) {

			 refresh=true;
			 PublicHolder.needRefresh=true;
				contactList.get(selectedItem).setFunBtnype(2);
			}
			break;
		case 110:
			if (resultCode == RESULT_OK) {
				 refresh=true;
				 PublicHolder.needRefresh=true;
				contactList.get(selectedItem).setStatus(4);
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes; the method returns false for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
    /**
     * 得到手机通讯录联系人信息
     **/
    private void getPhoneContacts() {
    	
    	LogUtil.contact("-----新的朋友  getPhoneContacts1");

        ContentResolver resolver = getContentResolver();

        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null,"sort_key");

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {

            	boolean alreadyExist=false;
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                
              //格式化手机号
              phoneNumber=  phoneNumber.replaceAll(" ", "");

                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                //得到联系人ID
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

                //得到联系人头像ID
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

                // Created for every row, but added to myContact only when the number matches no
                // friend and no pending friend.
                UserMob user =new UserMob();
                
                //如果是我的好友
                for(UserMob myFriend : PublicHolder.friends){
                	// An exact string match against each friend's phone, so a friend number stored
                	// with spaces never matches.
                	if(phoneNumber.equals(myFriend.getPhone())){
                		LogUtil.contact("————————我的好友里已有该用户 name="+myFriend.getNick()+",phone="+phoneNumber);
                		alreadyExist=true;
                		break;
                	}
                }
                
                if(!alreadyExist){
                	//如果是新好友
                   for( UserMob friendNew : PublicHolder.friendsNew){
                	   
                	   // Both sides are trimmed. A match marks the number as known, and a pending
                	   // friend with status 2 also gets the address-book name, with a default nick
                	   // replaced by "通讯录:" plus that name.
                	   if(phoneNumber.trim().equals(friendNew.getPhone().trim())){
                      		LogUtil.contact("————————新的好友里已有该用户 contactName="+contactName+",pfriendNew.getNick()="+friendNew.getNick()+", phone="+ friendNew.getPhone()+",friendNew.getStatus()="+ friendNew.getStatus());
                      		alreadyExist=true;
                			if(friendNew.getStatus()==2){
                				friendNew.setContactName(contactName);
                				
                    	   if(friendNew.getNick().equals("Jimmy")||friendNew.getNick().equals(friendNew.getPhone())){//如果是默认名
                        		   friendNew.setNick("通讯录:"+contactName);
                    	   }
                			}
                		break;
                    	}
                    }
                }
                
                //非好友+通苏录
                if(!alreadyExist){
                user.setNick(contactName);
                // A name made only of digits shows the phone number instead; for example, a name
                // "12345" yields the nick equal to phoneNumber.
                if(TextUtils.isDigitsOnly(contactName)){ 
                	//如果全为数字，  则默认显示手机号
                	user.setNick(phoneNumber);
                }
                user.setPhone(phoneNumber);
                // Status 0 is what the row click handler checks to ignore these rows.
                user.setStatus(0);
                myContact.add(user);
                //得到联系人头像Bitamp
                Bitmap contactPhoto = null;

                //photoid 大于0 表示联系人有头像
                if(photoid > 0 ) {
                	
                	// Photos are cached by the cleaned phone number, so the provider stream is
                	// opened only when photoid is positive and the cache has no entry.
                	contactPhoto = ContactImageCache.getInstance().getBitmapFromMemCache(phoneNumber);
                	
               	 if(contactPhoto==null){
                	
                    Uri uri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactid);
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver,uri);
                 
                  // The target size in pixels is the base width times the screen density; a base
                  // of 50 on a density 2.0 screen gives 100.
                  int width= (int)(Variables.PORTRAIT_WIDTH_BASE*getApplication().getResources().getDisplayMetrics().density);
                 Bitmap photo= BitmapFactory.decodeStream(input);
                 if (input != null) {
                     try {
                         input.close();
                     } catch (IOException e) {
                         e.printStackTrace();
                     }
                 }
                 // The circular bitmap is kept only in ContactImageCache under the phone number;
                 // the UserMob itself is not given it.
                 contactPhoto =BitmapUtil.createCircleImage(photo,width);
        
	                 ContactImageCache.getInstance().addBitmapToMemoryCache(phoneNumber,contactPhoto);
               	 }
                
                }
                }
            }
            LogUtil.debugLog("-----新的朋友  getPhoneContacts2");
            // The adapter is built only after every cursor row is handled, and only when the query
            // returned a cursor.
            initContactList();
            LogUtil.debugLog("-----新的朋友  getPhoneContacts3");
            phoneCursor.close();
        }
    }


}
