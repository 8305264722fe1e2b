/*
 * Renders search results as rows with avatar, nickname and phone number, picking the avatar source
 * and button from each contact's status and, for statuses 2 and 3, from getFunBtnype. Status 0
 * avatars come from ContactImageCache keyed by phone. Other statuses use the avatar URL as the
 * key, and a cache miss starts RequestImageTask, which downloads, rounds and caches the image. The
 * add button stores the tapped row in ContactSearchActivity.selectedItem and opens
 * ContactSendRequest for a result. The accept button posts through optionAsyncTask and reports
 * back through the ContactListener. Rows carry no section header, and status 1 hides the button.
 */
package net.bratezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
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
import net.bratezo.activity.ContactSearchActivity;
import net.bratezo.activity.ContactSendRequest;
import net.bratezo.activity.R;
import net.bratezo.assist.BitmapUtil;
import net.bratezo.assist.Constants;
import net.bratezo.assist.ContactImageCache;
import net.bratezo.assist.LogUtil;
import net.bratezo.assist.NetworkHandler;
import net.bratezo.assist.Variables;
import net.bratezo.contact.ContactListener;

public class ContactSearchAdapter extends BaseAdapter {
    private static final String TAG = "ContactNewFriendAdapter";
    /**
     * Row layout; it must contain the avatar, name, phone and btn_fun views that getView looks up.
     */
    private int res;
    /**
     * Kept by reference from the constructor; click handlers read it by position when tapped, not
     * when the row was built.
     */
    private List<UserMob> items;
    private LayoutInflater layoutInflater;
    private Context context;

    private ContactListener contactListener;

    public ContactSearchAdapter(Context context, int res,
                                List<UserMob> users, ContactListener contactListener) {
        this.res = res;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        items = users;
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
        // A new row is inflated on each call, so each avatar task writes to the view of the row it
        // was started for.
        View itemView = layoutInflater.inflate(res, null);

        ImageView ivAvatar = (ImageView) itemView.findViewById(R.id.avatar);
        TextView nameTextview = (TextView) itemView.findViewById(R.id.name);
        TextView phoneTextview = (TextView) itemView.findViewById(R.id.phone);
        final Button btnOption = (Button) itemView.findViewById(R.id.btn_fun);
        final UserMob user = items.get(position);
        final String nickName = user.getNick();
        final String phone = user.getPhone();
        final int btnType = user.getFunBtnype();// 按钮字符常量，用于列表按钮形态（显示文字）
        final int	status= user.getStatus();// 好友关系状态
        // Status 1 shows the contact with no button at all.
        if (status == 1) {
            // An empty avatar URL shows the default image directly instead of going through
            // setAvatar.
            if (!TextUtils.isEmpty(user.getAvatar())) {
                setAvatar(user.getAvatar(), ivAvatar);
            } else {
                ivAvatar.setImageBitmap(Variables.avatar_default);
            }
            nameTextview.setText(user.getNick());
            phoneTextview.setText(phone);
            btnOption.setVisibility(View.GONE);
        } else if (status == 2) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                setAvatar(user.getAvatar(), ivAvatar);
            } else {
                ivAvatar.setImageBitmap(Variables.avatar_default);
            }
            nameTextview.setText(nickName);
            phoneTextview.setText(phone);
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
                        // The tapped row goes into ContactSearchActivity.selectedItem. The request
                        // screen returns under request code 110, and the cast requires an Activity
                        // context.
                        ContactSearchActivity.selectedItem = position;
                        Intent intent = new Intent(
                                context,
                                ContactSendRequest.class);
                        intent.putExtra("user", items.get(position));
                        ((Activity) context).startActivityForResult(intent, 110);
                    }
                });
            }
        } else if (status == 3) {
            nameTextview.setText(nickName);
            phoneTextview.setText(phone);
            if (!TextUtils.isEmpty(user.getAvatar())) {
                setAvatar(user.getAvatar(), ivAvatar);
            } else {
                ivAvatar.setImageBitmap(Variables.avatar_default);
            }

            if (btnType == 1) {            // 已添加
                btnOption.setText("已添加");
                btnOption.setEnabled(false);
                btnOption.setBackgroundResource(R.drawable.contact_fun_gray);
            } else if (btnType == 2) {    // 已忽略
                btnOption.setText("已忽略");
                btnOption.setEnabled(false);
                btnOption.setBackgroundResource(R.drawable.contact_fun_gray);
            } else {
                btnOption.setText("接受");
                btnOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactSearchActivity.selectedItem = position;
                        // show() runs before the request; accept() follows only if the server
                        // replies with code 0.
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
            nameTextview.setText(nickName);
            phoneTextview.setText(phone);

            btnOption.setText("等待验证");
            btnOption.setEnabled(false);
            btnOption.setBackgroundResource(R.drawable.contact_fun_gray);
        }else if(status== 0){
            nameTextview.setText(nickName);
            phoneTextview.setText(phone);
            user.getAvatar();

            // 判断联系人是否在缓存中
            Bitmap avatarBmp = ContactImageCache.getInstance().getBitmapFromMemCache(user.getPhone());
            if(avatarBmp!=null){
                ivAvatar.setImageBitmap(ContactImageCache.getInstance().getBitmapFromMemCache(user.getPhone()));
            }else {
                ivAvatar.setImageBitmap(Variables.avatar_default);
            }
            btnOption.setText("邀请");
        }
        return itemView;
    }

    /**
     * Uses the cached bitmap for the URL when present, otherwise downloads it; a null or empty URL
     * leaves the view as it is.
     */
    private void setAvatar(String remoteAvatarURL, ImageView view) {
        LogUtil.debugLog("__________contact search setAvatar url =" + remoteAvatarURL);
        if (remoteAvatarURL != null && !"".equals(remoteAvatarURL)) {
            Bitmap avatarBmp = ContactImageCache.getInstance().getBitmapFromMemCache(remoteAvatarURL);
            if (avatarBmp != null) {
                LogUtil.debugLog("__________contact search 图片在缓存中");
                view.setImageBitmap(avatarBmp);
            } else {
                LogUtil.debugLog("__________contact search 图片不在缓存中");
                // Until the task finishes, the view shows whatever the layout set.
                new RequestImageTask(view).execute(remoteAvatarURL);
            }
        }
    }

    /**
     * 加载图片至imageview
     */
    private class RequestImageTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Filled on the worker thread and read in onPostExecute on the main thread.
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
                // Any exception from the download, decode or rounding returns false, which leads
                // to the default avatar.
                Bitmap avatarBmp = BitmapFactory.decodeStream(BitmapUtil.getImageStream(params[0]));
                // Diameter is PORTRAIT_WIDTH_BASE times screen density, truncated, e.g. 48 at
                // density 2.0 gives 96 px; the cast needs an Activity context.
                image = BitmapUtil.createCircleImage(avatarBmp, (int) (Variables.PORTRAIT_WIDTH_BASE * ((Activity) context)
                        .getApplication().getResources().getDisplayMetrics().density));

            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            if (image != null) {
                // Keyed by URL, so other rows with the same avatar URL take the cached copy.
                ContactImageCache.getInstance().addBitmapToMemoryCache(
                        params[0], image);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            // A false result or a null image both fall back to the default avatar.
            if (s) {
                if (image != null) {
                    view.setImageBitmap(image);
                } else {
                    view.setImageBitmap(Variables.avatar_default);
                }
            } else {
                view.setImageBitmap(Variables.avatar_default);
            }
        }
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView tvHeader;
        TextView nameTextview;
        Button btnOption;
    }

    /**
     * Posts an accept for the user id in params[0], paired with the current Variables.uid.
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
            // Form-encoded body, e.g. uid=7&someonesID=42.
            String vars = "uid=" + Variables.uid + "&someonesID=" + params[0];
            retJson = NetworkHandler.httpPost(url, vars);
            // A null or empty reply is failure, and so is one without state.code, e.g. an error
            // page.
            if (NetworkHandler.stateCode(retJson) != null) {
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Reads state.code from the reply; only code 0 shows the success toast and calls
                // accept(), and other codes show nothing.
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
