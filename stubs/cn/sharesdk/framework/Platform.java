// Stand-in for ShareSDK's Platform (not available here): authorize signs in with the account
// put in for this platform through ShareSDK.putAccount and, as ShareSDK does, reports to the
// listener on a background thread; ShareParams holds the content of one share.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_SHARE = 9;
    /** ShareSDK's action code for authorizing. */
    private static final int ACTION_AUTHORIZING = 1;

    private final String name;
    private PlatformActionListener listener;
    private PlatformDb db = new PlatformDb(null, null, null, null);

    protected Platform(Context context, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** There is no platform client here to sign in through, so the setting changes nothing. */
    public void SSOSetting(boolean disabled) {
    }

    public void authorize() {
        new Thread() {
            @Override
            public void run() {
                PlatformDb account = ShareSDK.accounts.get(name);
                if (account == null) {
                    listener.onError(Platform.this, ACTION_AUTHORIZING, new IllegalStateException("no " + name + " account signs in"));
                    return;
                }
                db = account;
                listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
            }
        }.start();
    }

    /** The content of one share, by field name. */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void set(String key, Object value) {
            params.put(key, value);
        }

        public void setTitleUrl(String titleUrl) {
            set("titleUrl", titleUrl);
        }

        public void setShareType(int shareType) {
            set("shareType", shareType);
        }

        public HashMap<String, Object> toMap() {
            return new HashMap<String, Object>(params);
        }
    }
}
