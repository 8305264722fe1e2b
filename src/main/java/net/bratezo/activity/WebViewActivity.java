/*
 * Fills the screen with a WebView that loads a page path under the app server's base URL.
 */
package net.bratezo.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.bratezo.assist.Constants;

/**
 * Shows the app server's page named by the "net.bratezo.activity.PageUrl" extra.
 */
public class WebViewActivity extends BaseActivity {
    public static final String EXTRA_PAGE_URL = "net.bratezo.activity.PageUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With a WebViewClient set, links open inside this WebView instead of being passed to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(Constants.endpoints + "/" + getIntent().getStringExtra(EXTRA_PAGE_URL));
    }
}
