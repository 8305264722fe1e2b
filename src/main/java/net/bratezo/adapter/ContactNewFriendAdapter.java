/*
 * Fills a list with one row per UserMob contact and picks the section header, avatar and action
 * button from the contact's status and, for statuses 2 and 3, from getFunBtnype. Status 0 avatars
 * come from ContactImageCache keyed by phone. Other avatars are looked up by URL, and a cache miss
 * starts RequestImageTask, which downloads, rounds and caches the image before it is shown. The
 * button opens an SMS invitation, starts ContactSendRequest for a result, or posts an accept
 * request through optionAsyncTask, which reports back through the ContactListener. The context
 * must be an Activity, because RequestImageTask and the add button cast it.
 */
package net.bratezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.domain.UserMob;

import java.util.List;

import net.bratezo.activity.ContactNewFriends;
import net.bratezo.activity.ContactSendRequest;
import net.bratezo.activity.R;
import net.bratezo.assist.BitmapUtil;
import net.bratezo.assist.Constants;
import net.bratezo.assist.ContactImageCache;
import net.bratezo.assist.LogUtil;
import net.bratezo.assist.NetworkHandler;
import net.bratezo.assist.Variables;
import net.bratezo.contact.ContactListener;

public class ContactNewFriendAdapter extends BaseAdapter {
    private static final String TAG = "ContactNewFriendAdapter";
    /**
     * Layout resource inflated for every row; it must contain the avatar, name, header and btn_fun
     * views that getView looks up.
     */
    private int res;
    /**
     * Backing list, read by position in getView and again inside the add handler at click time, so
     * replacing it changes which contact a later tap sends.
     */
    private List<UserMob> items;
    private LayoutInflater layoutInflater;
    private Context context;

    private ContactListener contactListener;

    /**
     * Only swaps the reference; the rows redraw only after notifyDataSetChanged is called by the
     * caller.
     */
    public void setItems(List<UserMob> items) {
        this.items = items;
    }

    public ContactNewFriendAdapter(Context context, int res, List<UserMob> items, ContactListener contactListener) {
        this.res = res;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.contactListener = contactListener;
    }

    @Override
    public int getCount() {
        // An empty list gives no rows; a null list throws here.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.v("debug", "position = " + position);
        // Each call inflates a new row, so every ImageView handed to RequestImageTask belongs to
        // that one row.
        View itemView = layoutInflater.inflate(res, null);
        ImageView ivAvatar = (ImageView) itemView.findViewById(R.id.avatar);
        TextView nameTextview = (TextView) itemView.findViewById(R.id.name);
        TextView tvHeader = (TextView) itemView.findViewById(R.id.header);
        Button btnOption = (Button) itemView.findViewById(R.id.btn_fun);
        final UserMob user = items.get(position);
        if (null == user) {
            Log.d("ContactAdapter", position + "");
        }
        user.getNick();
        final int btnType = user.getFunBtnype();// 按钮字符常量，用于列表按钮形态（显示文字）
        final int status = user.getStatus();// 好友关系状态

        // 分组标题
        if (position == 0) {
            tvHeader.setVisibility(View.VISIBLE);
            // The first row always shows a header: any non-zero status picks the joined-friends
            // text, status 0 picks the invite text.
            if (user.getStatus() != 0) {
                tvHeader.setText("已加入要跑的好友");
            } else {
                tvHeader.setText("邀请好友加入要跑");
            }
        } else {
            // A status 0 row shows the invite header only when the row above has another status,
            // so the list is expected to hold non-zero statuses first; for example statuses [1, 3,
            // 0, 0] give the joined header at 0, none at 1, the invite header at 2 and none at 3.
            if (user.getStatus() == 0) {
                if (user.getStatus() != items.get(position - 1).getStatus()) {
                    tvHeader.setText("邀请好友加入要跑");
                    tvHeader.setVisibility(View.VISIBLE);
                } else {
                    tvHeader.setVisibility(View.GONE);
                }
            } else {
                tvHeader.setVisibility(View.GONE);
            }
        }

        // 按关系状态设置头像和按钮
        if (status == 0) {
            nameTextview.setText(user.getNick());
            user.getAvatar();
            LogUtil.debugLog("________contactNewhanler 通信录头像=" + user.getAvatar());
            // 判断联系人是否在缓存中
            Bitmap avatarBmp = ContactImageCache.getInstance().getBitmapFromMemCache(user.getPhone());
            if(avatarBmp!=null){
                ivAvatar.setImageBitmap(ContactImageCache.getInstance().getBitmapFromMemCache(user.getPhone()));
            }else {
                ivAvatar.setImageBitmap(Variables.avatar_default);
            }

            // 未注册的联系人，发短信邀请
            btnOption.setText("邀请");
            btnOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null or empty phone skips the SMS, so the tap does nothing.
                    if (!TextUtils.isEmpty(user.getPhone())) {
                        sendMsg(user.getPhone());
                    }
                }
            });
        } else if (status == 1) {    // 已添加
            nameTextview.setText(user.getNick());
            // An empty avatar URL shows the default image at once instead of going through
            // setAvatar.
            if (!TextUtils.isEmpty(user.getAvatar())) {
                setAvatar(user.getAvatar(), ivAvatar);
            } else {
                ivAvatar.setImageBitmap(Variables.avatar_default);
            }
            btnOption.setText("已添加");
            btnOption.setEnabled(false);
            btnOption.setBackgroundResource(R.drawable.contact_fun_gray);
        } else if (status == 2) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                setAvatar(user.getAvatar(), ivAvatar);
            } else {
                ivAvatar.setImageBitmap(Variables.avatar_default);
            }
            nameTextview.setText(user.getNick());
            // btnType 1 gives the disabled waiting label; any other value offers the add action.
            if (btnType == 1) {
                btnOption.setText("等待验证");
                btnOption.setEnabled(false);
                btnOption.setBackgroundResource(R.drawable.contact_fun_gray);
            } else {
                btnOption.setText("添加");
                btnOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped row is stored in the static ContactNewFriends.selectedItem
                        // before ContactSendRequest is started under request code 110; the cast
                        // needs an Activity context.
                        ContactNewFriends.selectedItem = position;
                        Intent intent = new Intent(
                                context,
                                ContactSendRequest.class);
                        intent.putExtra("user", items.get(position));
                        ((Activity) context).startActivityForResult(intent, 110);
                    }
                });
            }
        } else if (status == 3) {
            nameTextview.setText(user.getNick());
            if (!TextUtils.isEmpty(user.getAvatar())) {
                setAvatar(user.getAvatar(), ivAvatar);
            } else {
                ivAvatar.setImageBitmap(Variables.avatar_default);
            }
            // For status 3, btnType 1 and 2 give disabled added and ignored labels; any other
            // value offers accept.
            if (btnType == 1) {
                btnOption.setText("已添加");
                btnOption.setEnabled(false);
                btnOption.setBackgroundResource(R.drawable.contact_fun_gray);
            } else if (btnType == 2) {
                btnOption.setText("已忽略");
                btnOption.setEnabled(false);
                btnOption.setBackgroundResource(R.drawable.contact_fun_gray);
            } else {
                btnOption.setText("接受");
                btnOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactNewFriends.selectedItem = position;
                        // show() runs before the request starts; accept() follows only when the
                        // server replies with code 0.
                        contactListener.show();
                        // 接受好友请求
                        new optionAsyncTask().execute(user.getId());
                    }
                });
            }
        } else if (status == 4) {    // 待验证
            if (!TextUtils.isEmpty(user.getAvatar())) {
                setAvatar(user.getAvatar(), ivAvatar);
            } else {
                ivAvatar.setImageBitmap(Variables.avatar_default);
            }
            nameTextview.setText(user.getNick());
            btnOption.setText("等待验证");
            btnOption.setEnabled(false);
            btnOption.setBackgroundResource(R.drawable.contact_fun_gray);
        }

        return itemView;
    }

    /**
     * Shows the cached bitmap for this URL at once or starts a download; a null or empty URL
     * leaves the view unchanged.
     */
    private void setAvatar(String remoteAvatarURL, ImageView view) {
        LogUtil.debugLog("__________contactNew setAvatar url =" + remoteAvatarURL);
        if (remoteAvatarURL != null && !"".equals(remoteAvatarURL)) {
            Bitmap avatarBmp = ContactImageCache.getInstance().getBitmapFromMemCache(remoteAvatarURL);
            if (avatarBmp != null) {
                LogUtil.debugLog("__________contactNew 图片在缓存中");
                view.setImageBitmap(avatarBmp);
            } else {
                LogUtil.debugLog("__________contactNew 图片不在缓存中");
                // The view keeps its layout image until the task finishes.
                new RequestImageTask(view).execute(remoteAvatarURL);
            }
        }
    }

    /**
     * 加载图片至imageview
     */
    private class RequestImageTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Written on the worker thread in doInBackground and read on the main thread in
         * onPostExecute.
         */
        Bitmap image = null;

        private ImageView view;

        public RequestImageTask(ImageView view) {
            this.view = view;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Runs off the main thread; any exception from the download, decode or rounding
                // returns false, which shows the default avatar.
                Bitmap avatarBmp = BitmapFactory.decodeStream(BitmapUtil.getImageStream(params[0]));
                // Size is PORTRAIT_WIDTH_BASE scaled by screen density and truncated, e.g. a base
                // of 48 at density 1.5 gives 72 px.
                image = BitmapUtil.createCircleImage(avatarBmp, (int) (Variables.PORTRAIT_WIDTH_BASE * ((Activity) context)
                        .getApplication().getResources().getDisplayMetrics().density));

            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            if (image != null) {
                // Cached under the URL, so later rows with the same avatar URL skip the download.
                ContactImageCache.getInstance().addBitmapToMemoryCache(params[0], image);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            // Both a false result and a null image fall back to the default avatar.
            if (s) {
                if (this.image != null) {
                    view.setImageBitmap(image);
                } else {
                    view.setImageBitmap(Variables.avatar_default);
                }
            } else {
                view.setImageBitmap(Variables.avatar_default);
            }
        }
    }

    private void sendMsg(String phone) {
        // ACTION_SENDTO with an smsto URI opens a message composer for the number, prefilled with
        // the sms_body text.
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", "一起来跑步吧");
        // Throws ActivityNotFoundException if no app handles the intent.
        context.startActivity(intent);
    }

    /**
     * Accepts a friend request: params[0] is the other user's id, posted together with the current
     * Variables.uid.
     */
    private class optionAsyncTask extends AsyncTask<String, Void, Boolean> {
        String retJson = "";
        String url = "";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            url = Constants.endpoints + "/friend/acceptaddfriend.htm";
            // Form-encoded body, e.g. uid=7&someonesID=42 for uid 7 and id 42.
            String vars = "uid=" + Variables.uid + "&someonesID=" + params[0];
            retJson = NetworkHandler.httpPost(url, vars);
            // A null or empty reply counts as failure, and so does one without state.code, e.g. an
            // error page.
            if (NetworkHandler.stateCode(retJson) != null) {
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The reply is parsed again to read state.code; only code 0 shows the success
                // toast and calls accept(), and any other code shows nothing.
                JSONObject resultJSON = JSON.parseObject(retJson);
                int rtCode = resultJSON.getJSONObject("state").getInteger("code");
                if (rtCode == 0) {
                    Toast.makeText(context, "对方添加您为好友的请求已被接受", Toast.LENGTH_LONG).show();
                    contactListener.accept();
                }
            } else {
                // Shown when the reply was missing or had no state code.
                Toast.makeText(context, "请求失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        }
    }
}
