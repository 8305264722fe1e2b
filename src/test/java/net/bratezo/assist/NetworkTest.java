/*
 * Tests the response check shared by three async-task bases, and NetworkHandler.httpPost against a
 * local TestServer. checkResponse rejects an empty reply and each network failure marker; only
 * when its flag is true does it toast, and the location base uses its own text for empty and
 * NET_ERR. httpPost has two forms: without a context a refused connection gives null, and with one
 * it gives NET_ERR, or NET_NOT_AVAILABEL when there is no active network.
 */
package net.bratezo.assist;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;

import appserver.AppServer;

import com.alibaba.fastjson.JSON;
import com.easemob.chatuidemo.utils.AsyncTaskUtil;

import net.bratezo.TestServer;
import net.bratezo.activity.BrateZo01App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Smallest subclass that lets checkResponse be called; its background work never runs here.
     */
    private static class Task extends net.bratezo.assist.AsyncTaskUtil {
        @Override
        protected String doInBackground(String... params) {
            return null;
        }
    }

    /**
     * Extends the imported easemob AsyncTaskUtil, while Task names this package's class in full.
     */
    private static class HxTask extends AsyncTaskUtil {
        @Override
        protected String doInBackground(String... params) {
            return null;
        }
    }

    private static class LocationTask extends LocationAsyncTaskUtil {
        @Override
        protected String doInBackground(Location... params) {
            return null;
        }
    }

    @Test
    public void checkResponseRejectsEmptyAndMarkersWithTheirToasts() {
        Task task = new Task();
        HxTask hx = new HxTask();
        LocationTask location = new LocationTask();
        // Each row: the reply, the toast from the two general bases, then the toast from the
        // location base.
        String[][] cases = {
                {"", "请求失败，请稍后重试", "服务器内部错误"},
                {"NET_NOT_AVAILABEL", "您当前网络不可用，请检查后重试", "您当前网络不可用，请检查后重试"},
                {"NET_TIMEOUT", "您当前网络似乎不是很好，请检查网络后重试~", "您当前网络似乎不是很好，请检查网络后重试~"},
                {"NET_ERR", "请求失败，请稍后重试", "服务器内部错误"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            assertFalse(task.checkResponse(c[0], true));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(hx.checkResponse(c[0], true));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(location.checkResponse(c[0], true));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // With the flag false the same replies are still rejected, but nothing is toasted.
            ShadowToast.reset();
            assertFalse(task.checkResponse(c[0], false));
            assertFalse(hx.checkResponse(c[0], false));
            assertFalse(location.checkResponse(c[0], false));
            assertEquals(0, ShadowToast.shownToastCount());
        }
        // A null reply is rejected without a crash.
        assertFalse(hx.checkResponse(null, false));
        // Any other text, here an empty JSON object, passes without a toast.
        assertTrue(task.checkResponse("{}", true));
        assertTrue(hx.checkResponse("{}", true));
        assertTrue(location.checkResponse("{}", true));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void httpPostReturnsTheBodyOrTheFailure() throws Exception {
        AppServer server = TestServer.start();
        try {
            String body = NetworkHandler.httpPost(server.getBaseUrl() + "/friend/searchfriend.htm", "uid=1001&phone=13800138002");
            assertEquals("Alice", JSON.parseObject(body).getJSONArray("frdlist").getJSONObject(0).getString("nickname"));
            body = NetworkHandler.httpPost(server.getBaseUrl() + "/friend/getrelatefriends.htm", "uid=1001", BrateZo01App.instance);
            assertEquals(0, JSON.parseObject(body).getJSONObject("state").getIntValue("code"));
        } finally {
            server.stop();
        }
        int closedPort;
        // Binding port 0 gets a free port; after the socket closes, connecting to that port is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + closedPort + "/friend/getrelatefriends.htm";
        assertNull(NetworkHandler.httpPost(refused, "uid=1001"));
        assertEquals("NET_ERR", NetworkHandler.httpPost(refused, "uid=1001", BrateZo01App.instance));
        ConnectivityManager cm = (ConnectivityManager) BrateZo01App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NET_NOT_AVAILABEL", NetworkHandler.httpPost(refused, "uid=1001", BrateZo01App.instance));
    }
}
