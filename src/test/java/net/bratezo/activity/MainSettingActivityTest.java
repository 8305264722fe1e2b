package net.bratezo.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;

import net.bratezo.assist.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {

    private static Intent tap(MainSettingActivity activity, int id, Class<?> opened) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(opened.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void rowsTabsAndBackOpenTheirScreens() {
        Variables.islogin = 0;
        MainSettingActivity activity = Robolectric.setupActivity(MainSettingActivity.class);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_tab_setting)).isChecked());
        tap(activity, R.id.layout_person_info, LoginActivity.class);
        assertEquals("请先登录。如果您还没有在要跑注册过账号，请先注册。", ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.layout_system_info, RegisterActivity.class);
        assertEquals("您必须注册并登录，才会收到系统消息，所以现在没有系统消息哦", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Variables.islogin = 1;
        tap(activity, R.id.layout_person_info, UserInfoActivity.class);
        assertEquals(1, Variables.toUserInfo);
        assertEquals("message_index.html", tap(activity, R.id.layout_system_info, WebViewActivity.class)
                .getStringExtra("net.bratezo.activity.PageUrl"));
        assertEquals(0, ShadowToast.shownToastCount());
        tap(activity, R.id.layout_feedback, FeedbackActivity.class);
        tap(activity, R.id.layout_agreement, ServiceActivity.class);
        tap(activity, R.id.layout_about, AboutActivity.class);
        tap(activity, R.id.rb_tab_main, MainActivity.class);
        activity.findViewById(R.id.rb_tab_setting).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertNull(shadow.getNextStartedActivity());
        activity.findViewById(R.id.layout_app_update).performClick();
        assertNull(shadow.getNextStartedActivity());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Variables.islogin = 0;
    }
}
