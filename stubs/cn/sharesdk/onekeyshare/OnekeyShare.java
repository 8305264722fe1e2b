// Stand-in for ShareSDK's one-key share (not available here): show() lists the platforms, and
// for the one chosen it builds the content (title, text, the view drawn into a bitmap), hands it
// to the customize callback and reports the share to the callback as completed, the content as
// its result. Nothing leaves the device.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

public class OnekeyShare {
    private String title;
    private String text;
    private View viewToShare;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setViewToShare(View viewToShare) {
        this.viewToShare = viewToShare;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    /** The stand-in shows no notification. */
    public void setNotification(int icon, String title) {
    }

    /** The stand-in always shows its platform list. */
    public void setSilent(boolean silent) {
    }

    public void setDialogMode() {
    }

    /** The stand-in authorizes nothing. */
    public void disableSSOWhenAuthorize() {
    }

    public void show(Context context) {
        final Platform[] platforms = {new QQ(context), new QZone(context)};
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].getName();
        }
        new AlertDialog.Builder(context).setTitle(title).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                share(platforms[which]);
            }
        }).show();
    }

    private void share(Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.set("title", title);
        params.set("text", text);
        if (viewToShare != null) {
            Bitmap image = Bitmap.createBitmap(viewToShare.getWidth(), viewToShare.getHeight(), Bitmap.Config.ARGB_8888);
            viewToShare.draw(new Canvas(image));
            params.set("imageData", image);
        }
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        if (callback != null) {
            callback.onComplete(platform, Platform.ACTION_SHARE, params.toMap());
        }
    }
}
