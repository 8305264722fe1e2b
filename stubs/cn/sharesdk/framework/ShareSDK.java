// Stand-in for ShareSDK (Mob's sign-in and sharing SDK, not available here): the platforms'
// accounts are the ones put in with putAccount; nothing leaves the device.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    static final Map<String, PlatformDb> accounts = new HashMap<String, PlatformDb>();

    public static void initSDK(Context context) {
    }

    /** The platform of that name, or null for one the stand-in doesn't know. */
    public static Platform getPlatform(Context context, String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        }
        if (QQ.NAME.equals(name)) {
            return new QQ(context);
        }
        return null;
    }

    /** The id of the named platform in ShareSDK's table, -1 for a name not in it. */
    public static int platformNameToId(String name) {
        if ("QZone".equals(name)) {
            return 6;
        } else if ("Wechat".equals(name)) {
            return 22;
        } else if ("WechatMoments".equals(name)) {
            return 23;
        } else if ("QQ".equals(name)) {
            return 24;
        }
        return -1;
    }

    /** Makes this account the one that signs in on the platform of that name. */
    public static void putAccount(String platformName, PlatformDb account) {
        accounts.put(platformName, account);
    }
}
