package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;

import com.norrovel.dating.lib.R;

/**
 * Small spinner shown while a request runs; back cancels it, a touch outside does not.
 */
public class CustomProgressDialog extends Dialog {

    /**
     * Back still cancels, since a Dialog is cancelable by default; only outside touches are
     * ignored.
     */
    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialogStyle);
        setContentView(R.layout.dialog_custom_progress);
        setCanceledOnTouchOutside(false);
    }
}
