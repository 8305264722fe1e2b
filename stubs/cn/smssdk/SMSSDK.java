package cn.smssdk;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import net.bratezo.activity.BrateZo01App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Mob's SMSSDK and its server (cn.smssdk.SMSSDK), which can't be had here. It keeps
 * the users submitted through submitUserInfo in memory, as Mob's server does, and getFriendsInApp
 * answers with those whose phone is in the device's address book (ContactsContract phones, read
 * through the application's ContentResolver). Like the SDK it answers on a worker thread, through
 * afterEvent of every registered EventHandler.
 */
public class SMSSDK {
    public static final int EVENT_SUBMIT_USER_INFO = 5;
    public static final int EVENT_GET_FRIENDS_IN_APP = 6;
    public static final int RESULT_COMPLETE = -1;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    /** Submitted users by uid, each a map of uid, nickname, avatar, country and phone. */
    private static final Map<String, HashMap<String, Object>> users = new HashMap<String, HashMap<String, Object>>();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "smssdk");
        t.setDaemon(true);
        return t;
    });

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void submitUserInfo(String uid, String nickname, String avatar, String country, String phone) {
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("uid", uid);
        user.put("nickname", nickname);
        user.put("avatar", avatar);
        user.put("country", country);
        user.put("phone", phone);
        worker.execute(() -> {
            synchronized (users) {
                users.put(uid, user);
            }
            answer(EVENT_SUBMIT_USER_INFO, null);
        });
    }

    /** Answers an ArrayList of maps (uid, nickname, avatar, phone) of the users in the address book. */
    public static void getFriendsInApp() {
        worker.execute(() -> {
            Set<String> book = new HashSet<String>();
            Cursor cursor = BrateZo01App.instance.getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.NUMBER}, null, null, null);
            if (cursor != null) {
                int number = cursor.getColumnIndex(Phone.NUMBER);
                while (cursor.moveToNext()) {
                    if (cursor.getString(number) != null) {
                        book.add(cursor.getString(number).replaceAll("[ -]", ""));
                    }
                }
                cursor.close();
            }
            ArrayList<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
            synchronized (users) {
                for (HashMap<String, Object> user : users.values()) {
                    if (book.contains(user.get("phone"))) {
                        Map<String, Object> friend = new HashMap<String, Object>();
                        for (String key : new String[]{"uid", "nickname", "avatar", "phone"}) {
                            friend.put(key, user.get(key));
                        }
                        friends.add(friend);
                    }
                }
            }
            answer(EVENT_GET_FRIENDS_IN_APP, friends);
        });
    }

    private static void answer(int event, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, RESULT_COMPLETE, data);
        }
    }
}
