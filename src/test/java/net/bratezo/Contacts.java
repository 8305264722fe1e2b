/*
 * Collects the setup and polling helpers the contact tests share: starting the server with user
 * 1001 signed in, seeding a chat conversation and the device address book, loading the contact
 * lists, posting to the server and reading list rows as text. Most helpers change static app state
 * (PublicHolder, the chat manager's conversation map, the content resolver's cursor), so tests
 * call start first and rely on await to let background work finish on the main looper before
 * asserting.
 */
package net.bratezo;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.holder.PublicHolder;
import com.easemob.chatuidemo.listener.ContactReqListCallback;

import net.bratezo.activity.BrateZo01App;
import net.bratezo.assist.NetworkHandler;
import net.bratezo.contact.ContactListHandler;

import org.robolectric.fakes.RoboCursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts tests' setting: server stand-in, user 1001 signed in, the address book. */
public final class Contacts {

    private Contacts() {
    }

    /** Starts the server and signs 1001 in; the lists load anew. */
    public static AppServer start() throws Exception {
        AppServer server = TestServer.start();
        TestServer.signIn(1001);
        // needRefresh true makes list screens fetch again instead of reusing lists from an earlier
        // test, and the app-users-not-friends list from an earlier test is dropped.
        PublicHolder.needRefresh = true;
        PublicHolder.myContactUseAppButNotFriend = null;
        return server;
    }

    /** A conversation with username holding one message, kept by the IM stand-in. */
    @SuppressWarnings("unchecked")
    public static List<String> conversation(String username) throws Exception {
        // The map is private, so it is reached by reflection; the list returned is the one stored,
        // so a test sees later removals and can add messages itself.
        Field field = EMChatManager.class.getDeclaredField("conversations");
        field.setAccessible(true);
        List<String> messages = new ArrayList<String>(Collections.singletonList("你好"));
        ((Map<String, List<String>>) field.get(EMChatManager.getInstance())).put(username, messages);
        return messages;
    }

    /** The address book for the next phones query: name, number, name, number ... */
    public static void book(String... entries) {
        RoboCursor cursor = new RoboCursor();
        // Columns are the ones a phones query reads: name and number from entries, photo id 0 and
        // contact id equal to the row index.
        cursor.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID));
        // Integer division drops an odd trailing entry, and book() with no entries sets an empty
        // cursor.
        Object[][] rows = new Object[entries.length / 2][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[]{entries[2 * i], entries[2 * i + 1], 0L, (long) i};
        }
        cursor.setResults(rows);
        // The cursor is set for the phone content URI and replaces any earlier one, so tests set
        // it again before a screen that queries once more.
        shadowOf(BrateZo01App.instance.getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
    }

    /** Loads the contact lists into PublicHolder as the contact list screen does. */
    public static void load() throws InterruptedException {
        // A one-element array lets the anonymous callback set the flag; refreshList does nothing
        // because only the end of the network requests matters here.
        boolean[] done = {false};
        ContactListHandler.getInstance().init(BrateZo01App.instance, 1, new ContactReqListCallback() {
            @Override
            public void refreshList() {
            }

            @Override
            public void onNetReqFinish() {
                done[0] = true;
            }
        });
        await(() -> done[0]);
    }

    /** The server's answer to a post of params to path. */
    public static String post(AppServer server, String path, String params) {
        return NetworkHandler.httpPost(server.getBaseUrl() + path, params);
    }

    /** Runs the main looper until done holds, for up to five seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of idle plus a 50 ms sleep, then one more idle so callbacks posted
        // during the last sleep run before the assertion fails or passes.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The texts of the views with these ids in each freshly bound row, "" for one not shown. */
    public static String rows(ListView list, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter bind a new row each time, so the texts reflect
            // its current data rather than a recycled view.
            View row = list.getAdapter().getView(i, null, list);
            for (int id : ids) {
                TextView view = (TextView) row.findViewById(id);
                // Texts within a row join with ":" and rows with " ", so ids (header, name) over
                // two rows give "A:x #:y"; a hidden view adds an empty text, leaving "A:" for a
                // row whose name is hidden.
                s.append(view.getVisibility() == View.VISIBLE ? view.getText() : "").append(id == ids[ids.length - 1] ? " " : ":");
            }
        }
        // trim removes the space left after the last row.
        return s.toString().trim();
    }
}
