/*
 * Lets screens show the IM module's LoadingDialogHX under this package's name, passing the context
 * to it and adding nothing.
 */
package net.bratezo.assist;

import android.content.Context;

import com.easemob.chatuidemo.dialog.LoadingDialogHX;

/**
 * The app's loading dialog is the IM module's one.
 */
public class LoadingDialog extends LoadingDialogHX {
    public LoadingDialog(Context context) {
        super(context);
    }
}
