/*
 * Loading dialog in the loadingDialogStyle_hx theme. It shows a fixed "please wait" text over a
 * container whose background is drawn at alpha 210 of 255, about 82 percent opaque.
 */
package com.easemob.chatuidemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.R;

public class LoadingDialogHX extends Dialog {
    private TextView tv;

    public LoadingDialogHX(Context context) {
        super(context, R.style.loadingDialogStyle_hx);
    }

    /**
     * Only the one-argument constructor is public, so callers always get the loadingDialogStyle_hx
     * theme.
     */
    private LoadingDialogHX(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_hx);
        tv = (TextView) findViewById(R.id.tv);
        tv.setText("加载中，请稍候...");
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
        // The LinearLayout in dialog_loading_hx must have a background set, since getBackground is
        // dereferenced here.
        linearLayout.getBackground().setAlpha(210);
    }

}
