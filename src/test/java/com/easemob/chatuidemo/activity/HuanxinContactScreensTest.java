/*
 * Drives the contact detail and rename screens under Robolectric against a local AppServer that
 * each test starts anew with user 1001 signed in. The tests check both what the screens show and
 * the friend relations the server then reports. The answer helper taps a button, expects an
 * AlertDialog screen to be started and feeds a result straight back, so confirm and cancel paths
 * run without showing the dialog. Static state in PublicHolder (needRefresh, friends, contactList,
 * phoneAndRename) is set or read directly to see what the screens changed.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import appserver.AppServer;

import com.easemob.chatuidemo.R;
import com.easemob.chatuidemo.domain.UserMob;
import com.easemob.chatuidemo.holder.PublicHolder;

import net.bratezo.Contacts;
import net.bratezo.activity.ContactListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static net.bratezo.Contacts.post;
import static net.bratezo.Contacts.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HuanxinContactScreensTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Contacts.start also sets needRefresh and clears myContactUseAppButNotFriend, so every
        // test begins with lists that load again rather than lists left by an earlier test.
        server = Contacts.start();
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp gets a new server started from the seed.
        server.stop();
    }

    /**
     * The started intent must name AlertDialog, and receiveResult hands the given result code to
     * the activity as if the user had pressed OK or cancel in that dialog.
     */
    private static void answer(Activity activity, int button, int result) {
        activity.findViewById(button).performClick();
        Intent alert = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertDialog.class.getName(), alert.getComponent().getClassName());
        shadowOf(activity).receiveResult(alert, result, null);
    }

    /**
     * Renders each user as header followed by id, space-separated; a user with header A and id
     * 1002 gives "A1002", so one assertion checks both the grouping letter and the sort order.
     */
    private static String order(List<UserMob> users) {
        StringBuilder s = new StringBuilder();
        for (UserMob user : users) {
            s.append(user.getHeader()).append(user.getId()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void detailClearsHistoryAndDeletesTheFriendOnlyWhenConfirmed() throws Exception {
        // The returned list is the one held in the chat manager's map, so its size shows whether
        // clearing history reached it.
        List<String> conversation = Contacts.conversation("13800138003");
        UserMob user = new UserMob();
        user.setId("1003");
        user.setPhone("13800138003");
        ContactDetailHuanxinActivity activity = Robolectric.buildActivity(ContactDetailHuanxinActivity.class,
                new Intent().putExtra("user", user)).setup().get();
        ImageView avatar = activity.findViewById(R.id.iv_avatar);
        // A user with no avatar set gets the default avatar resource.
        assertEquals(R.drawable.avatar_default, shadowOf(((BitmapDrawable) avatar.getDrawable()).getBitmap()).getCreatedFromResId());
        // Cancelling must leave the one seeded message; only OK clears it.
        answer(activity, R.id.btn_clear, Activity.RESULT_CANCELED);
        assertEquals(1, conversation.size());
        answer(activity, R.id.btn_clear, Activity.RESULT_OK);
        assertTrue(conversation.isEmpty());

        // A message is added again so the later emptiness check proves that deleting the friend
        // also clears the conversation, and needRefresh is reset so its return to true proves the
        // screen asked for a list reload.
        conversation.add("再见");
        PublicHolder.needRefresh = false;
        answer(activity, R.id.tv_fun, Activity.RESULT_OK);
        // Deletion finishes asynchronously; await runs the main looper until the screen finishes.
        Contacts.await(activity::isFinishing);
        assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(conversation.isEmpty());
        assertTrue(PublicHolder.needRefresh);
        assertFalse(post(server, "/friend/getrelatefriends.htm", "uid=1001").contains("\"toID\":1003"));
    }

    @Test
    public void renameLimitsTheNameThenStoresItAndMovesTheFriend() throws Exception {
        // The lists are loaded first so the rename can be seen moving the friend between header
        // groups: 1003 starts under # and 1002 under A.
        Contacts.load();
        assertEquals("#1003 A1002", order(PublicHolder.friends));
        ChangeFriendNameActivity activity = Robolectric.buildActivity(ChangeFriendNameActivity.class, new Intent()
                .putExtra("someonesID", "1003").putExtra("rename", "9号跑者")
                .putExtra("phone", "13800138003").putExtra("hxid", "13800138003")).setup().get();
        EditText name = activity.findViewById(R.id.et_desc);
        assertEquals("9号跑者", name.getText().toString());
        // Seven characters exceed the six-character limit, so confirm only toasts the limit
        // instead of saving.
        name.setText("一二三四五六七");
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("备注名最多6个汉字", ShadowToast.getTextOfLatestToast());

        name.setText("小九");
        // A valid name is saved; the screen finishes with result code 101 and returns the new name
        // in its "rename" extra.
        activity.findViewById(R.id.btn_confirm).performClick();
        Contacts.await(activity::isFinishing);
        assertEquals(101, shadowOf(activity).getResultCode());
        assertEquals("小九", shadowOf(activity).getResultIntent().getStringExtra("rename"));
        // The renamed friend now sorts under X after A1002, and contactList keeps its summary and
        // group rows ahead of the friends.
        assertEquals("A1002 X1003", order(PublicHolder.friends));
        assertEquals("好友推荐1004 跑团null A1002 X1003", order(PublicHolder.contactList));
        assertEquals("小九", PublicHolder.phoneAndRename.get("13800138003"));
        assertTrue(post(server, "/friend/getrelatefriends.htm", "uid=1001").contains("小九"));
        // the list, refreshed locally, shows the new name under its letter
        PublicHolder.needRefresh = false;
        // Index 3 after the split is the fourth row, following the summary, group and A1002 rows
        // in the order asserted above.
        ListView list = Robolectric.buildActivity(ContactListActivity.class).setup().get().findViewById(R.id.list);
        assertEquals("X:小九", rows(list, R.id.header, R.id.name).split(" ")[3]);
    }
}
