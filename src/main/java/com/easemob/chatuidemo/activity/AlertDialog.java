/*
 * Shows a message in a dialog-themed activity and reports the pressed button to the activity that
 * started it for a result. The intent extras set the text, whether the title is hidden and whether
 * the cancel button appears.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chatuidemo.R;

import net.bratezo.activity.BaseActivity;

/**
 * A confirmation shown as a dialog: extra "msg" is the question, "titleIsCancel" hides the title
 * and "cancel" adds a cancel button. OK returns RESULT_OK, cancel RESULT_CANCELED.
 */
public class AlertDialog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog theme is applied before super.onCreate and setContentView so the window is
        // built with it.
        setTheme(R.style.Theme_BRATEZO_DIALOG);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);

        ((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
        if (getIntent().getBooleanExtra("titleIsCancel", false)) {
            findViewById(R.id.title).setVisibility(View.GONE);
        }
        if (getIntent().getBooleanExtra("cancel", false)) {
            findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
        }
    }

    public void ok(View view) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * No setResult is called here, so the caller receives Activity's default RESULT_CANCELED.
     */
    public void cancel(View view) {
        finish();
    }
}
