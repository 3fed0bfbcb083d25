/*
 * Shows a two-button prompt. Either button closes it, and only the Facebook button then calls the
 * listener, if one was set.
 */
package com.norrovel.dating.basic.sign.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.norrovel.dating.basic.R;

/**
 * Offers Facebook sign-up to a user who started the normal registration; the host decides what
 * the Facebook choice does.
 */
public class FacebookLoginTipsDialog extends Dialog implements View.OnClickListener {

    public interface OnFacebookLoginClick {
        void onFacebookLoginClick();
    }

    private OnFacebookLoginClick mOnFacebookLoginClick;

    /**
     * Content and click handlers are set in the constructor, so the dialog can be shown as soon as
     * it is built.
     */
    public FacebookLoginTipsDialog(Context context) {
        super(context, R.style.CustomAlertDialogStyle);
        setContentView(R.layout.dialog_facebook_login_tips);
        findViewById(R.id.btnFacebookLogin).setOnClickListener(this);
        findViewById(R.id.btnNotNow).setOnClickListener(this);
    }

    public void setOnFacebookLoginClick(OnFacebookLoginClick listener) {
        mOnFacebookLoginClick = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the prompt even when no listener is set or the listener opens
        // another screen.
        dismiss();
        if (v.getId() == R.id.btnFacebookLogin && mOnFacebookLoginClick != null) {
            mOnFacebookLoginClick.onFacebookLoginClick();
        }
    }
}
