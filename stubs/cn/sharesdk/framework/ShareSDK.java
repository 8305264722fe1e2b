// Stand-in for ShareSDK (not available here): the platform ids of ShareSDK's table.
package cn.sharesdk.framework;

public class ShareSDK {

    /** The id of the named platform, -1 for a name not in the table. */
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
}
