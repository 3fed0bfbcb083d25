/*
 * Builds the dialog from a layout and routes the confirm, cancel and forgot-password clicks
 * through onClick. The typed password is checked with RestClient.login against the user returned
 * by App.getUser_2. The request is kept in mCall so that the cancel listener can stop it. A
 * successful answer is saved as the current user before the dialog closes and the callback runs.
 * Cancel, Forgot password and the back key all go through cancel(), which triggers the cancel
 * listener. Success and network failure use dismiss(), which does not.
 */
package com.norrovel.dating.basic.settings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.event.CancelPatternDialogEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;

import retrofit2.Call;

/**
 * Asks for the account password before the unlock pattern may be changed or removed. The password
 * is checked by signing in again; a wrong one is shown in the dialog, a network failure reports
 * onFailed. Cancelling posts CancelPatternDialogEvent, so the old pattern stays in force.
 */
public class ClearPatternDialog extends Dialog implements View.OnClickListener {

    public interface OnRequestResultCallback {
        void onSuccess();

        void onFailed();
    }

    private TextView tvTitle;
    private TextView tvMsg;
    private TextView tvError;
    private EditText etPassword;
    private Button btnConfirm;

    private OnRequestResultCallback mCallback;
    /**
     * Passed to the forgot-password page as is_back_to_pattern_page.
     */
    private boolean isBackToPatternPage = false;
    /**
     * Kept so that cancelRequest can stop the login request while it is still running.
     */
    private Call<UserBean> mCall;

    public ClearPatternDialog(Context context) {
        super(context, R.style.CustomAlertDialogStyle);
        setContentView(R.layout.dialog_clear_pattern);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        tvError = (TextView) findViewById(R.id.tvError);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        // Without this, a touch outside the dialog would cancel it and post the cancel event.
        setCanceledOnTouchOutside(false);
        // Runs on cancel(), including the back key, but not on dismiss().
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelRequest();
                EventUtils.post(new CancelPatternDialogEvent());
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        // Writes to the title view in the layout, not to the window title.
        tvTitle.setText(titleId);
    }

    public void setMsg(int msgId) {
        tvMsg.setText(msgId);
        tvMsg.setVisibility(View.VISIBLE);
    }

    public void setOnRequestResultCallback(OnRequestResultCallback callback) {
        mCallback = callback;
    }

    /**
     * Set when shown on the lock screen: Forgot password then returns to that screen.
     */
    public void setBackToPatternPage(boolean backToPatternPage) {
        isBackToPatternPage = backToPatternPage;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnConfirm) {
            checkPassword();
        } else if (id == R.id.btnCancel) {
            cancel();
        } else if (id == R.id.tvForgotPassword) {
            Bundle bundle = new Bundle();
            // The username is added only when a user is saved; the flag is passed in either case.
            if (App.getUser_2() != null) {
                bundle.putString("username", App.getUser_2().getUsername());
            }
            bundle.putBoolean("is_back_to_pattern_page", isBackToPatternPage);
            ActivityUtils.getInstance().openPage(getContext(), "ForgotPsw", bundle);
            // Uses cancel so that the cancel event is posted and any running request is stopped.
            cancel();
        }
    }

    private void checkPassword() {
        final String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            tvError.setText(R.string.tips_input_password);
            tvError.setVisibility(View.VISIBLE);
            return;
        }
        UserBean user = App.getUser_2();
        if (user == null) {
            // With no saved user the tap does nothing: no request is sent and no message is shown.
            return;
        }
        tvError.setVisibility(View.GONE);
        // Disabled while the request runs so that a second tap cannot start another one. Only
        // onError enables it again, because the other outcomes close the dialog.
        btnConfirm.setEnabled(false);
        mCall = RestClient.login(user.getUsername(), password, "", "");
        mCall.enqueue(new CustomCallBack<UserBean>() {
            @Override
            public void onSuccess(Call<UserBean> call, UserBean userBean) {
                // Signing in again may renew the session, so the answer becomes the saved user.
                userBean.setPassword(password);
                App.saveUser(userBean);
                dismiss();
                if (mCallback != null) {
                    mCallback.onSuccess();
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                btnConfirm.setEnabled(true);
                // The server's message is shown first; when it is empty, the wrong-password text
                // is used instead.
                tvError.setText(TextUtils.isEmpty(errorBean.getErrmsg())
                        ? getContext().getString(R.string.tips_password_wrong) : errorBean.getErrmsg());
                tvError.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
                super.onFailure(call, t);
                // A cancelled call comes from cancelRequest, after the cancel event was already
                // posted, so it must not also report onFailed.
                if (call.isCanceled()) {
                    return;
                }
                dismiss();
                if (mCallback != null) {
                    mCallback.onFailed();
                }
            }
        });
    }

    private void cancelRequest() {
        if (mCall != null) {
            // Cleared so that a later cancel does not act on a finished call.
            mCall.cancel();
            mCall = null;
        }
    }
}
