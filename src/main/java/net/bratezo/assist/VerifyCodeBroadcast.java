package net.bratezo.assist;

import android.app.Activity;

/**
 * 验证码广播
 */
public class VerifyCodeBroadcast extends Activity {

}
