/*
 * Lists the contacts held in the shared PublicHolder.contactList in one of two modes set by the
 * "from" extra. Value 2 is a picking mode: it hides the new-contact button, drops the list's first
 * entry (the new-friends row) and opens chats directly. In onResume the list is either fetched
 * again through ContactListHandler, when PublicHolder.needRefresh is set, or rebuilt from memory;
 * both paths end in initList, which sets the adapter and dismisses the loading dialog that
 * initView showed. A row tap is routed by position and status: index 0 opens the new-friends page,
 * status 1 opens a chat or ContactDetail, and status 7 opens a group chat.
 */
package net.bratezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.ChatGroupActivity;
import com.easemob.chatuidemo.domain.UserMob;
import com.easemob.chatuidemo.holder.PublicHolder;
import com.easemob.chatuidemo.listener.ContactReqListCallback;

import java.util.ArrayList;

import net.bratezo.adapter.ContactAdapter;
import net.bratezo.assist.DataTool;
import net.bratezo.assist.LoadingDialog;
import net.bratezo.assist.LogUtil;
import net.bratezo.contact.ContactListHandler;
import net.bratezo.widget.SidebarMob;

/**
 * 好友列表页面
 * 
 */
public class ContactListActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private SidebarMob sidebar;
    private Button btnNewContact;
    private ImageView btnBack;

    private LoadingDialog dialog;

    private ContactAdapter adapter;
    /**
     * Read once in onCreate. Only 2 changes behaviour; the default 0 and every other value give
     * the normal list.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);

        from = getIntent().getIntExtra("from", 0);

        initView();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        dialog = new LoadingDialog(this);
        // Stays visible until initList has set the adapter, whether data comes from memory or the
        // network.
        dialog.show();

        listView = (ListView) findViewById(R.id.list);
        sidebar = (SidebarMob) findViewById(R.id.sidebar);
        sidebar.setListView(listView);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnNewContact = (Button) findViewById(R.id.btn_new_contact);
        Log.v("debug", "______contactList from =" + from);
        if (from == 2) {
            btnNewContact.setVisibility(View.GONE);
        }

        btnBack.setOnClickListener(this);
        btnNewContact.setOnClickListener(this);
        // 列表项点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("position", position + "");
                Log.v("id", id + "");

                // 选择联系人时列表去掉了第一项 位置加一
                if (from == 2) {
                    // In picking mode the adapter shows a copy without item 0, so adding one maps
                    // the row back to the shared list. For example, tapping the first visible row
                    // (0) reads contactList.get(1).
                    position += 1;
                }
                // Index 0 can only be reached in normal mode, because picking mode shifts every
                // position to at least 1.
                if (position == 0) {// 第一项进入新朋友页面
                    DataTool.setContactPhones(ContactListHandler.phones.toString());
                    Intent intent = new Intent(ContactListActivity.this, ContactNewFriends.class);
                    // Shares request code 107 with the new-contact button, and onActivityResult
                    // resets the first entry's unread count for it.
                    startActivityForResult(intent, 107);
                } else if (PublicHolder.contactList.get(position).getStatus() == 1) {
                    if (from == 2) {
                        // 为选择联系人 则是进入会话
                        Intent intent = new Intent(ContactListActivity.this, ChatActivity.class);
                        intent.putExtra("userId", PublicHolder.contactList.get(position).getPhone());
                        intent.putExtra("from", from);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ContactListActivity.this, ContactDetail.class);
                        intent.putExtra("user", PublicHolder.contactList.get(position));
                        // Request code 108 is not handled in onActivityResult; a deletion on the
                        // detail page reaches this list through PublicHolder.needRefresh instead.
                        startActivityForResult(intent, 108);
                    }
                } else if (PublicHolder.contactList.get(position).getStatus() == 7) {
                    // 如果是群 则直接进群消息
                    Intent intent = new Intent(ContactListActivity.this, ChatGroupActivity.class);
                    intent.putExtra("chatType", 2);
                    Log.v("zc", "groupid is " + PublicHolder.contactList.get(position).getGroupId());
                    intent.putExtra("groupId", PublicHolder.contactList.get(position).getGroupId());
                    intent.putExtra("from", from);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debugLog("Contactlist页面,refresh=" + PublicHolder.needRefresh);
        // 刷新页面有2中情况：1. 本地刷新 2.网络同步
        if (PublicHolder.needRefresh) {
            Log.v("zc", "PublicHolder.needRefresh:" + PublicHolder.needRefresh);
            // 重新请求网络
            ContactListHandler.getInstance().init(this, new ContactReqListCallback() {

                @Override
                public void onNetReqFinish() {

                }

                @Override
                public void refreshList() {
                    initList();
                }

            });
        } else {
            // 本地刷新
            initList();
        }
        // The flag is cleared as soon as the request starts, not in the callback. Another onResume
        // before the callback arrives therefore takes the local path.
        PublicHolder.needRefresh = false;

    }

    private void initList() {
        if (from == 2) {
            // With an empty shared list in picking mode, adapter keeps its previous value, which
            // is null on the first call.
            if (PublicHolder.contactList.size() > 0) {
                // 移除第0项
                ArrayList<UserMob> list = (ArrayList<UserMob>) ((ArrayList<UserMob>) PublicHolder.contactList).clone();
                list.remove(0);
                adapter = new ContactAdapter(this, R.layout.contact_row_contact, list);
            }

        } else {
            // The adapter wraps the shared list itself, so later changes to it show after
            // notifyDataSetChanged.
            adapter = new ContactAdapter(this, R.layout.contact_row_contact,
                    PublicHolder.contactList);
        }

        listView.setAdapter(adapter);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_new_contact:
            Intent intent = new Intent(this, ContactNewFriends.class);
            startActivityForResult(intent, 107);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // 从新朋友页面返回
        case 107:
            if (PublicHolder.contactList.size() > 0) {
                // Item 0 is the new-friends row; its unread badge is zeroed after returning from
                // that page.
                PublicHolder.contactList.get(0).setUnreadMsgCount(0);
            }
            adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }
}
