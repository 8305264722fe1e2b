/*
 * Shows one contact's profile, passed in as the serialized "user" extra, and picks one of three
 * layouts from the contact's status: friend (0 or 1), incoming friend request (3), or a read-only
 * view for statuses 2 and 4. The friend view can open a chat, clear chat history or delete the
 * friend; clearing and deleting first open a confirmation activity for a result, and
 * onActivityResult then clears the conversation or starts DeleteFriendTask. The request view posts
 * accept or ignore through optionAsyncTask. On a zero state code that task toasts, sets result
 * 1081 or 1082 and finishes. The user field and the loading dialog are shared by the layout
 * methods and both tasks, and a successful deletion sets PublicHolder.needRefresh so the contact
 * list reloads from the network.
 */
package net.bratezo.activity;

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
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.domain.UserMob;
import com.easemob.chatuidemo.holder.PublicHolder;
import net.bratezo.assist.ContactImageCache;

import net.bratezo.assist.Constants;
import net.bratezo.assist.LoadingDialog;
import net.bratezo.assist.LogUtil;
import net.bratezo.assist.NetworkHandler;
import net.bratezo.assist.Variables;

public class ContactDetail extends BaseActivity{
    /**
     * Every layout method and both tasks read this contact, and initView switches on its status,
     * so onCreate must set it before calling initView.
     */
    private UserMob user;
    
    private ImageView ivAvatar;
    private ImageView ivGender;
    private TextView tvName;
    private TextView tvNick;
    private TextView tvPhone;
    private TextView tvDesc;
    private ImageView ivBack;
    
    private Button btn1;
    private Button btn2;
    private LinearLayout llAdd;
    private LinearLayout llChat;
    
    private LoadingDialog dialog;

    private static int REQUEST_CODE_DELETE_FRINED = 1;
    private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        
        // The contact list passes a UserMob under this key when it opens this page.
        user = (UserMob)getIntent().getSerializableExtra("user");
        
        initView();
        
    }
    
    
    private void initView() {
        ivAvatar = (ImageView)findViewById(R.id.iv_avatar);
        ivGender = (ImageView)findViewById(R.id.iv_gender);
        tvName = (TextView)findViewById(R.id.tv_name);
        tvNick = (TextView)findViewById(R.id.tv_nick);
        tvPhone = (TextView)findViewById(R.id.tv_phone);
        tvDesc = (TextView)findViewById(R.id.tv_desc);
        ivBack = (ImageView)findViewById(R.id.btn_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn1 = (Button)findViewById(R.id.btn_1);
        btn2 = (Button)findViewById(R.id.btn_2);
        llAdd = (LinearLayout)findViewById(R.id.ll_add);
        llChat = (LinearLayout)findViewById(R.id.ll_chat);
        // Built once here; the accept and ignore buttons show it, and
        // optionAsyncTask.onPostExecute dismisses it.
        dialog = new LoadingDialog(ContactDetail.this);
        // 按好友状态显示不同的详情
        switch (user.getStatus()) {
        case 0://与好友状态一样处理
            initFriend();
            break;
        case 1://好友
            initFriend();
            break;
        case 2://refuse
            initIWant();
            break;
        case 3://waiting
            initAddMe();
            break;
        case 4://black
            initIWant();
            break;
        default:
            break;
        }
        
        
    }
    
    /**
     * 好友详情
     */
    private void initFriend() {
        setAvater();
        tvName.setText(user.getContactName());
        tvNick.setText("昵称:"+user.getNick());
        LogUtil.contact("initFriend user.getContactName()="+user.getContactName()+"   user.getNick()="+user.getNick()+", phone="+user.getPhone());
        // When the nickname starts with this fixed prefix, the nickname row is hidden instead of
        // shown.
        if(user.getNick().startsWith("通信录")){
            tvNick.setVisibility(View.GONE);
        }
        tvPhone.setText("手机号"+user.getPhone());
        
        // Sex 1 picks the male icon and 2 the female icon; any other value keeps the layout's
        // default background.
        if(user.getSex()==1){
            ivGender.setBackgroundResource(R.drawable.contact_male);
        }else if(user.getSex() == 2){
            ivGender.setBackgroundResource(R.drawable.contact_female);
        }
        llAdd.setVisibility(View.GONE);
        llChat.setVisibility(View.VISIBLE);
        
        // This view is looked up and made visible only in the friend layout; a tap goes through
        // deleteFriend, so nothing is removed until the confirmation returns RESULT_OK.
        TextView tvFun = (TextView)findViewById(R.id.tv_fun);
        tvFun.setVisibility(View.VISIBLE);
        tvFun.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                deleteFriend(v);
            }
        });
     // 开始聊天
        findViewById(R.id.btn_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactDetail.this, ChatActivity.class);
                // 传入userid 即phone
                intent.putExtra("userId", user.getPhone());
                startActivity(intent);
                // Closing this page means leaving the chat returns to the list rather than to this
                // profile.
                finish();
            }
        });
        // 清空聊天记录
        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened for a result; only RESULT_OK under REQUEST_CODE_EMPTY_HISTORY clears the
                // history in onActivityResult.
                startActivityForResult(new Intent(ContactDetail.this, AlertDialog.class)
                .putExtra("titleIsCancel", true).putExtra("msg", "确定要删除所有聊天记录？")
                .putExtra("cancel", true), REQUEST_CODE_EMPTY_HISTORY);
            }
        });
    }
    
    /**
     * 他想加我为好友
     */
    private void initAddMe() {
        setAvater();
        tvName.setText(user.getContactName());
        tvNick.setText("昵称:"+user.getNick());
        LogUtil.contact("initAddMe user.getContactName()="+user.getContactName()+"   user.getNick()="+user.getNick()+", phone="+user.getPhone());
        if(user.getNick().startsWith("通信录")){
            tvNick.setVisibility(View.GONE);
        }
        tvPhone.setText("手机号"+user.getPhone());
        tvDesc.setText(user.getDesc());
        // An empty or null description is replaced by a message built from the nickname saying
        // this person asks to add you as a friend.
        if(TextUtils.isEmpty(user.getDesc())){
            tvDesc.setText(user.getNick()+"请求添加您为好友");
        }else{
            tvDesc.setText(user.getDesc());
        }
        btn1.setText("通过验证");
        btn2.setText("忽略");
        btn1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.show();
                // The endpoint path is the task's only parameter. onPostExecute compares it
                // against these same literals to pick the toast and result code, so the strings
                // must match exactly.
                new optionAsyncTask().execute("/friend/acceptaddfriend.htm");
            }
        });
        
        btn2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.show();
                new optionAsyncTask().execute("/friend/delcache.htm");
            }
        });
        
    }
    
    /**
     * 我想加他为好友的详情
     */
    private void initIWant() {
        setAvater();
        tvName.setText(user.getContactName());
        tvNick.setText("昵称:"+user.getNick());
        LogUtil.contact("initIWant user.getContactName()="+user.getContactName()+"   user.getNick()="+user.getNick()+", phone="+user.getPhone());
        if(user.getNick().startsWith("通信录")){
            tvNick.setVisibility(View.GONE);
        }
        tvPhone.setText("手机号:"+user.getPhone());
        // The add row is hidden and no click handlers are set, so this layout only displays the
        // profile; the chat row keeps whatever visibility the layout gives it.
        llAdd.setVisibility(View.GONE);
        tvName.setVisibility(View.VISIBLE);
        tvNick.setTextColor(getResources().getColor(R.color.contact_detail_text_color));
    }
    
    /**
     * 删除好友
     * 
     * @param v
     */
    public void deleteFriend(View v) {
        // The answer arrives in onActivityResult under REQUEST_CODE_DELETE_FRINED, which starts
        // DeleteFriendTask.
        startActivityForResult(
                new Intent(this, AlertDialog.class).putExtra("titleIsCancel", true)
                        .putExtra("msg", "是否删除好友")
                        .putExtra("cancel", true), REQUEST_CODE_DELETE_FRINED);
        
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 确认删除好友后
        if (requestCode == REQUEST_CODE_DELETE_FRINED && resultCode == RESULT_OK) {
            new DeleteFriendTask().execute("");
        }
        // 删除聊天记录后
        if (requestCode == REQUEST_CODE_EMPTY_HISTORY && resultCode == RESULT_OK) {
            Log.v("zc", "清空聊天记录");
            // Only the local conversation for this phone is cleared; no server request is made.
            EMChatManager.getInstance().clearConversation(user.getPhone());
        }
    }
    
    /**
     * Sends the removal request using PublicHolder's endpoint and uid; the string passed to
     * execute is ignored.
     */
    private class DeleteFriendTask extends AsyncTask<String, Void, Boolean> {
        private String retJson;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            retJson = NetworkHandler.httpPost(PublicHolder.endpoint_hx + PublicHolder.removefriend,
                    "uid=" + PublicHolder.uid_hx + "&someonesID=" + user.getId(),
                    ContactDetail.this);
            Log.v("debug", "删除好友返回"+ retJson);
            // Success here only means a non-empty body came back; the server's state code is read
            // later on the UI thread.
            return retJson!=null && !"".equals(retJson)?true:false;
        }
        
        @Override
        protected void onPostExecute(Boolean result){
            if(result){
                // The reply is expected to hold a "state" object with an integer "code".
                int rtCode = JSON
                        .parseObject(retJson).getJSONObject("state").getInteger("code");
                switch (rtCode) {
                // On code 0 the local conversation is cleared and needRefresh is set, so
                // ContactListActivity.onResume fetches the list again before this page closes. Any
                // other code does nothing and the page stays open.
                case 0:
                    Log.v("debug", "____删除好友成功");
                    Toast.makeText(ContactDetail.this, "删除好友成功", Toast.LENGTH_SHORT).show();
                    EMChatManager.getInstance().clearConversation(user.getPhone());
                    PublicHolder.needRefresh = true;
                    finish();
                    break;

                default:
                    break;
                }
            }
        }
    }
    
    
    /**
     * Runs accept or ignore for an incoming request. Unlike DeleteFriendTask, it posts to
     * Constants.endpoints with Variables.uid.
     */
    private class optionAsyncTask extends AsyncTask<String, Void, Boolean> {
        String retJson = "";
        
        String url="";
        
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            url = params[0];
            retJson = NetworkHandler.httpPost(Constants.endpoints + url,
                    "uid=" + Variables.uid + "&someonesID=" + user.getId());
            // Success means the helper found a state code in the reply; the code itself is checked
            // in onPostExecute.
            return NetworkHandler.stateCode(retJson) != null;
        }
        
        @Override
        protected void onPostExecute(Boolean result){
            // The dialog is dismissed before any checks, so it closes on every outcome. When the
            // request fails, no toast is shown.
            dialog.dismiss();
            if(result){
                int rtCode = JSON
                        .parseObject(retJson).getJSONObject("state").getInteger("code");
                if(rtCode==0){
                    if(url.equals("/friend/acceptaddfriend.htm")){
                        Toast.makeText(ContactDetail.this, "对方添加您为好友的请求已被接受", Toast.LENGTH_LONG).show();
                        // 1081 for accept and 1082 for ignore are the result codes returned to
                        // whichever activity started this one for a result.
                        setResult(1081);
                    }else if(url.equals("/friend/delcache.htm")){
                        Toast.makeText(ContactDetail.this, "对方添加您为好友的请求已被忽略", Toast.LENGTH_LONG).show();
                        setResult(1082);
                    }
                    finish();
                }else{
                    Toast.makeText(ContactDetail.this, "请求失败，请稍后重试", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
    /**
     * Looks only in the in-memory image cache, keyed by the avatar string; nothing is downloaded.
     * An empty avatar or a cache miss both show the default bitmap.
     */
    private void setAvater() {
        if(!TextUtils.isEmpty(user.getAvatar())){
            Bitmap image = ContactImageCache.getInstance().getBitmapFromMemCache(
                    user.getAvatar());
            if (image != null) {
                LogUtil.debugLog("__________contact detail 图片在缓存中");
                ivAvatar.setImageBitmap(image);
            }else{
                ivAvatar.setImageBitmap(Variables.avatar_default);
            }
        }else{
            ivAvatar.setImageBitmap(Variables.avatar_default);
        }
    }

}
