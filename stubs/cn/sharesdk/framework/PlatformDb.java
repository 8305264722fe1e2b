// Stand-in for ShareSDK's PlatformDb (not available here): the signed-in account of a platform.
package cn.sharesdk.framework;

public class PlatformDb {
    private final String userId, userName, userGender, userIcon;

    /** gender is "m" or "f", as ShareSDK gives it. */
    public PlatformDb(String userId, String userName, String userGender, String userIcon) {
        this.userId = userId;
        this.userName = userName;
        this.userGender = userGender;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
