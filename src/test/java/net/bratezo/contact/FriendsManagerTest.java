package net.bratezo.contact;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import net.bratezo.Contacts;
import net.bratezo.activity.BrateZo01App;
import net.bratezo.assist.Constants;
import net.bratezo.assist.DataTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import appserver.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsManagerTest {

    @Test
    public void submitsTheProfileOnceUntilTheFlagIsSet() throws Exception {
        AppServer server = Contacts.start();
        List<String> events = new CopyOnWriteArrayList<String>();
        Object[] inApp = {null};
        EventHandler listener = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                events.add(event + "," + result);
                inApp[0] = event == 6 ? data : null;
            }
        };
        SMSSDK.registerEventHandler(listener);
        try {
            new FriendsManager().needUpload(BrateZo01App.instance);
            Contacts.await(() -> DataTool.getUserinfoUploaded() == 1);
            new FriendsManager().needUpload(BrateZo01App.instance);
            Thread.sleep(200);
            shadowOf(getMainLooper()).idle();
            assertEquals("[5,-1]", events.toString());

            Contacts.book("小明", "13800138001");
            SMSSDK.getFriendsInApp();
            Contacts.await(() -> inApp[0] != null);
            Map<?, ?> me = (Map<?, ?>) ((List<?>) inApp[0]).get(0);
            assertEquals("1001 跑者小明 13800138001 " + Constants.endpoints_img + "/img/u1001.png",
                    me.get("uid") + " " + me.get("nickname") + " " + me.get("phone") + " " + me.get("avatar"));
        } finally {
            SMSSDK.unregisterEventHandler(listener);
            server.stop();
        }
    }
}
