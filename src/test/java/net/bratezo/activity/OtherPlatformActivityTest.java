package net.bratezo.activity;

import android.view.View;
import android.widget.TextView;

import appserver.AppServer;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import net.bratezo.TestServer;
import net.bratezo.assist.Variables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherPlatformActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.signIn(1001);
        ShareSDK.putAccount(Wechat.NAME, new PlatformDb("wx-77", "微信跑友", "f", "http://img.example/wx.png"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(OtherPlatformActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the row and waits (authorization reports on its own thread) until it is bound or toasts. */
    private static void tapAndWait(OtherPlatformActivity a, int row) throws InterruptedException {
        ShadowToast.reset();
        a.findViewById(row).performClick();
        for (int i = 0; i < 100 && a.findViewById(row).isClickable() && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void bindingWechatPostsAndShowsTheAccount() throws Exception {
        OtherPlatformActivity a = Robolectric.setupActivity(OtherPlatformActivity.class);
        assertEquals("小明的QQ", text(a, R.id.tv_bind_qq));
        assertFalse(a.findViewById(R.id.ll_qq).hasOnClickListeners());
        tapAndWait(a, R.id.ll_wechat);
        assertEquals("微信跑友", text(a, R.id.tv_bind_wechat));
        assertEquals(View.GONE, a.findViewById(R.id.arrow_wechat).getVisibility());
        assertFalse(a.findViewById(R.id.ll_wechat).isClickable());
        assertEquals("wx-77", Variables.userinfo.getString("wechataid"));
        assertEquals("微信跑友", Variables.userinfo.getString("wechatnickname"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void failuresToastTheirReason() throws Exception {
        TestServer.signIn(1007);
        Variables.uid = 9999;
        OtherPlatformActivity a = Robolectric.setupActivity(OtherPlatformActivity.class);
        tapAndWait(a, R.id.ll_wechat);
        assertEquals("unknown user 9999", ShadowToast.getTextOfLatestToast());
        assertEquals("未绑定", text(a, R.id.tv_bind_wechat));
        tapAndWait(a, R.id.ll_qq); // no QQ account signs in
        assertEquals("绑定账号失败", ShadowToast.getTextOfLatestToast());
    }
}
