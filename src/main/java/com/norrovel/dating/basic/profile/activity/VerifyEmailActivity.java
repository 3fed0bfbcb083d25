/*
 * Shows the signed-in user's email and asks the server to send a verification mail to it. initUI
 * fills the address from App.getUser_2() and formats the tip with the app name. The button handler
 * reads the address back from the text view. An empty address shows a top popup; otherwise a
 * loading dialog is shown and HttpApiClient.verifyEmail is enqueued. On success the form layout is
 * swapped for the "sent" layout. Every callback path closes the loading dialog through
 * closeLoadingDialog, and closing it resets the field so the next request builds a fresh dialog.
 */
package com.norrovel.dating.basic.profile.activity;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.SnackTopPopup;

import retrofit2.Call;

/**
 * Verify Email Screen
 */
@BindLayoutById(layoutId = "activity_verify_email")
public class VerifyEmailActivity extends ToolbarActivity {

    @BindViewById
    private LinearLayout layoutVerifyEmail;
    @BindViewById
    private LinearLayout lnlVerifyEmailSend;

    @BindViewById
    private TextView tvCurrentVerifyEmail;
    @BindViewById
    private TextView tvVerifyEmailTip;

    private CustomProgressDialog mLoadingDialog = null;

    @Override
    protected void initTopBar() {
        // 如果设置了navigationIcon的话，可以通过onTouch来处理图片着色
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);

        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (null != mToolbar && null != mToolbar.getNavigationIcon()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 设置Toolbar Navigation的图片滤镜，按下状态
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme_disable),
                                    android.graphics.PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme),
                                    PorterDuff.Mode.SRC_IN);
                            break;
                        default:
                            break;
                    }
                }

                return false;
            }
        });

        setCenterTitle(R.string.label_verify_email);
    }

    @Override
    protected void initUI() {
        // With no user, the text view keeps its layout text, and an empty value makes the button
        // show the "email needed" popup.
        if (App.getUser_2() != null) {
            String email = App.getUser_2().getEmail();

            tvCurrentVerifyEmail.setText(email);
        }

        // verify_email_tip2 is a format string, and its placeholder is filled with the app name.
        tvVerifyEmailTip.setText(String.format(
                ViewUtils.getString(R.string.verify_email_tip2),
                ViewUtils.getString(R.string.mason_app_name)));
    }

    /**
     * 按钮事件
     */
    @OnClickEvent(ids = "btnVerifyEmail")
    public void onClickEvent(View view) {
        if (null == mActivity || ViewUtils.isFastClick()) {
            return;
        }

        String email = "";

        // Starts from "" so that null or empty text both take the popup branch.
        if (null != tvCurrentVerifyEmail.getText()) {
            email = tvCurrentVerifyEmail.getText().toString();
        }

        if (TextUtils.isEmpty(email)) {
            SnackTopPopup snackPopup = new SnackTopPopup(mActivity,
                    ViewUtils.getString(R.string.verify_email_need));

            // The popup is anchored below the toolbar and is skipped if there is no toolbar.
            if (null != mToolbar) {
                snackPopup.showAsDropDown(mToolbar);
            }
        } else {
            // Created lazily. closeLoadingDialog nulls the field, so each request after a close
            // gets a new dialog.
            if (mLoadingDialog == null) {
                mLoadingDialog = ProgressDialogUtil.getCustomProgressDialog(this);
            }

            mLoadingDialog.show();

            Call<BaseBean> verifyEmailCall = HttpApiClient.verifyEmail(email);
            verifyEmailCall.enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    // Hides the input layout and shows the confirmation layout.
                    layoutVerifyEmail.setVisibility(View.GONE);
                    lnlVerifyEmailSend.setVisibility(View.VISIBLE);

                    closeLoadingDialog();
                }

                @Override
                public void onFinish(Call<BaseBean> call) {
                    // Runs alongside the success or error handler. A second close finds the field
                    // null and does nothing.
                    closeLoadingDialog();
                }

                @Override
                public void onError(BaseBean errorBean) {
                    closeLoadingDialog();
                }
            });
        }
    }

    private void closeLoadingDialog() {
        // Cancels only a dialog that is still showing, then drops the reference.
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }
}
