/*
 * Builds the shared contact list that PublicHolder exposes, through a singleton handler. init
 * resets every static list in PublicHolder and then starts an AsyncTask that posts the current uid
 * to the server's related-friends endpoint. getLists splits the reply into friends, outgoing
 * requests, incoming requests and groups. On the first load the handler also asks SMSSDK for
 * address-book contacts who use the app, and the work continues in the Handler once that event
 * arrives. On later loads the cached contacts are reused at once. generateContactList then fills
 * contactList with one summary entry, the groups and the sorted friends, and calls back to the
 * caller according to the who value passed through.
 */
package net.bratezo.contact;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.domain.UserMob;
import com.easemob.chatuidemo.holder.PublicHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.bratezo.assist.Constants;
import net.bratezo.assist.DataTool;
import net.bratezo.assist.LogUtil;
import net.bratezo.assist.NetworkHandler;
import net.bratezo.assist.Variables;

public class ContactListHandler {

    /**
     * Comma-terminated list of phone numbers, seeded from DataTool.getContactPhones() in init.
     * Every request or recommended user's phone is appended to it, for example "a," then "a,b,".
     * It is static, so it outlives this instance.
     */
    public static StringBuffer phones;
    /**
     * Decides whether the summary entry shows an unread count. It becomes true when the stored
     * phone list is empty or when a request or recommended phone is missing from it.
     */
    public boolean haveNewFriends = false;
    private Context context;
    /**
     * Receives onNetReqFinish or refreshList once generateContactList has finished.
     */
    private com.easemob.chatuidemo.listener.ContactReqListCallback callback;
    private EventHandler eh;
    /**
     * Holds the who value across the asynchronous SMSSDK call so the Handler can pass it on to
     * generateContactList.
     */
    private int from;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ContactListHandler instance;

    /**
     * Starts myContactInApp as an empty list, so initMyContactUseAppButNotFriend can iterate over
     * it before any SMSSDK data has arrived.
     */
    private ContactListHandler() {
        PublicHolder.myContactInApp = new ArrayList<Map<String, Object>>();//通讯录中使用本应用的用户
    }

    public static ContactListHandler getInstance() {
        if (instance == null) {
            instance = new ContactListHandler();
        }
        return instance;
    }

    /**
     * Must run before each load: it replaces every shared list, so a list built earlier is not
     * kept or appended to.
     */
    public void init(Context context, com.easemob.chatuidemo.listener.ContactReqListCallback callback) {

        PublicHolder.friendsIWant = new ArrayList<UserMob>();//我想认识的
        PublicHolder.friendsWantMe = new ArrayList<UserMob>();//想认识我的
        PublicHolder.friendsNew = new ArrayList<UserMob>();//新添加的组合
        PublicHolder.friends = new ArrayList<UserMob>();//好友
        PublicHolder.groupList = new ArrayList<UserMob>();//群聊

        PublicHolder.contactList = new ArrayList<UserMob>();//组合列表
        PublicHolder.friendsDicByPhone = new HashMap<String, UserMob>();//手机号码字典

        // A null or empty stored list gives an empty buffer; otherwise the stored numbers are the
        // starting content.
        if (DataTool.getContactPhones() == null || "".equals(DataTool.getContactPhones())) {
            phones = new StringBuffer();
        } else {
            phones = new StringBuffer(DataTool.getContactPhones());
        }


        this.context = context;
        this.callback = callback;


        haveNewFriends = false;
        // Only an empty stored string sets the flag here; a null value leaves it false.
        if ("".equals(DataTool.getContactPhones())) {
            haveNewFriends = true;
        }

        // Runs with who 2, so a successful load ends with callback.refreshList.
        new getFriendsAsyncTask(2).execute("");
    }
    /**
     * Same reset as the other overload, but the caller picks who: 1 leads to onNetReqFinish, 2 to
     * refreshList, and any other value builds the list without a callback.
     */
    public void init(Context context, int who, com.easemob.chatuidemo.listener.ContactReqListCallback callback) {
        this.callback=callback;

        PublicHolder.friendsIWant = new ArrayList<UserMob>();//我想认识的
        PublicHolder.friendsWantMe = new ArrayList<UserMob>();//想认识我的
        PublicHolder.friendsNew = new ArrayList<UserMob>();//新添加的组合
        PublicHolder.friends = new ArrayList<UserMob>();//好友
        PublicHolder.groupList = new ArrayList<UserMob>();//群聊

        PublicHolder.contactList = new ArrayList<UserMob>();//组合列表
        PublicHolder.friendsDicByPhone = new HashMap<String, UserMob>();//手机号码字典

        if (DataTool.getContactPhones() == null || "".equals(DataTool.getContactPhones())) {
            phones = new StringBuffer();
        } else {
            phones = new StringBuffer(DataTool.getContactPhones());
        }


        this.context = context;
        this.callback = callback;


        haveNewFriends = false;
        if ("".equals(DataTool.getContactPhones())) {
            haveNewFriends = true;
        }
        Log.v("event", "第三步，发起请求");
        Log.v("event", "who is "+who);
        new getFriendsAsyncTask(who).execute();
    }

    /**
     * The network call runs in doInBackground; parsing and list building run in onPostExecute on
     * the UI thread, so the shared lists are written from that thread.
     */
    private class getFriendsAsyncTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Carries the raw response from the background step to onPostExecute.
         */
        String relatefriendsJson = "";
        int who;

        public getFriendsAsyncTask(int who) {
            this.who=who;
            Log.v("event", "第三步，getFriendsAsyncTask  1");
        }

        @Override
        protected void onPreExecute() {

            Log.v("event", "第三步，getFriendsAsyncTask  2");

        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.v("event", "第三步，getFriendsAsyncTask  3");
            Log.v("event", "获取列表请求参数==" + Constants.endpoints + "/friend/getrelatefriends.htm?uid=" + Variables.uid);
            relatefriendsJson = NetworkHandler.httpPost(Constants.endpoints + "/friend/getrelatefriends.htm", "uid=" + Variables.uid);
            Log.v("event", "获取列表返回retJson=" + relatefriendsJson);
            // True only for a non-null, non-empty body; whether it is valid JSON is not checked
            // until onPostExecute.
            return relatefriendsJson != null && !"".equals(relatefriendsJson);
        }


        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                // A state.code of 0 means success; any other code is shown to the user together
                // with state.desc.
                JSONObject rt = JSON.parseObject(relatefriendsJson);
                int rtCode = rt.getJSONObject("state").getInteger("code");
                if (rtCode == 0) {
                    getLists(rt);
                    // A null list marks the first load. It is created empty and SMSSDK is queried,
                    // and building finishes later in handler. Otherwise the cached myContactInApp
                    // is filtered again and the list is built straight away.
                    if (PublicHolder.myContactUseAppButNotFriend == null) {
                        PublicHolder.myContactUseAppButNotFriend = new ArrayList<UserMob>();
                        getUserInApp(who);
                    } else {
                        initMyContactUseAppButNotFriend();
                        generateContactList(who);
                    }
                } else {
                    Toast.makeText(context, rt.getJSONObject("state").getString("code") + " " + rt.getJSONObject("state").getString("desc"), Toast.LENGTH_LONG).show();
                }

            } else {
                // On a null or empty response no list is built and no callback runs; only the
                // needRefresh flag and a toast record the failure.
                PublicHolder.needRefresh=true;
                Log.v("zc","PublicHolder.needRefresh=true;");
                Toast.makeText(context, "请求失败，请稍后重试", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onCancelled() {
            Log.v("event", "第三步，getFriendsAsyncTask  4");
        }
    }

    /**
     * Reads four arrays. frdlist becomes friends with status 1 and also fills the phone
     * dictionary. treqlist becomes friendsIWant with status 4, freqlist becomes friendsWantMe with
     * status 3, and grouplist becomes groupList with status 7. The two request lists also add each
     * phone to phones and check it with initHaveNewFriends.
     */
    private void getLists(JSONObject json) {
        final JSONArray friendArray = json.getJSONArray("frdlist");//朋友
        for (int i = 0; i < friendArray.size(); i++) {
            JSONObject friendJson = friendArray.getJSONObject(i);
            UserMob user = new UserMob();
            user.setId(friendJson.getString("toID"));
            String avatar = friendJson.getString("imgpath");

            // The image prefix is added only when imgpath is non-empty, so a friend without an
            // image keeps no avatar. The request lists further down add the prefix without this
            // check.
            if (avatar != null && !"".equals(avatar)) {
                user.setAvatar(Constants.endpoints_img + friendJson.getString("imgpath"));
            }

            user.setNick(friendJson.getString("rename"));
            // The section letter comes from the nickname; for example "Tom" gives "T" and "3x"
            // gives "#". The friends are sorted by this value later.
            user.setHeader(getHeadPY(user.getNick()));
            user.setStatus(1);
            user.setPhone(friendJson.getString("phone"));

            // "M" maps to 1, any other non-empty value maps to 2, and a null or empty gender
            // leaves sex unset.
            String gender = friendJson.getString("gender");
            if (gender != null && !"".equals(gender)) {
                if ("M".equals(gender)) {
                    user.setSex(1);
                } else {
                    user.setSex(2);
                }
            }

            PublicHolder.friends.add(user);


            // Keyed by phone, so a later friend with the same number replaces the earlier one.
            PublicHolder.friendsDicByPhone.put(user.getPhone(), user);

            //自己的通讯录里自己也要有
            UserMob user_me = new UserMob();
            // The current user's own entry is rebuilt and stored on every pass, so it is in
            // friendsDicByPhone only when frdlist has at least one element.
            user_me.setId(Variables.uid + "");
            user_me.setPhone(Variables.userinfo.getString("phone"));
            user_me.setNick(Variables.userinfo.getString("nickname"));
            user_me.setAvatar(Constants.endpoints_img + Variables.userinfo.getString("imgpath"));
            PublicHolder.friendsDicByPhone.put(user_me.getPhone(), user_me);


        }
        // Collections.sort is stable, so friends with the same header letter keep the order the
        // server sent.
        sort(PublicHolder.friends);//朋友排序

        final JSONArray friendsIWantArray = json.getJSONArray("treqlist");//想认识的人
        for (int i = 0; i < friendsIWantArray.size(); i++) {
            JSONObject friendsIWantJson = friendsIWantArray.getJSONObject(i);
            UserMob user = new UserMob();
            user.setId(friendsIWantJson.getString("id"));
            user.setAvatar(Constants.endpoints_img + friendsIWantJson.getString("imgpath"));
            user.setNick(friendsIWantJson.getString("nickname"));
            // Request and recommendation entries share this fixed header instead of a pinyin
            // letter.
            user.setHeader("好友推荐");

            String gender = friendsIWantJson.getString("gender");
            user.setPhone(friendsIWantJson.getString("phone"));
            user.setDesc(friendsIWantJson.getString("desc"));
            user.setStatus(4);

            if (gender != null && !"".equals(gender)) {
                if ("M".equals(gender)) {
                    user.setSex(1);
                } else {
                    user.setSex(2);
                }
            }

            PublicHolder.friendsIWant.add(user);

            // Each phone is followed by a comma, so the buffer ends with a separator.
            phones.append(user.getPhone() + ",");

            // Sets haveNewFriends when this phone is not yet in the stored list.
            initHaveNewFriends(user.getPhone());

        }

        final JSONArray frinedsWantMeArray = json.getJSONArray("freqlist");//想认识我的人
        for (int i = 0; i < frinedsWantMeArray.size(); i++) {
            JSONObject frinedsWantMeJson = frinedsWantMeArray.getJSONObject(i);
            UserMob user = new UserMob();
            user.setId(frinedsWantMeJson.getString("id"));
            user.setAvatar(Constants.endpoints_img + frinedsWantMeJson.getString("imgpath"));
            user.setNick(frinedsWantMeJson.getString("nickname"));
            user.setHeader("好友推荐");

            String gender = frinedsWantMeJson.getString("gender");
            user.setPhone(frinedsWantMeJson.getString("phone"));
            user.setDesc(frinedsWantMeJson.getString("desc"));
            user.setStatus(3);

            if (gender != null && !"".equals(gender)) {
                if ("M".equals(gender)) {
                    user.setSex(1);
                } else {
                    user.setSex(2);
                }
            }

            PublicHolder.friendsWantMe.add(user);

            phones.append(user.getPhone() + ",");

            initHaveNewFriends(user.getPhone());

        }

        final JSONArray groupArray = json.getJSONArray("grouplist");
        for (int i = 0; i < groupArray.size(); i++) {
            JSONObject groupJson = groupArray.getJSONObject(i);
            UserMob user = new UserMob();
            user.setNick(groupJson.getString("name"));
            // Groups get a fixed header and status 7, and their server id goes into groupId rather
            // than id.
            user.setHeader("跑团");
            user.setGroupId(groupJson.getString("id"));
            user.setStatus(7);

            PublicHolder.groupList.add(user);

        }
    }


    /**
     * Returns "#" for a null or empty name or one that starts with a digit. An ASCII letter is
     * returned in upper case. Any other first character is turned into the initial of its first
     * pinyin reading, and "#" is used if that initial is not a to z; for example "@" has no
     * pinyin, comes back as "@" and becomes "#".
     */
    private String getHeadPY(String headerName) {

        String head = "";

        if (headerName == null || "".equals(headerName)) {
            head = "#";
        } else if (Character.isDigit(headerName.charAt(0))) {
            head = "#";
        } else if (headerName != null) {
            if (strIsEnglish(headerName.charAt(0))) {
                head = String.valueOf(headerName.charAt(0)).toUpperCase();
            } else {
                head = ContactListHandler.getPinYinHead(headerName.substring(0, 1)).toUpperCase();
                char header = head.toLowerCase().charAt(0);
                if (header < 'a' || header > 'z') {
                    head = "#";
                }
            }
        }
        return head;
    }

    private boolean strIsEnglish(char c) {
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * convert is overwritten on each character, so only the last character decides the result. A
     * character with pinyin gives the first letter of its first reading. A character without
     * pinyin makes the whole input string the result, and an empty input gives "". Here it is
     * called with one-character strings.
     */
    public static String getPinYinHead(String str) {
        String convert = "";
        for (int j = 0; j < str.length(); j++) {
            char word = str.charAt(j);
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyinArray != null) {
                for (int i = 0; i < pinyinArray.length; i++) {
                    Log.v("debug", pinyinArray[i]);
                }
            }


            if (pinyinArray != null) {
                // pinyin4j readings carry a tone digit, as in "zhong1", so only the first
                // character is kept.
                convert = pinyinArray[0].substring(0, 1);
            } else {
                convert = str;
            }


        }
        return convert;
    }

    /**
     * Orders by header string, so "#" sorts before the letters A to Z in compareTo order.
     */
    private void sort(List list) {
        Collections.sort(list, new Comparator<UserMob>() {

            @Override
            public int compare(UserMob lhs, UserMob rhs) {
                return lhs.getHeader().compareTo(rhs.getHeader());
            }
        });
    }

    /**
     * Concatenates incoming requests, then outgoing requests, then recommendations. Its size
     * becomes the unread count, and since it only appends, it relies on init having reset
     * friendsNew.
     */
    private void getFriendsNew() {
        PublicHolder.friendsNew.addAll(PublicHolder.friendsWantMe);
        PublicHolder.friendsNew.addAll(PublicHolder.friendsIWant);
        PublicHolder.friendsNew.addAll(PublicHolder.myContactUseAppButNotFriend);

    }


    /**
     * The SMSSDK callback is wrapped in a Message and sent to handler, so the list is processed on
     * the thread that owns handler.
     */
    private void getUserInApp(int who) {
        from = who;
        eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };


        Log.v("event", "获取mob数据 SMSSDK.getFriendsInApp()");
        SMSSDK.registerEventHandler(eh);
        SMSSDK.getFriendsInApp();
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructed this instance.
     * Every event, matched or not, unregisters eh once it has been handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            // This event carries a list of maps with uid, nickname, avatar and phone; result is not
            // checked before use.
            if (event == SMSSDK.EVENT_GET_FRIENDS_IN_APP) {//获取应用内好友的事件
                Log.e("event", "event data=" + data);
                // Cached in PublicHolder so that later loads skip the SMSSDK query and reuse this
                // list.
                PublicHolder.myContactInApp = ((ArrayList<Map<String, Object>>) data);

                initMyContactUseAppButNotFriend();

                Log.v("event", "mob数据获取完毕， generateContactList");
                generateContactList(from);

                Log.v("debug", "获取列表成功");

            } else {
                Log.v("debug", "获取列表失败");
            }

            Log.v("debug", "event=" + event);
            Log.v("debug", "result=" + result);
            Log.v("debug", "data=" + data);
            SMSSDK.unregisterEventHandler(eh);
        }
    };

    /**
     * Adds one summary entry, chosen first from incoming requests, then from outgoing requests,
     * then from recommendations, and otherwise a placeholder. Its unread count is the size of
     * friendsNew when haveNewFriends is set. For example, 2 incoming, 1 outgoing and 3 recommended
     * with the flag set give the first incoming user a count of 6.
     */
    private void generateContactList(int who) {
        getFriendsNew();
        if (PublicHolder.friendsWantMe.size() != 0) {//优先展示想认识我
            UserMob reqUser = PublicHolder.friendsWantMe.get(0);
            if (haveNewFriends) {
                reqUser.setUnreadMsgCount(PublicHolder.friendsNew.size());
            } else {
                reqUser.setUnreadMsgCount(0);
            }
            PublicHolder.contactList.add(reqUser);
        } else if (PublicHolder.friendsIWant.size() > 0) {
            UserMob reqUser = PublicHolder.friendsIWant.get(0);
            if (haveNewFriends) {
                reqUser.setUnreadMsgCount(PublicHolder.friendsNew.size());
            } else {
                reqUser.setUnreadMsgCount(0);
            }
            PublicHolder.contactList.add(reqUser);
        } else if (PublicHolder.myContactUseAppButNotFriend.size() > 0) {//其次展示可推荐
            // Both request lists are empty in this branch, so element 0 of friendsNew is the first
            // recommended user.
            UserMob newUser = PublicHolder.friendsNew.get(0);
            if (haveNewFriends) {
                newUser.setUnreadMsgCount(PublicHolder.friendsNew.size());
            } else {
                newUser.setUnreadMsgCount(0);
            }

            // Extra avatars come from the second to fourth recommended users; 3 users fill avatar2
            // and avatar3, and 5 or more use only the first four.
            switch (PublicHolder.myContactUseAppButNotFriend.size()) {
                case 1:
                    break;
                case 2:
                    newUser.setAvatar2(PublicHolder.myContactUseAppButNotFriend.get(1).getAvatar());
                    break;
                case 3:
                    newUser.setAvatar2(PublicHolder.myContactUseAppButNotFriend.get(1).getAvatar());
                    newUser.setAvatar3(PublicHolder.myContactUseAppButNotFriend.get(2).getAvatar());
                    break;
                case 4:
                    newUser.setAvatar2(PublicHolder.myContactUseAppButNotFriend.get(1).getAvatar());
                    newUser.setAvatar3(PublicHolder.myContactUseAppButNotFriend.get(2).getAvatar());
                    newUser.setAvatar4(PublicHolder.myContactUseAppButNotFriend.get(3).getAvatar());
                    break;
                default:
                    newUser.setAvatar2(PublicHolder.myContactUseAppButNotFriend.get(1).getAvatar());
                    newUser.setAvatar3(PublicHolder.myContactUseAppButNotFriend.get(2).getAvatar());
                    newUser.setAvatar4(PublicHolder.myContactUseAppButNotFriend.get(3).getAvatar());
                    break;
            }
            PublicHolder.contactList.add(newUser);
        } else {//都没有要显示提示录入图标
            // The placeholder has no id or phone, only the header and description text.
            UserMob user = new UserMob();
            user.setHeader("推荐好友");
            user.setDesc("添加好友");
            PublicHolder.contactList.add(user);
        }


        // The summary entry comes first, then groups, then the sorted friends.
        PublicHolder.contactList.addAll(PublicHolder.groupList);
        PublicHolder.contactList.addAll(PublicHolder.friends);


        // A who value other than 1 or 2 builds the list without any callback.
        if (who==1){//刚进入时会一次性加载
            callback.onNetReqFinish();
        }else if(who==2){//用于刷新
            callback.refreshList();
        }
        Log.v("event", " generateContactList 结束");
    }

    /**
     * Once true it stays true until the next init; the match is a substring search in the stored
     * comma list.
     */
    private void initHaveNewFriends(String phone) {
        // For example, with a stored list of "13800,139," the phone "1380" is found inside the
        // first number and counts as known.
        if (!haveNewFriends && DataTool.getContactPhones().indexOf(phone) < 0) {
            haveNewFriends = true;
        }
    }


    /**
     * Rebuilds the recommendations from myContactInApp. It skips the current user and anyone whose
     * id is already in friends, friendsIWant or friendsWantMe, so it must run after getLists has
     * filled those lists. Each contact that remains gets status 2 and has its phone recorded.
     */
    private void initMyContactUseAppButNotFriend() {
        PublicHolder.myContactUseAppButNotFriend.clear();

        // The label lets the inner id checks skip straight to the next contact.
        contacts:
        for (Map<String, Object> map : PublicHolder.myContactInApp) {
            UserMob user = new UserMob();
            // The map values are cast to String, so the SMSSDK data is expected to hold uid,
            // nickname, avatar and phone as strings.
            String id = (String) map.get("uid");

            user.setId(id);
            // Compared as text, because uid is turned into a string to match the map value.
            if ((Variables.uid + "").equals(user.getId())) {
                continue;
            }

            user.setStatus(2);
            user.setNick((String) map.get("nickname"));
            user.setAvatar((String) map.get("avatar"));
            user.setPhone((String) map.get("phone"));
            user.setHeader("好友推荐");

            LogUtil.debugLog("ContactHandler 获取推荐好友nickname=" + user.getNick());


            //已是好友或已有请求的用户不再推荐
            for (int i = 0; i < PublicHolder.friends.size(); i++) {
                if (id.equals(PublicHolder.friends.get(i).getId())) {
                    continue contacts;
                }
            }

            for (int i = 0; i < PublicHolder.friendsIWant.size(); i++) {
                if (id.equals(PublicHolder.friendsIWant.get(i).getId())) {
                    continue contacts;
                }
            }

            for (int i = 0; i < PublicHolder.friendsWantMe.size(); i++) {
                if (id.equals(PublicHolder.friendsWantMe.get(i).getId())) {
                    continue contacts;
                }
            }

            PublicHolder.myContactUseAppButNotFriend.add(user);

            initHaveNewFriends(user.getPhone());

            phones.append(user.getPhone() + ",");


        }
    }


}
