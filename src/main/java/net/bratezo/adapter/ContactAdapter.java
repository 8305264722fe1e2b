/*
 * Adapter over a list of UserMob rows that builds each row by status. A group gets the default
 * group image, a friend gets one avatar, and the summary row gets up to four avatars and an unread
 * count. It implements SectionIndexer from the rows' headers so a side index can jump to sections.
 * Remote avatars come from ContactImageCache or are fetched by RequestImageTask, which stores the
 * round result in the cache for later rows.
 */
package net.bratezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.chatuidemo.domain.UserMob;
import com.easemob.chatuidemo.holder.PublicHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.bratezo.activity.R;
import net.bratezo.assist.BitmapUtil;
import net.bratezo.assist.ContactImageCache;
import net.bratezo.assist.Variables;

/**
 * Rows of the contact list: the new-friends summary (any status but friend 1 and group 7), then
 * groups and friends. A row shows its header where the header changes; the headers are the
 * sections SidebarMob jumps to.
 */
public class ContactAdapter extends ArrayAdapter<UserMob> implements SectionIndexer {
    private int res;
    private LayoutInflater layoutInflater;
    private Context context;

    public ContactAdapter(Context context, int res, List<UserMob> users) {
        super(context, res, users);
        this.res = res;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated for every row and convertView is ignored. As a result, visibility
        // set for one row's extra avatars or unread count never carries into another row.
        View itemView = layoutInflater.inflate(res, null);
        TextView tvHeader = (TextView) itemView.findViewById(R.id.header);
        ImageView ivAvatar = (ImageView) itemView.findViewById(R.id.avatar);
        TextView nameTextview = (TextView) itemView.findViewById(R.id.name);
        TextView tvUnread = (TextView) itemView.findViewById(R.id.unread_msg_number);
        UserMob user = getItem(position);
        String header = user.getHeader();

        // Row 0 always shows its header; a later row shows it only when it is non-null and differs
        // from the row above. For example, headers A, A, B show on rows 0 and 2.
        if (position == 0 || header != null && !header.equals(getItem(position - 1).getHeader())) {
            tvHeader.setText(header);
            tvHeader.setVisibility(View.VISIBLE);
        } else {
            tvHeader.setVisibility(View.GONE);
        }

        if (user.getStatus() == 7) {
            nameTextview.setText(user.getNick());
            ivAvatar.setImageBitmap(PublicHolder.groupDefualt);
        } else if (user.getStatus() == 1) {
            nameTextview.setText(user.getNick());
            setAvatar(user.getAvatar(), ivAvatar);
        } else {
            // 新的朋友汇总行：昵称或提示，最多四个头像，未读数
            nameTextview.setText(TextUtils.isEmpty(user.getNick()) ? user.getDesc() : user.getNick());
            setAvatar(user.getAvatar(), ivAvatar);
            String[] more = {user.getAvatar2(), user.getAvatar3(), user.getAvatar4()};
            int[] ids = {R.id.avatar2, R.id.avatar3, R.id.avatar4};
            for (int i = 0; i < more.length; i++) {
                if (!TextUtils.isEmpty(more[i])) {
                    ImageView iv = (ImageView) itemView.findViewById(ids[i]);
                    iv.setVisibility(View.VISIBLE);
                    setAvatar(more[i], iv);
                }
            }
            if (user.getUnreadMsgCount() > 0) {
                tvUnread.setText(String.valueOf(user.getUnreadMsgCount()));
                tvUnread.setVisibility(View.VISIBLE);
            }
        }
        return itemView;
    }

    /** The headers in list order, each once. */
    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<String>();
        for (int i = 0; i < getCount(); i++) {
            // Null headers are skipped, so rows without one belong to no section.
            if (getItem(i).getHeader() != null && !sections.contains(getItem(i).getHeader())) {
                sections.add(getItem(i).getHeader());
            }
        }
        return sections.toArray();
    }

    /** The first row under the section's header. */
    @Override
    public int getPositionForSection(int section) {
        // Example: headers A, A, B give sections [A, B]; section 1 is B, which is found first at
        // row 2.
        Object header = getSections()[section];
        for (int i = 0; i < getCount(); i++) {
            if (header.equals(getItem(i).getHeader())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // indexOf yields -1 for a row whose header is null, since such headers are not sections.
        // With headers A, A, B, row 1 gives 0.
        return Arrays.asList(getSections()).indexOf(getItem(position).getHeader());
    }

    /** From the cache, else downloaded and cached by URL; the default avatar without a URL. */
    private void setAvatar(String remoteAvatarURL, ImageView view) {
        if (TextUtils.isEmpty(remoteAvatarURL)) {
            view.setImageBitmap(Variables.avatar_default);
            return;
        }
        // The cache is keyed by the URL string, so later rows with the same URL reuse the cached
        // round bitmap.
        Bitmap avatarBmp = ContactImageCache.getInstance().getBitmapFromMemCache(remoteAvatarURL);
        if (avatarBmp != null) {
            view.setImageBitmap(avatarBmp);
        } else {
            new RequestImageTask(view).execute(remoteAvatarURL);
        }
    }

    /**
     * 加载图片至imageview
     */
    private class RequestImageTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView view;

        public RequestImageTask(ImageView view) {
            this.view = view;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // Any failure lands in the catch and yields null. This includes a null decode,
                // which createCircleImage cannot crop.
                Bitmap avatarBmp = BitmapFactory.decodeStream(BitmapUtil.getImageStream(params[0]));
                // The circle's side is PORTRAIT_WIDTH_BASE times the screen density, in pixels; at
                // density 2.0 that is twice the base. The context must be an Activity for this
                // cast.
                Bitmap image = BitmapUtil.createCircleImage(avatarBmp, (int) (Variables.PORTRAIT_WIDTH_BASE * ((Activity) context)
                        .getApplication().getResources().getDisplayMetrics().density));
                // Cached from the background thread before returning, so later rows reuse the
                // round image rather than the raw download.
                ContactImageCache.getInstance().addBitmapToMemoryCache(params[0], image);
                return image;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // Runs on the main thread; a failed download shows the default avatar.
            view.setImageBitmap(image != null ? image : Variables.avatar_default);
        }
    }
}
