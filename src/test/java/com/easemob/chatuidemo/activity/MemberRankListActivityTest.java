/*
 * Checks that the group rank-list and latest-records screens take their title and page path from
 * the "type" extra and load the page in a WebView with uid, PID, group id and version as query
 * parameters. Each case also posts to the loaded URL to confirm the server renders that group's
 * page for the signed-in user.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import appserver.AppServer;

import com.easemob.chatuidemo.R;
import com.easemob.chatuidemo.holder.PublicHolder;

import net.bratezo.TestServer;
import net.bratezo.assist.NetworkHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberRankListActivityTest {

    @Test
    public void rankAndRecordPagesLoadTheGroupsPage() throws Exception {
        AppServer server = TestServer.start();
        try {
            TestServer.signIn(1001);
            // pid_hx is static, so the finally block sets it back to empty for later tests.
            PublicHolder.pid_hx = "p9";
            String[][] cases = {{"ranklist", "团员运动排行榜", "/group/ranklist.htm", "排行榜"},
                    {"latestRecords", "团员运动记录", "/group/record.htm", "最新记录"}};
            // Each case is the type extra, the expected title, the expected path and a heading the
            // served page must contain.
            for (String[] c : cases) {
                Intent intent = new Intent().putExtra("type", c[0]).putExtra("groupid", "501");
                MemberRankListActivity a = Robolectric.buildActivity(MemberRankListActivity.class, intent).setup().get();
                assertEquals(c[1], ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
                String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
                // The parameter order is fixed, so with uid 1001 and PID p9 the ranklist URL ends
                // in "/group/ranklist.htm?uid=1001&X-PID=p9&groupid=501&version=1.0".
                assertEquals(server.getBaseUrl() + c[2] + "?uid=1001&X-PID=p9&groupid=501&version=1.0", url);
                String page = NetworkHandler.httpPost(url, "");
                assertTrue(page, page.contains("晨跑团 " + c[3]) && page.contains("跑者小明（我）"));
            }
        } finally {
            PublicHolder.pid_hx = "";
            server.stop();
        }
    }
}
