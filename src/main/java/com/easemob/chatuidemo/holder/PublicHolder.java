/*
 * Process-wide static state shared across screens. It holds the session values (endpoint, image
 * endpoint, pid, uid, user agent), cached contact and group lists, default bitmaps, GPS upload and
 * map refresh settings, and the server paths. The paths are appended to endpoint_hx, for example
 * endpoint_hx + removefriend. None of the fields are guarded by locks, and apart from the
 * initialized maps and lists, collections start null until some code assigns them.
 */
package com.easemob.chatuidemo.holder;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.domain.UserMob;
import com.easemob.chatuidemo.listener.MainProContactListener;
import com.easemob.chatuidemo.listener.OnTabClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//the variable in this class can used in anywhere during the app's keep live
public class PublicHolder {

    /** 需要刷新 */
    public static boolean needRefresh = true;
    /** 联系人列表  */
    public static List<UserMob> contactList ;
    public static List<UserMob> friends ;
    /**
     * Friends keyed by phone number, the same key used for chat conversations.
     */
    public static HashMap<String,UserMob> friendsDicByPhone ;
    /** Remark names by phone number. */
    public static HashMap<String, String> phoneAndRename = new HashMap<String, String>();
    /** 群组列表 */
    public static List<UserMob> groupList ;
    // 新的朋友
    public static List<UserMob> friendsNew ;
    public static List<Map<String, Object>> myContactInApp;
    public static List<UserMob> friendsIWant;
    // 加我的
    public static List<UserMob> friendsWantMe;
    public static List<UserMob> myContactUseAppButNotFriend;

    //初始默认头像
    public static Bitmap avatar;
    /**
     * Shown by the contact detail screen on any avatar cache miss. If it is still null there, the
     * avatar view simply gets no bitmap.
     */
    public static Bitmap avatarDefualt;

    public static String nickName;
    /**
     * Default bitmap for groups, kept alongside the user default avatar.
     */
    public static Bitmap groupDefualt;

    /** 圈子图标基准尺寸  86个像素*/
    public static int PORTRAIT_WIDTH_BASE_HX = 86;

    /**
     * 需要重新获取组员的群组
     */
    public static List<String> whichGroupMustReloadMembers = new ArrayList<String>();

    /**
     * 获取地图中组员位置的间隔时间：毫秒
     */
    public static int mapRefreshInterval = 30000;
    /**
     * 是否上传gps标示
     */
    public static boolean uploadGps = true;
    /**
     * 群组gps上传标示
     */
    public static Map<String,Boolean> upGpsGroups = new HashMap<String, Boolean>();
    /**
     * 是否上传我的gps
     */
    public static boolean isGpsUpload = false;
    /**
     * 上传我的gps间隔时间
     */
    public static int uploadInterval = 30000;
    // 需要刷新的群组
    public static HashMap<String, HashMap<String, JSONObject>> groupNeedRefresh = new HashMap<String, HashMap<String, JSONObject>>();


    public static MainProContactListener contactListner;
    /**
     * Session values default to empty strings and uid 0. A URL built before they are assigned
     * holds only the path and empty parameters.
     */
    public static String endpoint_hx = "";
    public static String endpoints_img_hx = "";
    public static String pid_hx = "";
    public static String udpVersion_hx = "";
    public static int uid_hx = 0;
    public static String ua_hx = "";
    /**
     * Listener fields hold a single shared instance each, so assigning a new one replaces the
     * previous one.
     */
    public static OnTabClickListener tabClickistner;

    /**
     * 临时变量：登录返回的用户信息
     */
    public static JSONObject userinfo = null;

    /********** url地址列表 **********/
    //公共url
    public static final String record = "/group/record.htm";
    /**
     * Unlike record, which is final, the remaining paths are mutable statics, so any assignment
     * changes every URL built from them afterwards.
     */
    public static String otherGroup = "/group/other.htm";
    public static String ranklist = "/group/ranklist.htm";
    public static String removefriend = "/friend/removefriend.htm";
    public static String renamefriend = "/friend/renamefriend.htm";
    public static String createGroup = "/group/addgroup.htm";
    public static String memberLocation = "/group/locations.htm";
    public static String exitGroup = "/group/deleteusertogroup.htm";
    public static String deleteGroup = "/group/deletegroup.htm";
    public static String changeGroupName = "/group/updategroup.htm";
    public static String addMember = "/group/adduserstogroup.htm";
    public static String getMembers = "/group/getgroupusers.htm";
    /**
     * All paths begin with a slash, so endpoint_hx is expected to have no trailing slash.
     */
    public static String uploadlocation = "/group/uploadlocation.htm";

}
