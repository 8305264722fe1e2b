/*
 * Covers the contact screens under Robolectric: the contact list, new friends, search,
 * send-request and detail screens, each run against a local AppServer started per test with user
 * 1001 signed in. Screens are driven by tapping rows and buttons; started activities are read back
 * from the shadow and answered with receiveResult. Results are checked as row text from
 * Contacts.rows, toasts, PublicHolder flags and the friend relations the server itself returns
 * through post. server.replyNext supplies the body of the next answer to reach failure paths.
 */
package net.bratezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;

import cn.smssdk.SMSSDK;

import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.ChatGroupActivity;
import com.easemob.chatuidemo.domain.UserMob;
import com.easemob.chatuidemo.holder.PublicHolder;

import net.bratezo.Contacts;
import net.bratezo.assist.ContactImageCache;
import net.bratezo.widget.SidebarMob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static net.bratezo.Contacts.post;
import static net.bratezo.Contacts.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Contacts.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the row (or its button) and returns what that started. */
    private static Intent tap(Activity activity, ListView list, int position, boolean button) {
        // The button is clicked on a newly bound row view, not the one on screen, so the adapter's
        // handler for that position runs; an item tap goes through the list's item click listener
        // with a null view.
        if (button) {
            list.getAdapter().getView(position, null, list).findViewById(R.id.btn_fun).performClick();
        } else {
            list.performItemClick(null, position, 0);
        }
        // Null when nothing was started; callers read it at once, so a missing start fails the
        // test.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Drops everything up to the last dot, so ".activity.ContactDetail" becomes
        // "ContactDetail".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static <T extends Activity> T open(Class<T> screen, UserMob user) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("user", user)).setup().get();
    }

    /**
     * The status values used here are 1 for a friend, 2 for someone to send a request to and 3 for
     * a request to accept.
     */
    private static UserMob user(String id, int status, String nick, String desc, String phone) {
        UserMob user = new UserMob();
        user.setId(id);
        user.setStatus(status);
        user.setNick(nick);
        user.setDesc(desc);
        user.setPhone(phone);
        return user;
    }

    private String relations() {
        return post(server, "/friend/getrelatefriends.htm", "uid=1001");
    }

    /** Taps row 0's accept while the server answers reply; the toast and row 0's button after. */
    private String accept(String reply, Activity activity, ListView list) throws Exception {
        // Resetting makes await wait for this tap's toast rather than one left from an earlier
        // step.
        ShadowToast.reset();
        server.replyNext(reply);
        tap(activity, list, 0, true);
        Contacts.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast() + " " + rows(list, R.id.btn_fun).split(" ")[0];
    }

    @Test
    public void contactListShowsSummaryGroupsAndFriendsByHeaderAndOpensEach() throws Exception {
        Contacts.book("Dave", "13700137007");
        // A book entry registered through submitUserInfo counts as a contact who uses the app.
        SMSSDK.submitUserInfo("1007", "Dave", "", "86", "13700137007");
        // a cleared avatar cache serves the rows anew
        ContactImageCache.getInstance().clearCache();
        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The adapter is set only after the lists load, so waiting on it ensures the rows exist.
        Contacts.await(() -> list.getAdapter() != null);
        // Rows read header:name:unread, so only the summary row shows a count (3) and the group
        // and friend rows have none.
        assertEquals("好友推荐:Bob:3 跑团:晨跑团: #:9号跑者: A:爱丽丝:", rows(list, R.id.header, R.id.name, R.id.unread_msg_number));
        // a group row shows the group placeholder
        ImageView group = list.getAdapter().getView(1, null, list).findViewById(R.id.avatar);
        assertEquals(R.drawable.group_default, shadowOf(((BitmapDrawable) group.getDrawable()).getBitmap()).getCreatedFromResId());

        // A friend row opens ContactDetail with its UserMob, a group row opens group chat with its
        // groupId, and the summary row opens ContactNewFriends.
        Intent intent = tap(activity, list, 3, false);
        assertEquals("ContactDetail 1002", target(intent) + " " + ((UserMob) intent.getSerializableExtra("user")).getId());
        intent = tap(activity, list, 1, false);
        assertEquals("ChatGroupActivity 501", target(intent) + " " + intent.getStringExtra("groupId"));
        intent = tap(activity, list, 0, false);
        assertEquals("ContactNewFriends", target(intent));
        // Returning OK from the new-friends screen clears the summary row's unread count.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("Bob:", rows(list, R.id.name, R.id.unread_msg_number).split(" ")[0]);

        SidebarMob sidebar = activity.findViewById(R.id.sidebar);
        // y is the middle of the first of 27 equal slots down the sidebar; touching it selects
        // position 3, the A row.
        float y = sidebar.getHeight() / 27f / 2;
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(getMainLooper()).idle();
        assertEquals(3, list.getSelectedItemPosition());

        // choosing whom to chat with: no summary row, a friend opens the chat by phone
        activity = Robolectric.buildActivity(ContactListActivity.class, new Intent().putExtra("from", 2)).setup().get();
        ListView chosen = activity.findViewById(R.id.list);
        assertEquals("晨跑团 9号跑者 爱丽丝", rows(chosen, R.id.name));
        intent = tap(activity, chosen, 1, false);
        assertEquals("ChatActivity 13800138003", target(intent) + " " + intent.getStringExtra("userId"));
    }

    @Test
    public void contactListToastsWhenTheServerFails() throws Exception {
        // Stopping the server before the screen starts makes every request fail; needRefresh stays
        // true so the next visit loads again.
        server.stop();
        Robolectric.buildActivity(ContactListActivity.class).setup();
        Contacts.await(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PublicHolder.needRefresh);
    }

    @Test
    public void newFriendsListsRequestsRecommendedAndInvitesAndChangesTheSelectedRow() throws Exception {
        // User 1007 sends 1001 a request first so it shows as a pending request to accept.
        post(server, "/friend/reqaddfriend.htm", "uid=1007&someonesID=1001&desc=hi");
        // One book entry is a registered app user, one is not registered and so is listed for
        // invite, and one is already a friend and appears in neither section.
        String[] book = {"Carol", "13700137006", "王五", "136 0000 0000", "爱丽丝", "13800138002"};
        Contacts.book(book);
        SMSSDK.submitUserInfo("1006", "Carol", "", "86", "13700137006");
        Contacts.load();
        // Set again so the new-friends screen's own query also gets these rows.
        Contacts.book(book);
        ContactNewFriends activity = Robolectric.buildActivity(ContactNewFriends.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Each section's header is shown only on its first row: app users with accept, waiting or
        // add buttons, then book contacts to invite.
        assertEquals("已加入要跑的好友:Bob:接受 :Dave:接受 :李娜:等待验证 :Carol:添加 邀请好友加入要跑:王五:邀请",
                rows(list, R.id.header, R.id.name, R.id.btn_fun));

        // Accepting row 0 adds the relation to 1004 on the server, and the row's button turns to
        // added.
        tap(activity, list, 0, true);
        Contacts.await(() -> rows(list, R.id.btn_fun).startsWith("已添加"));
        assertEquals("对方添加您为好友的请求已被接受", ShadowToast.getTextOfLatestToast());
        assertTrue(relations().contains("\"toID\":1004"));

        // Row 1 opens the detail screen; a result of 1082 marks it ignored and 1081 added, applied
        // in turn to the same row.
        for (int result : new int[]{1082, 1081}) {
            shadowOf(activity).receiveResult(tap(activity, list, 1, false), result, null);
            assertEquals(result == 1082 ? "已忽略" : "已添加", rows(list, R.id.btn_fun).split(" ")[1]);
        }
        // Row 3's add button opens the send-request screen, and an OK result turns its button to
        // waiting.
        Intent request = tap(activity, list, 3, true);
        assertEquals("ContactSendRequest", target(request));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("已添加 已添加 等待验证 等待验证 邀请", rows(list, R.id.btn_fun));
        // The invite opens an SMS intent whose number has the book's spaces removed.
        assertEquals("smsto:13600000000", tap(activity, list, 4, true).getDataString());
    }

    @Test
    public void acceptFailsAndChangesNothingOnAReplyWithoutAStateCode() throws Exception {
        Contacts.load();
        // Neither reply has a state code, one an HTML error page and one an empty JSON object, and
        // each must leave every screen as it was.
        for (String reply : new String[]{"<html>502 Bad Gateway</html>", "{}"}) {
            // An empty address book leaves the list with no book rows, so row 0 is the pending
            // request.
            Contacts.book();
            ContactNewFriends friends = Robolectric.buildActivity(ContactNewFriends.class).setup().get();
            assertEquals("请求失败，请稍后重试 接受", accept(reply, friends, friends.findViewById(R.id.list)));

            ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
            ((EditText) search.findViewById(R.id.et_search)).setText("13900139004");
            search.findViewById(R.id.btn_search).performClick();
            ListView found = search.findViewById(R.id.list);
            Contacts.await(() -> found.getCount() == 1);
            assertEquals("请求失败，请稍后重试 接受", accept(reply, search, found));

            // On the detail screen the failed accept only dismisses the progress dialog; the
            // screen stays open.
            ContactDetail detail = open(ContactDetail.class, user("1004", 3, "Bob", "hi", null));
            server.replyNext(reply);
            detail.findViewById(R.id.btn_1).performClick();
            Contacts.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(detail.isFinishing());
        }
    }

    @Test
    public void searchNeedsThreeDigitsListsMatchesOrToastsNone() throws Exception {
        ContactSearchActivity activity = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Each case is the query, the expected rows as name:phone:button and the expected toast or
        // null: fewer than three digits toasts without a progress dialog, a longer prefix matches
        // several users, and no match leaves the list empty with its own toast.
        String[][] searches = {{"13", "", "请至少输入三位数字"}, {"1390013900", "Bob:13900139004:接受 李娜:13900139005:等待验证", null},
                {"137", "Carol:13700137006:添加 Dave:13700137007:添加", null}, {"000", "", "没有搜索到结果"}};
        for (String[] search : searches) {
            ShadowToast.reset();
            ((EditText) activity.findViewById(R.id.et_search)).setText(search[0]);
            activity.findViewById(R.id.btn_search).performClick();
            // A search with a dialog waits until it is dismissed; the too-short case shows none,
            // so a null latest dialog ends the wait at once.
            Contacts.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(search[1], rows(list, R.id.name, R.id.phone, R.id.btn_fun));
            assertEquals(search[2], ShadowToast.getTextOfLatestToast());
            if (search[0].equals("13")) {
                assertNull(ShadowDialog.getLatestDialog());
            } else if (search[0].equals("1390013900")) {
                // The second match carries sex 2 into the detail intent.
                assertEquals(2, ((UserMob) tap(activity, list, 1, false).getSerializableExtra("user")).getSex());
            } else if (search[0].equals("137")) {
                Intent request = tap(activity, list, 0, true);
                assertEquals("1006", ((UserMob) request.getSerializableExtra("user")).getId());
                // After a sent request the first "137" match turns to waiting while the other
                // still offers add.
                shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
                assertEquals("等待验证 添加", rows(list, R.id.btn_fun));
            }
        }
    }

    @Test
    public void sendRequestSendsOnceThenToastsAlreadySent() throws Exception {
        // The same request is sent twice: the first is accepted and returns RESULT_OK, the second
        // is refused and returns RESULT_CANCELED.
        String[] toasts = {"验证消息已发送，请等待对放验证", "已发送过添加请求"};
        for (String toast : toasts) {
            ShadowToast.reset();
            ContactSendRequest activity = open(ContactSendRequest.class, user("1007", 2, "Dave", null, null));
            ((EditText) activity.findViewById(R.id.et_desc)).setText("一起跑步 10km+ & 配速=6分");
            activity.findViewById(R.id.btn_send).performClick();
            Contacts.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            // == compares identity, which holds here because toast walks the same array's
            // elements.
            assertEquals(toast == toasts[0] ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
        assertTrue(post(server, "/friend/searchfriend.htm", "uid=1001&phone=13700137007").contains("一起跑步 10km+ & 配速=6分"));
    }

    @Test
    public void detailDeletesAFriendAfterTheAlertsOk() throws Exception {
        // The conversation is seeded for 1002's phone so deleting the friend must clear it.
        List<String> conversation = Contacts.conversation("13800138002");
        PublicHolder.needRefresh = false;
        ContactDetail activity = open(ContactDetail.class, user("1002", 1, "爱丽丝", null, "13800138002"));
        activity.findViewById(R.id.tv_fun).performClick();
        Intent alert = shadowOf(activity).getNextStartedActivity();
        // Here the AlertDialog screen itself is built from the started intent, its OK pressed and
        // its own result code passed back, instead of a fixed RESULT_OK.
        AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, alert).setup().get();
        assertEquals("是否删除好友", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        // The delete alert offers cancel as well as OK.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(activity).receiveResult(alert, shadowOf(dialog).getResultCode(), null);
        Contacts.await(activity::isFinishing);
        assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
        assertTrue(conversation.isEmpty());
        assertTrue(PublicHolder.needRefresh);
        assertFalse(relations().contains("\"toID\":1002"));
    }

    @Test
    public void detailAcceptsOrIgnoresARequestToMe() throws Exception {
        // 1007 asks with an empty description, so the detail screen shows generated text built
        // from the nick.
        post(server, "/friend/reqaddfriend.htm", "uid=1007&someonesID=1001&desc=");
        // Each case is id, nick, description, button and expected result code: btn_1 accepts with
        // 1081, btn_2 ignores with 1082.
        Object[][] cases = {{"1004", "Bob", "我是Bob，一起跑步吧", R.id.btn_1, 1081}, {"1007", "Dave", "", R.id.btn_2, 1082}};
        for (Object[] c : cases) {
            ContactDetail activity = open(ContactDetail.class, user((String) c[0], 3, (String) c[1], (String) c[2], null));
            assertEquals("".equals(c[2]) ? "Dave请求添加您为好友" : c[2],
                    ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
            activity.findViewById((Integer) c[3]).performClick();
            Contacts.await(activity::isFinishing);
            assertEquals(c[4], shadowOf(activity).getResultCode());
        }
        assertTrue(relations().contains("\"toID\":1004"));
        // Ignoring leaves no relation with 1007 on the server.
        assertFalse(relations().contains("\"id\":1007"));
    }
}
