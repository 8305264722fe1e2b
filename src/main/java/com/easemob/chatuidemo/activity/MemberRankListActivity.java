/*
 * Shows either a group's exercise ranking or its recent exercise records as a JavaScript-enabled
 * web page. The URL is built from the intent's "type" and "groupid" extras plus the session
 * endpoint, uid and pid in PublicHolder. A loading dialog is shown when loading starts and
 * dismissed once a page finishes loading.
 */
package com.easemob.chatuidemo.activity;

import net.bratezo.activity.BaseActivity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.easemob.chatuidemo.R;
import com.easemob.chatuidemo.dialog.LoadingDialogHX;
import com.easemob.chatuidemo.holder.PublicHolder;

public class MemberRankListActivity extends BaseActivity {

    private WebView webview;
    private TextView tv_title;
    private LoadingDialogHX loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ranklist);
        webview = (WebView)findViewById(R.id.webview);
        tv_title = (TextView)findViewById(R.id.tv_title);
        loadDialog = new LoadingDialogHX(this);
        // If type matches neither known value, the URL stays empty and the title is left
        // unchanged.
        String urlString = "";

        String uid = ""+PublicHolder.uid_hx;
        String type = getIntent().getStringExtra("type");
        String groupid = getIntent().getStringExtra("groupid");
        // type must be present in the intent, because equals is called on it directly.
        if (type.equals("ranklist")) {
            tv_title.setText("团员运动排行榜");
            // For endpoint E, uid 42, pid P and groupid g1 this gives
            // "E/group/ranklist.htm?uid=42&X-PID=P&groupid=g1&version=1.0".
            urlString  = String.format("%s/group/ranklist.htm?uid=%s&X-PID=%s&groupid=%s&version=1.0",PublicHolder.endpoint_hx,uid,PublicHolder.pid_hx,groupid);
        }
        else if (type.equals("latestRecords")) {
            tv_title.setText("团员运动记录");
            urlString = String.format("%s/group/record.htm?uid=%s&X-PID=%s&groupid=%s&version=1.0",PublicHolder.endpoint_hx,uid,PublicHolder.pid_hx,groupid);

        }
        Log.v("zc", "urlString is " + urlString);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(urlString);
        loadDialog.show();
        // Overriding URL loading keeps any link the page follows inside this WebView instead of
        // handing it to another app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once, for example after in-page navigation, so
                // dismissal is guarded by isShowing.
                if(loadDialog!=null&&loadDialog.isShowing()){
                    loadDialog.dismiss();
                }
            }
        });

    }

}
