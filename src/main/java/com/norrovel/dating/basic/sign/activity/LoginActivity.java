/*
 * Runs the sign-in screen, which takes an account name and password, or a Facebook sign-in, and
 * opens the main page once the server accepts the user. Password sign-in first asks
 * LocationCustomManager for a position, then sends the account, password and coordinates through
 * RestClient.login, and the returned error code picks the next step. Facebook sign-in goes from
 * FbOauthActivity to a Graph "me" request to HttpApiClient.loginFB, and stores the profile in the
 * FacebookBean singleton on the way. Two text watchers and the focus listeners share the
 * isAccountRight, isPassRight, isLoginError and hasOldPassword flags, which decide whether the
 * login button is enabled and which hint style each field shows.
 */
package com.norrovel.dating.basic.sign.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.lib.activity.FbOauthActivity;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.config.ACacheKeyConfig;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.manager.LocationCustomManager;
import com.norrovel.dating.lib.payment.PaymentService;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 登录页<br>
 */
@BindLayoutById(layoutId = "activity_login")
public class LoginActivity extends ToolbarActivity implements ActivityIntentConfig,
        IntentExtraDataKeyConfig, ACacheKeyConfig,
        TextView.OnEditorActionListener {

    /**
     * Intent extra key that getExtraData reads to choose the login mode; a missing or empty value
     * falls back to LOGIN_TYPE_NORMAL.
     */
    public static final String EXTRA_LOGIN_TYPE = "login_type";

    /**
     * Mode where a successful password login goes straight to loginSuccess.
     */
    public static final String LOGIN_TYPE_NORMAL = "login_type_normal";

    /**
     * Mode where a successful password login then links the Facebook id and token held in
     * FacebookBean to the account through connectFacebookWithUserId, before loginSuccess runs.
     */
    public static final String LOGIN_TYPE_CONNECT_FACEBOOK = "login_type_connect_facebook";

    @BindViewById
    private TextInputEditText etAccount;
    @BindViewById
    private TextInputEditText etPassword;
    @BindViewById
    private ImageView ivClearAccount;
    @BindViewById
    private ImageView ivSeeLoginPd;
    @BindViewById
    private TextView tvAgreement;
    @BindViewById
    private TextView tvLoginWithFacebookTips;
    @BindViewById
    private ImageView ivClearPassword;
    @BindViewById
    private Button btnLogin;
    @BindViewById
    private Button btnFeedback;
    @BindViewById
    private TextInputLayout tilAccount;
    @BindViewById
    private TextInputLayout tilPassword;
    @BindViewById
    private LoginButton btnLoginWithFacebook;
    @BindViewById
    private LinearLayout lnlLoginWithFacebook;
    /**
     * Despite its name, this box decides whether the password is written to the ACache after a
     * successful login, and a remembered password checks it again in initUI.
     */
    @BindViewById
    private CheckBox cbAgreement;

    /**
     * Compared with equals in initUI and in the login callback, so it must stay non-null;
     * getExtraData keeps that true.
     */
    private String loginType = LOGIN_TYPE_NORMAL;
    /**
     * True while the account field holds text; together with isPassRight it enables btnLogin.
     */
    private boolean isAccountRight = false;
    private boolean isPassRight = false;
    /**
     * Page key that back() opens before finishing; null or empty means the screen just closes.
     */
    private String openFrom = "";

    /**
     * Runs before initUI, since initUI reads loginType to pick the button label and tip
     * visibility.
     */
    @Override
    public void getExtraData() {
        loginType = getIntent().getStringExtra(EXTRA_LOGIN_TYPE);
        if (TextUtils.isEmpty(loginType)) {
            loginType = LOGIN_TYPE_NORMAL;
        }
        openFrom = getIntent().getStringExtra("extra_open_from");
    }

    /**
     * Sets up the back arrow and the centred welcome title in place of the default toolbar title.
     */
    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle("");
        // Tints the navigation icon with the disabled colour while the first toolbar child is
        // pressed, and restores the theme colour when it is released.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme),
                                    PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }

                // Returning false leaves the event unconsumed, so the toolbar's own click handling
                // still fires and reaches onOptionsItemSelected.
                return false;
            }
        });
        setCenterTitle(R.string.label_welcome);
    }

    /**
     * The home id is the toolbar's up arrow, which goes through back() so it acts like the
     * hardware back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            back();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Hides the keyboard first so it is not left open over the page that follows.
     */
    private void back() {
        closeKeyBoard();
        // Returns to the page named by the caller, for example a screen that sent the user here,
        // before this activity closes.
        if (!TextUtils.isEmpty(openFrom)) {
            openPage(openFrom);
        }
        finish();
    }

    /**
     * bindView must run before the cached credentials are filled in, because it attaches the text
     * watchers that react to those setText calls.
     */
    @Override
    protected void initUI() {
        bindView();
        loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        // Any other non-empty loginType leaves the layout's default label and tip visibility
        // unchanged.
        if (loginType.equals(LOGIN_TYPE_NORMAL)) {
            tvLoginWithFacebookTips.setVisibility(View.GONE);
            btnLogin.setText(R.string.label_login);
        } else if (loginType.equals(LOGIN_TYPE_CONNECT_FACEBOOK)) {
            tvLoginWithFacebookTips.setVisibility(View.VISIBLE);
            btnLogin.setText(R.string.label_connect_login);
        }

        // A boolean resource controls the Facebook row; INVISIBLE keeps its space in the layout,
        // so the other views do not shift.
        if (btnLoginWithFacebook != null) {
            hasFacebookButton = mResources.getBoolean(R.bool.splash_has_face_book_button);
            if (!hasFacebookButton) {
                lnlLoginWithFacebook.setVisibility(View.INVISIBLE);
            } else {
                lnlLoginWithFacebook.setVisibility(View.VISIBLE);
            }

        }
        // Prefills the last account name and, when one was remembered, the password from the local
        // cache.
        ACache mACache = ACache.get(mContext);
        String UserNamep = mACache.getAsString("acache_user_name");
        String PassWord = mACache.getAsString("acache_pass_word");

        // Hint animation is turned off around setText so the floating label jumps to its raised
        // position without animating on first display.
        if (TextUtils.isEmpty(UserNamep)) {
            tilAccount.getEditText().setText("");
            tilAccount.clearFocus();
        } else {
            tilAccount.setHintAnimationEnabled(false);
            tilAccount.getEditText().setText(UserNamep);
            tilAccount.setHintAnimationEnabled(true);
            tilAccount.clearFocus();
        }

        // hasOldPassword is set only after setText, so the watcher run caused by this prefill does
        // not see the flag and wipe the password it just received.
        if (!TextUtils.isEmpty(PassWord)) {
            cbAgreement.setChecked(true);
            tilPassword.setHintAnimationEnabled(false);
            etPassword.setText(PassWord);
            tilPassword.setHintAnimationEnabled(true);
            // From now on, the first edit to the account, or emptying the password, clears the
            // remembered password (see CustomTextWatcher).
            hasOldPassword = true;
        }

    }


    /**
     * Pending requests for Facebook login, password login and Facebook connect; onDestroy cancels
     * each one that was started.
     */
    private Call call;
    private Call call2;
    private Call call3;

    /**
     * Stops any in-flight request when the activity is destroyed; a call that was never made stays
     * null and is skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (call != null) {
            call.cancel();
        }
        if (call2 != null) {
            call2.cancel();
        }
        if (call3 != null) {
            call3.cancel();
        }
    }

    /**
     * Wires up the account and password fields: their editor actions, text watchers, touch
     * handlers that show the right clear icon, and focus handlers that pick the hint style.
     */
    private void bindView() {
        CharSequence username = getIntent().getCharSequenceExtra("loginUsername");
        // This text is set before the watcher is attached, so isAccountRight has to be set by hand
        // here instead of by the watcher.
        if (!TextUtils.isEmpty(username)) {
            isAccountRight = true;
            etAccount.clearFocus();
            tilAccount.setHintAnimationEnabled(false);
            etAccount.setText(username);
            tilAccount.setHintAnimationEnabled(true);

        }

        // The constructor attaches the watcher to the field, so the new object is not kept.
        etAccount.setOnEditorActionListener(this);
        new CustomTextWatcher(etAccount, 0);
        // On touch down, shows the clear icon only for the touched field and only when it has
        // text, for example "bob" shows ivClearAccount and hides ivClearPassword.
        etAccount.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ivClearPassword.setVisibility(View.GONE);
                    ivClearAccount.setVisibility(TextUtils.isEmpty(etAccount.getText().toString()) ? View.GONE
                            : View.VISIBLE);
                }
                return false;
            }
        });
        // Picks the hint style when the field gains focus: error wins over right, and an empty
        // field gets the plain style; losing focus changes nothing.
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && isAccountRight && !isLoginError) {
                    tilAccount.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Right);
                } else if (hasFocus && isLoginError) {
                    tilAccount.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
                } else if (hasFocus && !isAccountRight) {
                    tilAccount.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint);
                }
            }
        });

        // Masks the password by default; ivSeeLoginPd switches the masking on and off.
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setOnEditorActionListener(this);
        new CustomTextWatcher(etPassword, 1);
        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ivClearAccount.setVisibility(View.GONE);
                    tilPassword.requestFocus();
                    ivClearPassword.setVisibility(TextUtils.isEmpty(etPassword.getText().toString()) ? View.GONE
                            : View.VISIBLE);
                }
                return false;
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && isPassRight && !isLoginError) {
                    tilPassword.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Right);
                } else if (hasFocus && isLoginError) {
                    tilPassword.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
                } else if (hasFocus && !isPassRight) {
                    tilPassword.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clicks for the listed view ids are routed here by the view-injection annotation, and each id
     * is handled by one branch below.
     */
    @OnClickEvent(ids = {"ivClearAccount", "ivClearPassword", "btnLogin", "tvForgotPassword", "btnFeedback",
            "btnLoginWithFacebook", "ivSeeLoginPd", "tvAgreement"})
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ivClearAccount) {
            this.etAccount.setText("");

        } else if (id == R.id.ivClearPassword) {
            this.etPassword.setText("");

        } else if (id == R.id.btnLoginWithFacebook) {
            // Hides the keyboard before the Facebook screen opens, using the decor view's window
            // token.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            AnalyticsHelper.logEvent("Button_Sign Up With FaceBook_Launch");

            // Clears any registration data left over from an earlier attempt before a new Facebook
            // sign-in starts.
            RegisterBean rb = RegisterBean.getInstance();
            if (rb != null) {
                rb.clear();
            }

            int REQUEST_CODE = -1;
            Bundle bundle = new Bundle();
            bundle.getInt("ImageSelectorCallFrom", REQUEST_CODE);

            // Request code 100 is matched in onActivityResult, which goes on to FBLogin on
            // success.
            startActivityForResult(new Intent(this, FbOauthActivity.class).putExtras(bundle), 100);

        } else if (id == R.id.btnLogin) {
            // Closes the keyboard so the error popup and progress dialog are not covered.
            super.closeKeyBoard();
            httpLogin();

        } else if (id == R.id.tvForgotPassword) {
            // Both branches open ForgotPsw; the account name is passed only when the field has
            // text, so that page can prefill it.
            ScreenUtils.hideSoftKeyboardIfShow(this);
            String account = etAccount.getText().toString();
            Bundle extras = new Bundle();
            extras.putString("extra_open_from", "Login");
            if (!TextUtils.isEmpty(account)) {
                extras.putString("username", account);
                extras.putBoolean("EXTRA_IS_NEED_SHOW_USERNAME", false);
                openPage("ForgotPsw", extras);
            } else {
                openPage("ForgotPsw", extras);
            }
        } else if (id == R.id.btnFeedback) {
            // Sends the trimmed account name to the feedback page and marks an email as requested.
            Bundle extras = new Bundle();
            extras.putBoolean("is_email_requested", true);
            extras.putString("intent_username", etAccount.getText().toString().trim());
            openPage("Feedback", extras);
        } else if (id == R.id.ivSeeLoginPd) {
            // Toggles between masked and plain password, and the selected state of ivSeeLoginPd
            // shows which one is active.
            if (isShowPassword) {
                ivSeeLoginPd.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivSeeLoginPd.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }
            // Puts the cursor back at the end of the password after the transformation changes.
            etPassword.setSelection(etPassword.getText().length());
        } else if (id == R.id.tvAgreement) {
            // The label beside the checkbox toggles it, so tapping either one flips the
            // remember-password choice.
            if (cbAgreement.isChecked()) {
                cbAgreement.setChecked(false);
            } else {
                cbAgreement.setChecked(true);
            }
        }
    }

    /**
     * Facebook profile values read in FBLogin and copied into FacebookBean.
     */
    private String birthday;
    private String email;
    private String name;
    private String avator;
    private String facebookId;
    private String gender;
    /**
     * Plain restore-account dialog used after a Facebook login returns error 107.
     */
    private Dialog mRestoreAccountDialog;
    /**
     * Shared progress dialog; FBLogin replaces it with a new instance before its own request.
     */
    private CustomProgressDialog loadingDialog;
    private boolean isShowPassword;
    /**
     * True while a remembered password from the cache is in the field; the first account edit, or
     * emptying the password, clears it.
     */
    private boolean hasOldPassword;
    private boolean hasFacebookButton;
    /**
     * Set when the server rejects the credentials; while true the hint styles stay in the error
     * look, and a later successful login resets it.
     */
    private boolean isLoginError;


    /**
     * Graph "me" request built in FBLogin.
     */
    private GraphRequest request;

    /**
     * Checks the fields, gets a location, then sends the login request; its callbacks save the
     * user, update the cache and take the next step for the chosen login type.
     */
    private void httpLogin() {
        final String account = etAccount.getText().toString().trim();
        final String pass = etPassword.getText().toString().trim();
        // An empty account stops here with a prompt, marks the field in error and disables the
        // button until the watchers enable it again.
        if (TextUtils.isEmpty(account)) {
            tilAccount.requestFocus();
            showErrorPrompt(R.string.tips_username_request);
            btnLogin.setEnabled(false);
            tilAccount.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
            tilAccount.setBackgroundResource(R.drawable.shape_user_center_edit_error);
            return;
        }
        // A password of only spaces is empty after trim and takes this branch too.
        if (TextUtils.isEmpty(pass)) {
            tilPassword.requestFocus();
            showErrorPrompt(R.string.tips_password_request);
            btnLogin.setEnabled(false);
            tilPassword.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
            tilPassword.setBackgroundResource(R.drawable.shape_user_center_edit_error);
            return;
        }

        // Shown before the location lookup and cancelled in onFinish, once the request has ended
        // either way.
        loadingDialog.show();
        // The login request is sent only from inside this callback, so it always waits for the
        // location result.
        LocationCustomManager.getInstance().updateJustLocation(
                new LocationCustomManager.onLocationCustomManagerInterface() {

                    @Override
                    public void onLocationCustomManagerCallBack(int status, final LocationBean bean) {
                        // Without a location bean, empty coordinates are sent rather than none.
                        String gps_latitude_temp = "";
                        String gps_longitude_temp = "";
                        if (bean != null) {
                            gps_latitude_temp = bean.getGps_latitude();
                            gps_longitude_temp = bean.getGps_longitude();
                        }
                        final String gps_latitude = gps_latitude_temp;
                        final String gps_longitude = gps_longitude_temp;
                        // Kept in call2 so onDestroy can cancel it.
                        call2 = RestClient.login(account, pass, gps_latitude, gps_longitude);
                        call2.enqueue(new CustomCallBack<UserBean>() {
                            @Override
                            public void onSuccess(Call<UserBean> call, UserBean userBean) {
                                btnFeedback.setVisibility(View.GONE);
                                // The password goes onto the user bean from the local input, and
                                // the city name is copied from the city before saving.
                                userBean.setPassword(pass);
                                userBean.setCity_name(userBean.getCity());
                                saveUser(userBean);
                                // The account name is always cached; the password is cached only
                                // when the checkbox is on, and otherwise the cached password is
                                // overwritten with an empty string.
                                ACache mACache = ACache.get(getApplicationContext());
                                mACache.put("acache_user_name", account);
                                if (cbAgreement.isChecked()) {
                                    mACache.put("acache_pass_word", pass);
                                } else {
                                    mACache.put("acache_pass_word", "");
                                }

                                // The mode read in getExtraData decides whether the screen opens
                                // the main page now or first links Facebook.
                                if (loginType.equals(LOGIN_TYPE_NORMAL)) {

                                    loginSuccess();
                                } else if (loginType.equals(LOGIN_TYPE_CONNECT_FACEBOOK)) {
                                    connectFacebookWithUserId();
                                }
                                // The one-argument RestClient.login overload is called with the
                                // LOGIN service type after the main step has been started.
                                RestClient.login(StartServiceType.TYPE.LOGIN.toString());

                                // Clears the error state so later focus and text changes show the
                                // normal hint styles again.
                                isLoginError = false;
                            }

                            @Override
                            public void onError(BaseBean errorBean) {

                                btnFeedback.setVisibility(View.VISIBLE);
                                // 107 offers to restore the account with the same credentials; 128
                                // means the account name changed, and the new one is taken from
                                // the error message.
                                if ("107".equals(errorBean.getErrcode())) {
                                    showDialogRestoreAccount(account, pass);
                                } else if ("128".equals(errorBean.getErrcode())) {
                                    String newUserName = errorBean.getErrmsg();
                                    // Keeps what follows the last colon, trimmed: for "renamed to:
                                    // newname" it is "newname"; with no colon, lastIndexOf gives
                                    // -1, so the whole message is used.
                                    newUserName = newUserName.substring(newUserName.lastIndexOf(":") + 1).trim();
                                    showUsernameChangedDialog(newUserName);
                                } else if ("127".equals(errorBean.getErrcode())) {
                                    // 127 shows the server message as it is, without marking the
                                    // fields.
                                    showErrorPrompt(errorBean.getErrmsg());
                                } else if (errorBean.errmsg.contains("org.apache.http.NoHttpResponseException")
                                        || errorBean.getErrmsg().contains("server")
                                        || errorBean.getErrmsg().contains("java.net.UnknownHostException")) {
                                    // Messages that look like network or server failures get the
                                    // generic request-failed text rather than the raw message.
                                    showErrorPrompt(R.string.request_failed);
                                } else {

                                    // Any other error is treated as bad credentials, and both
                                    // fields get the error background, hint style and label
                                    // colour.
                                    isLoginError = true;

                                    tilPassword.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
                                    tilPassword.setBackgroundResource(R.drawable.shape_user_center_edit_error);

                                    tilAccount.setHintTextAppearance(R.style.UserCenter_TextAppearance_Hint_Error);
                                    tilAccount.setBackgroundResource(R.drawable.shape_user_center_edit_error);

                                    Utils.changeTextInputLayoutLabelColor(tilPassword,
                                            ViewUtils.getColor(R.color.color_prompt));
                                    Utils.changeTextInputLayoutLabelColor(tilAccount,
                                            ViewUtils.getColor(R.color.color_prompt));

                                    // Giving focus to the password, then clearing it, then
                                    // focusing the account reruns the focus listeners, so both
                                    // fields take on the error hint style now that isLoginError is
                                    // true.
                                    tilPassword.requestLayout();
                                    tilPassword.requestFocus();
                                    tilPassword.clearFocus();

                                    tilAccount.requestFocus();
                                    tilAccount.requestLayout();
                                    ivClearPassword.setVisibility(View.GONE);
                                    ivClearAccount.setVisibility(TextUtils.isEmpty(etAccount.getText().toString()) ? View.GONE
                                            : View.VISIBLE);

                                    // The popup also clears the cached account name (see
                                    // showErrorPrompt).
                                    showErrorPrompt(errorBean.getErrmsg());
                                }
                            }

                            @Override
                            public void onFinish(Call<UserBean> call) {
                                super.onFinish(call);
                                // Runs after either success or failure, so the dialog is closed in
                                // both cases.
                                loadingDialog.cancel();
                            }

                            @Override
                            public void onFailure(Call<UserBean> call, Throwable t) {
                                super.onFailure(call, t);
                                showErrorPrompt(R.string.request_failed);
                            }
                        });
                    }
                });

    }

    /**
     * Hides the keyboard, resumes an unhandled payment if the service reports one, then opens the
     * main page and closes this screen.
     */
    private void loginSuccess() {
        ScreenUtils.hideSoftKeyboardIfShow(mActivity);
        PaymentService service = Utils.getPaymentService();
        if (service != null && service.isUnhandPayment()) {
            service.startSetup();
        }
        // A boolean resource tells the main page whether pattern lock is supported.
        boolean pattern_lock = mResources.getBoolean(R.bool.app_support_pattern_lock);
        ActivityUtils.getInstance().openPageMain(this, true, pattern_lock);
        finish();
    }

    /**
     * Links the Facebook id and token saved earlier in FacebookBean to the user who just signed in
     * with a password.
     */
    private void connectFacebookWithUserId() {
        final String account = etAccount.getText().toString().trim();
        final String pass = etPassword.getText().toString().trim();
        // These values come from an earlier Facebook sign-in in this process, because this method
        // runs only in LOGIN_TYPE_CONNECT_FACEBOOK mode.
        String facebook_id = FacebookBean.getInstance().getFacebook_id();
        String facebook_token = FacebookBean.getInstance().getFacebook_token();

        // Kept in call3 so onDestroy can cancel it.
        call3 = HttpApiClient.facebookConnect(facebook_id, facebook_token);
        call3.enqueue(new CustomCallBack<BaseBean>() {

            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean baseBean) {
                loginSuccess();
            }

            @Override
            public void onError(BaseBean errorBean) {
                // The account and password were read from the fields when this method ran, and
                // they are used if 107 calls for a restore.
                if ("107".equals(errorBean.getErrcode())) {
                    showDialogRestoreAccount(account, pass);
                } else if (errorBean.errmsg.contains("org.apache.http.NoHttpResponseException")
                        || errorBean.getErrmsg().contains("server")
                        || errorBean.getErrmsg().contains("java.net.UnknownHostException")) {
                    showErrorPrompt(R.string.http_tips_request_failed);
                } else {
                    showErrorPrompt(errorBean.errmsg);
                }
            }
        });
    }

    /**
     * Shows the restore layout only; it takes no input and does not call the server.
     */
    private void showDialogRestoreAccount() {
        mRestoreAccountDialog = new Dialog(mContext, R.style.Transparent);
        mRestoreAccountDialog.setContentView(R.layout.dialog_account_restore);
        mRestoreAccountDialog.show();

    }

    /**
     * Asks the user to log in with the new account name, then fills it in and submits again.
     */
    private void showUsernameChangedDialog(final String newUserName) {
        String title = getString(R.string.change_username_title_when_not_logged);
        String msg = getString(R.string.tips_change_username_successful, newUserName);
        showUsernameChangedDialog(title, msg, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The password is read first and set again after the account changes, because the
                // account watcher clears the password whenever hasOldPassword is true.
                String pw = etPassword.getText().toString();
                etAccount.setText(newUserName);
                etPassword.setText(pw);
                btnLogin.performClick();
            }
        });
    }

    /**
     * Confirmation dialog; the positive button calls enableAccount with the rejected credentials,
     * and on success saves them and logs the user in.
     */
    private void showDialogRestoreAccount(final String account, final String pass) {
        new CustomAlertDialog(this).builder().setMsg(R.string.reactive_dialog_tips_account)
                .setTitle(R.string.reactive_dialog_title)
                .setPositiveButton(R.string.label_restore_reactive, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reuses the shared progress dialog; cancelling it, for example with the
                        // back key, cancels the enable request through the listener below.
                        loadingDialog.show();
                        final Call call = RestClient.enableAccount(account, pass);
                        call.enqueue(new CustomCallBack<UserBean>() {
                            @Override
                            public void onSuccess(Call<UserBean> call, UserBean userBean) {
                                // Unlike a normal login, a restore always caches the password,
                                // whatever the checkbox says.
                                ACache mACache = ACache.get(getApplicationContext());
                                mACache.put("acache_user_name", account);
                                mACache.put("acache_pass_word", pass);
                                userBean.setPassword(pass);
                                saveUser(userBean);
                                loginSuccess();
                            }

                            @Override
                            public void onFailure(Call<UserBean> call, Throwable t) {
                                super.onFailure(call, t);
                                showErrorPrompt(R.string.http_tips_request_failed);
                            }

                            @Override
                            public void onFinish(Call<UserBean> call) {
                                super.onFinish(call);
                                loadingDialog.cancel();
                            }

                            @Override
                            public void onError(BaseBean errorBean) {
                                showErrorPrompt(R.string.http_tips_request_failed);
                            }
                        });
                        // Added after enqueue so the request it cancels is the one just started.
                        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                call.cancel();
                            }
                        });
                    }
                }).setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();

    }

    /**
     * Resolves the string resource, then shows it like any other message.
     */
    private void showErrorPrompt(int content) {
        showErrorPrompt(mResources.getString(content));
    }

    /**
     * Hides the Facebook tip so it does not sit beside the error, and shows the message in a popup
     * below the toolbar.
     */
    private void showErrorPrompt(String content) {
        tvLoginWithFacebookTips.setVisibility(View.GONE);
        SnackTopPopup popup = new SnackTopPopup(this, content);
        popup.showAsDropDown(mToolbar);
        // Every error prompt clears the cached account name, so the next visit to this screen
        // starts with an empty account unless a later login caches it again.
        ACache.get(getApplicationContext()).put("acache_user_name", "");
    }

    /**
     * Watcher for one field: type 0 is the account and type 1 is the password; the flags it sets
     * decide whether btnLogin is enabled.
     */
    private class CustomTextWatcher {

        /**
         * Registers the listener in the constructor, so creating the object is enough.
         */
        public CustomTextWatcher(EditText mEditText, final int type) {
            mEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The account clear icon is updated only while the account has focus, which
                    // avoids showing it during programmatic setText calls.
                    if (etAccount.isFocused()) {
                        ivClearAccount.setVisibility(type == 0 && s.length() > 0 ? View.VISIBLE
                                : View.GONE);
                    }
                    // The password clear icon shows only for type 1 with text, so any account edit
                    // hides it.
                    ivClearPassword.setVisibility((type == 1) && s.length() > 0 ? View.VISIBLE
                            : View.GONE);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Account rules: strip a trailing space, then check for non-empty text.
                    if (type == 0) {
                        // Deleting here changes the text again and reruns this callback, so
                        // trailing spaces are removed one at a time: "bob  " becomes "bob".
                        if (s != null && s.length() > 0 && ' ' == s.charAt(s.length() - 1)) {
                            s.delete(s.length() - 1, s.length());
                        }

                        // The error style is kept while isLoginError is set; otherwise non-empty
                        // text gets the right style and empty text the plain one.
                        if (!TextUtils.isEmpty(s)) {
                            isAccountRight = true;
                            tilAccount.setHintTextAppearance(isLoginError ? R.style.UserCenter_TextAppearance_Hint_Error : R.style.UserCenter_TextAppearance_Hint_Right);
                        } else {
                            isAccountRight = false;
                            tilAccount.setHintTextAppearance(isLoginError ? R.style.UserCenter_TextAppearance_Hint_Error : R.style.UserCenter_TextAppearance_Hint);
                        }

                        // The button is enabled only when both checks pass, for example account
                        // "bob" with password "12345" stays disabled and "123456" enables it.
                        if ((isAccountRight) && (isPassRight)) {
                            btnLogin.setEnabled(true);
                        } else {
                            btnLogin.setEnabled(false);
                        }

                        // Changing the account after a remembered password was filled in clears
                        // that password from the field and the cache, and shows the visibility
                        // toggle again.
                        if (hasOldPassword) {
                            ivSeeLoginPd.setVisibility(View.VISIBLE);
                            ACache.get(getApplicationContext()).put("acache_pass_word", "");
                            etPassword.setText("");
                            hasOldPassword = false;
                        }

                    } else if (1 == type) {
                        // The password is counted as valid once it has at least six characters,
                        // whatever they are.
                        if (s != null && s.length() >= 6) {
                            isPassRight = true;
                            tilPassword.setHintTextAppearance(isLoginError ? R.style.UserCenter_TextAppearance_Hint_Error : R.style.UserCenter_TextAppearance_Hint_Right);
                        } else {
                            isPassRight = false;
                            tilPassword.setHintTextAppearance(isLoginError ? R.style.UserCenter_TextAppearance_Hint_Error : R.style.UserCenter_TextAppearance_Hint);
                        }

                        if ((isAccountRight) && (isPassRight)) {
                            btnLogin.setEnabled(true);
                        } else {
                            btnLogin.setEnabled(false);
                        }

                        // Only emptying the field drops the remembered password; partial edits
                        // keep hasOldPassword set.
                        if (hasOldPassword) {
                            if (s.length() == 0) {
                                ivSeeLoginPd.setVisibility(View.VISIBLE);
                                ACache.get(getApplicationContext()).put("acache_pass_word", "");
                                hasOldPassword = false;
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * The keyboard's Go action submits the login and Next moves to the password; other actions are
     * not handled, and false lets the system handle them.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                httpLogin();
                result = true;
                break;
            case EditorInfo.IME_ACTION_NEXT:
                tilPassword.requestFocus();
                result = true;
                break;
        }
        return result;
    }

    /**
     * Goes through back() so the hardware key also reopens the openFrom page.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Handles the result of the Facebook sign-in screen started with request code 100.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // On success the button text is reset and the Graph profile request is made.
                if (resultCode == Activity.RESULT_OK) {
                    btnLoginWithFacebook.setText(R.string.sign_with_facebook);
                    FBLogin();
                } else {
                    // Only a cancelled result shows the network tip; other result codes are
                    // ignored.
                    if (resultCode == Activity.RESULT_CANCELED) {
                        new CustomAlertDialog(this).builder().setTitle(R.string.mason_app_name)
                                .setMsg(R.string.tips_network_error_with_facebook)
                                .setPositiveButton(R.string.label_ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).show();
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Reads the Facebook profile, stores it in FacebookBean, fetches the profile picture, then
     * logs in to the server with the Facebook id, token and location.
     */
    private void FBLogin() {

        // The current token is captured once, and the same token is saved into FacebookBean inside
        // the callback.
        final AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
        request = GraphRequest.newMeRequest(mAccessToken, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (mActivity != null && !mActivity.isFinishing() && object != null) {
                    // A new progress dialog replaces the shared one; this request's onFinish
                    // dismisses it.
                    loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
                    loadingDialog.show();

                    // optString gives an empty string for a missing field, so absent values are
                    // stored as empty rather than null.
                    facebookId = object.optString("id");
                    name = object.optString("first_name") + object.optString("last_name");
                    email = object.optString("email");
                    birthday = object.optString("birthday");
                    gender = object.optString("gender");
                    // If the response has no picture object, getJSONObject throws, the exception
                    // is printed, and avator keeps its earlier value.
                    try {
                        avator = object.getJSONObject("picture").getJSONObject("data").optString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The singleton holds the profile for later steps, such as registration after
                    // error 109 or connectFacebookWithUserId.
                    final FacebookBean fb = FacebookBean.getInstance();

                    fb.setFacebook_id(facebookId);
                    fb.setName(name);
                    fb.setEmail(email);
                    fb.setBirthday(birthday);
                    fb.setGender(gender);
                    fb.setAvator(avator);
                    fb.setFacebook_token(mAccessToken.getToken());
                    // Runs separately from the login request below, and with isLogin true it
                    // uploads a picture that is not a silhouette.
                    getFacebookUserPictureAsync(facebookId, true);

                    // Each coordinate is sent only when it is non-empty; otherwise an empty string
                    // is used.
                    LocationCustomManager.getInstance().updateJustLocation(
                            new LocationCustomManager.onLocationCustomManagerInterface() {
                                @Override
                                public void onLocationCustomManagerCallBack(int status, LocationBean data) {
                                    String gps_latitude = "";
                                    String gps_longitude = "";
                                    if (data != null) {
                                        if (!TextUtils.isEmpty(data.getGps_latitude())) {
                                            gps_latitude = data.getGps_latitude();
                                        }
                                        if (!TextUtils.isEmpty(data.getGps_longitude())) {
                                            gps_longitude = data.getGps_longitude();
                                        }
                                    }

                                    // Kept in call so onDestroy can cancel it.
                                    call = HttpApiClient.loginFB(facebookId, fb.getFacebook_token(), gps_latitude,
                                            gps_longitude);
                                    call.enqueue(new CustomCallBack<UserBean>() {

                                        @Override
                                        public void onSuccess(Call<UserBean> call, UserBean userBean) {
                                            // On success the user is saved and the main page opens
                                            // directly, without the payment and pattern-lock steps
                                            // of loginSuccess.
                                            saveUser(userBean);
                                            openPage("Main", null);
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(Call<UserBean> call, Throwable t) {
                                            super.onFailure(call, t);
                                            ToastUtils.textToast(mContext, R.string.tips_facebook_login_failed);
                                        }

                                        @Override
                                        public void onFinish(Call<UserBean> call) {
                                            super.onFinish(call);
                                            loadingDialog.dismiss();
                                        }

                                        @Override
                                        public void onError(BaseBean errorBean) {
                                            // 109 sends the user to registration, where
                                            // FacebookBean still holds the profile; 107 and any
                                            // other error also sign out of Facebook, so the next
                                            // attempt starts fresh.
                                            if (errorBean.getErrcode().equals("109")) {
                                                openPage("Register");
                                                finish();
                                            } else if ("107".equals(errorBean.getErrcode())) {
                                                showDialogRestoreAccount();
                                                LoginManager.getInstance().logOut();
                                            } else {
                                                ToastUtils.textToast(mContext, errorBean.getErrmsg());
                                                LoginManager.getInstance().logOut();
                                            }
                                        }
                                    });
                                }
                            });

                }
            }
        });
        // Lists the profile fields that the me request asks for.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,email,birthday,gender");
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * Sends a picture URL to the server, adds the returned pictures to the cached user's profile
     * and saves it.
     */
    private void uploadPublicPhotos(String photoUrl) {
        // A local progress dialog, separate from the shared loadingDialog, is dismissed in
        // onFinish.
        final CustomProgressDialog loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        loadingDialog.show();
        // This request is held in a local variable, not in the call2 field, so onDestroy does not
        // cancel it.
        Call<NewAllPhotosBean> call2 = RestClient.uploadPhotoFromUrl(photoUrl);
        call2.enqueue(new CustomCallBack<NewAllPhotosBean>() {
            @Override
            public void onSuccess(Call<NewAllPhotosBean> call, NewAllPhotosBean newAllPhotosBean) {

                // Assumes the cached user and its profile picture list exist when the response
                // arrives.
                App.getUser_2().getComplete_profile_info().getPictures().addAll(newAllPhotosBean.getPicture());

                App.saveUser();
                // Avatar listeners are notified only when the list has at least one picture.
                if (App.getUser_2().getComplete_profile_info().getPictures() != null &&
                        App.getUser_2().getComplete_profile_info().getPictures().size() >= 1) {
                    EventUtils.post(new AvatarUpdatedEvent());
                }
            }

            @Override
            public void onFinish(Call<NewAllPhotosBean> call) {
                super.onFinish(call);
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<NewAllPhotosBean> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onError(BaseBean errorBean) {

            }
        });
    }

    /**
     * Asks the Graph API for the user's 720x720 picture URL; an empty or null id returns at once
     * without a request.
     */
    private void getFacebookUserPictureAsync(final String facebookUserId, final Boolean isLogin) {
        // parameter type: normal, small, large, square (dynamic width/height)
        if (facebookUserId == null || facebookUserId.length() == 0) {
            return;
        }
        Bundle parameters = new Bundle();
        // With redirect false the Graph API returns JSON holding the URL and an is_silhouette
        // flag, not the image itself.
        parameters.putBoolean("redirect", false);
        parameters.putString("height", "720");
        parameters.putString("type", "normal");
        parameters.putString("width", "720");
        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + facebookUserId + "/picture", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // A failed or empty response is ignored, and FacebookBean keeps its current
                // avatar.
                if (response == null || response.getError() != null) {
                    return;
                } else {
                    JSONObject responseJsonObject = response.getJSONObject();
                    if (responseJsonObject != null) {
                        try {
                            JSONObject dataJsonObject = responseJsonObject.getJSONObject("data");
                            final Boolean isSilhouette = dataJsonObject.getBoolean("is_silhouette");
                            final String avatarUrl = dataJsonObject.getString("url");

                            // A silhouette is the default placeholder, so the stored avatar is
                            // cleared rather than uploaded.
                            if (!isSilhouette) {
                                // isLogin chooses between uploading the picture to the profile and
                                // only recording its URL.
                                if (isLogin) {
                                    uploadPublicPhotos(avatarUrl);
                                } else {
                                    FacebookBean.getInstance().setAvator(avatarUrl);
                                }

                            } else {
                                FacebookBean.getInstance().setAvator("");
                            }
                        } catch (Exception e) {
                            // Any parse error, such as a missing data, url or is_silhouette key,
                            // is logged and leaves the avatar unchanged.
                            Log.i("FaceBook", "get user facebook photos error 4" + e.getStackTrace().toString());
                        }
                    }
                }
            }
        });
        // Runs in the background and returns at once, so the caller goes on without waiting for
        // the picture.
        graphRequest.executeAsync();
    }


}
