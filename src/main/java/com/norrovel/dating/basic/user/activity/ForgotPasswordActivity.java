/*
 * Lets the user request a password reset by entering an email or username. initUI reads the intent
 * extras, may prefill the field, and enables the send button only once the trimmed text is longer
 * than five characters. Sending calls httpGetPassword, which queues a RestClient request behind a
 * cancellable progress dialog. Success shows a confirmation and finishes the screen, logging out
 * first when isBackToPatternPage is set. A network failure or a server error each shows its own
 * top popup. Back navigation and the feedback button both depend on the extras read in initUI.
 */
package com.norrovel.dating.basic.user.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.payment.PaymentService;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.facebook.login.LoginManager;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_forget_password")
public class ForgotPasswordActivity extends ToolbarActivity implements View.OnFocusChangeListener {

    @BindViewById
    private EditText etEmail;
    @BindViewById
    private TextView btnSave;
    @BindViewById
    private ImageView ivClear;
    /**
     * Taken from the "username" extra and used only to prefill the field.
     */
    private String username;
    /**
     * Decides in openFeedback whether the typed text is passed on to the Feedback page.
     */
    private String openFrom;
    /**
     * Read with a default of true; when false, the field is never prefilled.
     */
    private boolean isNeedUserName;
    /**
     * Set when the screen was reached from the lock-pattern page: a successful reset logs out, and
     * back reopens that page.
     */
    private boolean isBackToPatternPage;
    /**
     * Created in initUI; httpGetPassword and its callbacks assume it is already non-null.
     */
    private CustomProgressDialog loadingDialog;
    private SnackTopPopup popup = null;

    /**
     * Checks only for empty, untrimmed text; the button state set by the watcher is the stricter
     * gate.
     */
    private void httpGetPassword() {
        final String email = etEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.textToast(R.string.tips_account_request);
            return;
        }
        ScreenUtils.hideSoftKeyboardIfShow(mActivity);
        loadingDialog.show();

        // Kept final so the cancel listener below can cancel the queued request.
        final Call call = RestClient.forgotPassword(email);
        call.enqueue(new CustomCallBack() {

            public void onSuccess(Call call, BaseBean response) {

                loadingDialog.dismiss();
                // The dialog is dismissed first, but no confirmation is built while the activity
                // is paused.
                if (isPause) return;
                new CustomAlertDialog(mContext).builder().setMsg(R.string.tips_email_reset_message).setPositiveButton(R.string.label_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Logging out before finish clears the session, so the user cannot stay
                        // signed in past the pattern lock without a password.
                        if (isBackToPatternPage) {
                            logout();
                        }
                        finish();
                    }
                }).show();

            }

            @Override
            public void onFailure(Call call, Throwable t) {

                // Transport failure, as opposed to onError's server response; it always shows the
                // network-unavailable message.
                super.onFailure(call, t);
                loadingDialog.dismiss();
                popup = new SnackTopPopup(ForgotPasswordActivity.this, getString(R.string.network_unavailable));
                popup.showAsDropDown(mToolbar);
            }

            @Override
            public void onFinish(Call call) {

                super.onFinish(call);
            }

            public void onError(BaseBean errorBean) {

                /*** if fail，prompt to the screen */
                loadingDialog.dismiss();
                // Passes the captured input so the message can match the kind of account entered.
                showHttpError(email);
            }
        });

        // Cancelling the progress dialog also cancels the in-flight request, so no callback
        // handles a result nobody waits for.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                call.cancel();
            }
        });
    }

    /**
     * A pending payment blocks logout: the user sees a notice and payment setup restarts instead.
     * Otherwise the filter cache is always cleared. The user, cached password, Facebook login and
     * app session are cleared only when a user is loaded.
     */
    private void logout() {

        PaymentService serivice = Utils.getPaymentService();
        if (null != serivice && serivice.isUnhandPayment()) {
            showPayingTipsDialog(R.string.tips_paying);
            serivice.startSetup();
        } else {
            CacheUtils.getInstance().clearFilterBean();
            if(App.getUser_2() != null) {
                App.clearUser();
                ACache.get(getApplicationContext()).put("acache_pass_word", "");
                LoginManager.getInstance().logOut();
                Utils.logout(mContext);
            }
        }
    }

    private void showPayingTipsDialog(int stringId) {
        CustomAlertDialog dialog = new CustomAlertDialog(mContext).builder();
        dialog.setMsg(stringId).setPositiveButton(R.string.label_ok, this).show();
    }

    /**
     * Failed: pops up an invalid email or username prompt
     */
    private void showHttpError(String account) {
        // Picks the message from the input's shape: input that StringUtils.emailFormat accepts
        // gets the invalid-email text, and anything else gets the invalid-username text.
        if (StringUtils.emailFormat(account)) {
            popup = new SnackTopPopup(this, getString(R.string.tips_email_invalid));
            popup.showAsDropDown(mToolbar);
        } else {
            popup = new SnackTopPopup(this, getString(R.string.tips_username_invalid));
            popup.showAsDropDown(mToolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is handled by back() and reported as consumed, so the toolbar arrow behaves like
        // the system back key.
        boolean isAction = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                isAction = true;
                break;
        }
        return isAction || super.onOptionsItemSelected(item);
    }

    protected void initTopBar() {

        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle("");
        // Tints the navigation icon with the disabled colour while pressed and restores the theme
        // colour on release. Returning false lets the normal click still reach the button.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }
                return false;
            }
        });
        setCenterTitle(R.string.Forgot_Password);
    }

    @Override
    protected void initUI() {

        username = getIntent().getStringExtra("username");
        openFrom = getIntent().getStringExtra("extra_open_from");
        isNeedUserName = getIntent().getBooleanExtra("EXTRA_IS_NEED_SHOW_USERNAME", true);
        isBackToPatternPage = getIntent().getBooleanExtra("is_back_to_pattern_page", false);
        loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        // Only onTextChanged does work; it re-evaluates the button and clear icon on every edit,
        // including programmatic setText calls.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strings = s.toString();
                if(!strings.equals(strings)) {
                    etEmail.setText(strings);;
                }
                // Trimmed length must exceed 5. For example, "abcdef" enables the button, while
                // "abcde" or "  abcde  " (trimmed to 5) leave it disabled.
                if (strings.trim().length() > 5) {
                    btnSave.setEnabled(true);
                } else {
                    btnSave.setEnabled(false);
                }
                // Uses the untrimmed length, so the clear icon shows even when the field holds
                // only spaces.
                if (strings.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etEmail.setOnFocusChangeListener(this);
        // Without a username extra, the field gets focus and the keyboard, and is prefilled from
        // the current user only when isNeedUserName is true. With the extra, the field is
        // prefilled only when isNeedUserName is true. In both prefill cases the cursor is moved to
        // the end and focus is dropped.
        if (TextUtils.isEmpty(username)) {
            etEmail.requestFocus();
            ScreenUtils.showSoftKeyboard(this);
            if (isNeedUserName) {
                // With no username extra, the field is prefilled from the logged-in user.
                // App.getUser_2() must be non-null whenever isNeedUserName is true.
                etEmail.setText(App.getUser_2().getUsername());
                etEmail.setSelection(etEmail.getText().length());
                etEmail.clearFocus();
            }
        } else {
            if (isNeedUserName) {
                etEmail.setText(username);
                etEmail.setSelection(etEmail.getText().length());
                etEmail.clearFocus();
            }
        }
    }

    @OnClickEvent(ids = "ivClear")
    public void clearEmailInpuit(View v) {
        // The watcher then disables the button and hides this icon.
        etEmail.setText("");
    }

    @OnClickEvent(ids = "btnSave")
    public void savePassword(View v) {
        httpGetPassword();
    }

    @OnClickEvent(ids = "btnFeedback")
    public void openFeedback(View view) {
        String email = etEmail.getText().toString();
        // Only "Login" and "ValidateLockPattern" pass the typed text along. For example, openFrom
        // "Login" opens Feedback with is_email_requested true and the field text, while null or
        // any other value opens plain Feedback.
        if (TextUtils.isEmpty(openFrom) || !(openFrom.equals("Login") || openFrom.equals("ValidateLockPattern"))) {
            openPage("Feedback");
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_email_requested", true);
            bundle.putString("intent_username", email);
            openPage("Feedback",bundle);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        int i = v.getId();
        if (i == R.id.etEmail) {
            if (hasFocus) {

            } else {

            }
        } else {
        }
    }


    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * With isBackToPatternPage set, the ValidateLockPattern page is brought to the front before
     * this screen finishes. Otherwise the screen just finishes.
     */
    private void back() {
        if (isBackToPatternPage) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("open_validate_lock_from_disppatch", true);
            openPage("ValidateLockPattern", Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        finish();
    }
}
