/*
 * Shows the settings tab, where each row opens another screen, and records this screen as the one
 * in front. onCreate sets up the window and wires the rows to onClick. onResume checks this tab's
 * radio button and stores the class name in shared Variables. onClick reads the shared login flag
 * Variables.islogin to pick a destination. The back key returns to MainActivity and closes this
 * screen.
 */
package net.bratezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.bratezo.assist.LogUtil;
import net.bratezo.assist.Variables;
import net.bratezo.assist.BrateZoUtil;

public class MainSettingActivity extends BaseActivity implements View.OnClickListener {
    private RadioButton mRadioBtnSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call stays ahead of the
        // layout inflation below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.tab_activity);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_setting);
        initLoad();
        // The radio button is looked up after setContentView, so it is non-null by the time
        // onResume checks it.
        mRadioBtnSetting = (RadioButton) findViewById(R.id.rb_tab_setting);
        LogUtil.debugLog("-------------setting init-------------");
    }

    private void initLoad() {
        // Every listed row sends its clicks to this activity's onClick, which picks the action by
        // view id.
        findViewById(R.id.layout_person_info).setOnClickListener(this);
        findViewById(R.id.layout_system_info).setOnClickListener(this);
        findViewById(R.id.layout_app_update).setOnClickListener(this);
        findViewById(R.id.layout_feedback).setOnClickListener(this);
        findViewById(R.id.layout_agreement).setOnClickListener(this);
        findViewById(R.id.layout_about).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-checking the settings tab on each resume keeps the tab bar in step when this screen
        // comes back to the front.
        mRadioBtnSetting.setChecked(true);
        // The simple class name, here MainSettingActivity, is written both to the inherited field
        // and to Variables, so code reading either one sees the same front screen.
        activityOnFront = getClass().getSimpleName();
        Variables.activityOnFront = getClass().getSimpleName();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_person_info:
                // Only the value 1 counts as logged in; any other value takes the login branch.
                int isLogin = Variables.islogin;
                if (1 == isLogin) {
                    Intent intent1 = new Intent(MainSettingActivity.this,
                            UserInfoActivity.class);
                    // This flag is set just before UserInfoActivity starts, so that screen can
                    // read it when it is created.
                    Variables.toUserInfo = 1;
                    startActivity(intent1);
                } else {
                    Toast.makeText(
                            MainSettingActivity.this,
                            "请先登录。如果您还没有在要跑注册过账号，请先注册。",
                            Toast.LENGTH_LONG).show();
                    Intent intentFromUserInfo = new Intent(
                            MainSettingActivity.this, LoginActivity.class);
                    startActivity(intentFromUserInfo);
                }
                break;
            case R.id.layout_system_info:
                Intent intent;

                // Both branches assign intent, so the single startActivity call after the if
                // serves either path.
                if (Variables.islogin == 1) {
                    intent = new Intent(MainSettingActivity.this,
                            WebViewActivity.class);
                    // The extra passes a relative page name, not a full URL, to WebViewActivity.
                    intent.putExtra("net.bratezo.activity.PageUrl",
                            "message_index.html");
                } else {
                    Toast.makeText(MainSettingActivity.this,
                            "您必须注册并登录，才会收到系统消息，所以现在没有系统消息哦",
                            Toast.LENGTH_LONG).show();
                    intent = new Intent(MainSettingActivity.this,
                            RegisterActivity.class);
                }
                startActivity(intent);

                break;
            case R.id.layout_feedback:
                Intent intent2 = new Intent(MainSettingActivity.this,
                        FeedbackActivity.class);
                startActivity(intent2);
                break;
            case R.id.layout_agreement:
                Intent intent3 = new Intent(MainSettingActivity.this,
                        ServiceActivity.class);
                startActivity(intent3);
                break;
            case R.id.layout_about:
                Intent intent4 = new Intent(MainSettingActivity.this,
                        AboutActivity.class);
                startActivity(intent4);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, MainActivity is started before this activity is finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(MainSettingActivity.this,
                    MainActivity.class);
            startActivity(intent);
            finish();
        }

        // False is returned for every key, including back, after the navigation above.
        return false;
    }

    public void onClickTab(View view) {
        // Switching tabs is left to BrateZoUtil.navigateTab.
        BrateZoUtil.navigateTab(MainSettingActivity.this, view);
    }

}
