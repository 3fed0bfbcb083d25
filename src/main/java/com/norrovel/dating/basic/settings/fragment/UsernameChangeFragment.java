/*
 * Lets a logged-in user pick a new username, confirmed with the current password, and then signs
 * back in under that name. Two text-change listeners keep isUsernameRight, isPasswordRight and
 * isSaveEnable in step and invalidate the options menu, so onPrepareOptionsMenu re-enables the
 * save action to match. The save action view, the menu item and the keyboard's Done key all call
 * httpChangeUsername, which sends the change request. On success, the alert's OK button runs
 * reLoginIn, which fetches the location, logs in with the stored newUsername and confirmPwd, and
 * notifies the host through OnPageChangeListener. If that login reports an error, jumpToLogin
 * clears local session state and opens the login page with the new name filled in.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.db.UniversalDao;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.manager.LocationCustomManager;
import com.norrovel.dating.lib.manager.MessageManager;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautyEditText;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import retrofit2.Call;

public class UsernameChangeFragment extends BaseFragment {

    @BindViewById
    private BeautyEditText betNewUsername;
    @BindViewById
    private BeautyEditText betPassword;
    @BindViewById
    private TextView tvPrompt;
    @BindViewById
    private ImageView ivDisplayPassword;
    @BindViewById
    private ThemeImageView ivClearPassword;

    /**
     * Assigned in onAttach from the host context and used once re-login succeeds to switch page.
     */
    private OnPageChangeListener mListener;
    private CustomProgressDialog mLoadingNormalDialog;
    /**
     * The two validity flags feed isSaveEnable, which is true only when both are true;
     * onPrepareOptionsMenu and httpChangeUsername both read it.
     */
    private boolean isUsernameRight = false;
    private boolean isPasswordRight = false;
    private boolean isShowPassword = false;
    private boolean isSaveEnable = false;
    /**
     * Captured when the request is sent and reused later by reLoginIn and jumpToLogin, so edits
     * made to the fields after submitting do not change the credentials used to sign in again.
     */
    private String newUsername;
    private String confirmPwd;
    private MenuItem saveMenuItem;

    /**
     * The host must implement OnPageChangeListener; a failed cast is rethrown naming the context,
     * so a wrong host fails at attach rather than later at the page-change call.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mListener = (OnPageChangeListener) context;
        } catch (Exception e) {
            throw new RuntimeException(context.toString() + " must implement OnPageChangeListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_setting, menu);
    }

    /**
     * Runs again after every supportInvalidateOptionsMenu from the text listeners, so the save
     * button's enabled state follows isSaveEnable; the action view is treated as a ViewGroup whose
     * first child takes the clicks.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        saveMenuItem = menu.findItem(R.id.action_setting_ok);
        saveMenuItem.setVisible(true);
        menu.findItem(R.id.action_message).setVisible(false);
        View view = MenuItemCompat.getActionView(saveMenuItem);
        ((ViewGroup)(view)).getChildAt(0).setEnabled(isSaveEnable);
        ((ViewGroup)(view)).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpChangeUsername();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // httpChangeUsername always returns true, so the save item is reported as handled whether
        // or not a request was sent.
        if (id == R.id.action_setting_ok) {
            return httpChangeUsername();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean httpChangeUsername() {
        // When the form is not valid (for example, Done pressed with an empty field) nothing
        // happens, but the caller still gets true.
        if(isSaveEnable){
            // The username is read from the raw text, while the password comes from
            // BeautyEditText.getContent.
            newUsername = betNewUsername.getText().toString();
            confirmPwd = betPassword.getContent();
            // A 31-character password shows tips_password_too_long and sends nothing; 30
            // characters or fewer goes through.
            if (confirmPwd.length() > 30) {
                showErrorPrompt(getResources().getString(R.string.tips_password_too_long));
            } else {
                // The matching dismiss is in onFinish, which covers success, failure and error
                // replies.
                mLoadingNormalDialog.show();

                if (ScreenUtils.isImeShow(mContext)) {
                    ScreenUtils.hideSoftKeyboardIfShow(mActivity);
                }

                HttpApiClient.changeUsername(newUsername,confirmPwd).enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        // The cached user takes the new name before the detach check, so local
                        // state is updated even when the fragment is gone.
                        App.getUser_2().setUsername(newUsername);
                        if (mActivity == null) {
                            return;
                        }

                        String title=getString(R.string.change_username_title_when_logged);
                        String msg= ViewUtils.getString(R.string.change_username_tip_when_logged,newUsername);

                        CustomAlertDialog customAlertDialog = new CustomAlertDialog(mContext);
                        // The dialog cannot be cancelled, so the only way out is OK, which starts
                        // the re-login.
                        customAlertDialog.builder().setTitle(title).setMsg(msg).setCancelable(false).setIsThemeSingleButton(true).setPositiveButton(R.string.OK, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reLoginIn();
                            }
                        }).show();
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        if (mActivity == null) {
                            return;
                        }
                        showErrorPrompt(getString(R.string.clear_pattern_request_failed));
                    }

                    @Override
                    public void onFinish(Call<BaseBean> call) {
                        super.onFinish(call);
                        mLoadingNormalDialog.dismiss();
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        // Server-reported errors show the server's own message instead of the
                        // generic failure text.
                        showErrorPrompt(errorBean.getErrmsg());
                    }

                });
            }
        }
        return true;
    }

    /**
     * Refreshes the location first and only then logs in, because the login call takes the
     * coordinates.
     */
    private void reLoginIn(){
        final CustomProgressDialog loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        loadingDialog.show();

        LocationCustomManager.getInstance().updateJustLocation(new LocationCustomManager.onLocationCustomManagerInterface() {
            @Override
            public void onLocationCustomManagerCallBack(int state, LocationBean data) {
                // With no location data, empty strings are sent as the coordinates.
                String gps_lat = "";
                String gps_lon = "";
                if(data != null) {
                    gps_lat = data.getGps_latitude();
                    gps_lon = data.getGps_longitude();
                }

                RestClient.login(newUsername,confirmPwd,gps_lat,gps_lon).enqueue(new CustomCallBack<UserBean>() {
                    @Override
                    public void onSuccess(Call<UserBean> call, UserBean userBean) {
                        // The returned bean is overwritten with the credentials the user typed,
                        // and city_name is copied from city, before it is saved as the current
                        // user.
                        userBean.setPassword(confirmPwd);
                        userBean.setUsername(newUsername);
                        userBean.setCity_name(userBean.getCity());
                        saveUser(userBean);

                        ACache mACache = ACache.get(FacebookSdk.getApplicationContext());
                        mACache.put("acache_user_name", newUsername);

                        // The IM connection is closed before the login service is restarted with
                        // the RESTART type, so the service reconnects as the renamed user.
                        RestClient.closeIMConnection();
                        RestClient.login(StartServiceType.TYPE.RESTART.toString());

                        mListener.onPageChange(275, 531);
                    }

                    // A rejected login goes to a full logout to the login screen; a network
                    // failure (onFailure) only shows a prompt and leaves the user where they are.
                    @Override
                    public void onError(BaseBean errorBean) {
                        showErrorPrompt(errorBean.getErrmsg());
                        jumpToLogin();
                    }

                    @Override
                    public void onFinish(Call<UserBean> call) {
                        super.onFinish(call);
                        loadingDialog.cancel();
                    }

                    @Override
                    public void onFailure(Call<UserBean> call, Throwable t) {
                        super.onFailure(call, t);
                        if (mActivity == null) {
                            return;
                        }
                        showErrorPrompt(getString(R.string.request_failed));
                    }
                });
            }
        });

    }

    /**
     * Tears down the session in this order: cancel notifications, close all activities, delete
     * stored users, keep the new username but blank the password, log out of Facebook, zero the
     * notice counters, then open Login and disconnect messaging.
     */
    private void jumpToLogin() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        App.getInstance().removeActivitys();

        // The new name is cached under acache_user_name, as on the success path, so it is what
        // later reads of that key return.
        ACache mACache = ACache.get(FacebookSdk.getApplicationContext());
        mACache.put("acache_user_name", newUsername);

        UniversalDao dao = new UniversalDao(mContext);
        dao.deleteAllUser();

        App.getUser_2().setUsername(newUsername);

        // Only the password is cleared; the username stays, so the saved user still carries the
        // new name.
        App.getUser_2().setPassword("");//清空登录的账号密码
        App.saveUser();
        FacebookBean.getInstance().clear();
        LoginManager.getInstance().logOut();
        // The two count objects can be null and are guarded; the other three counters are plain
        // fields set straight to zero.
        if (App.getInstance().cache_noticeBean.interested_count != null)
            App.getInstance().cache_noticeBean.interested_count.setNew_count(0);
        if (App.getInstance().cache_noticeBean.viewed_count != null)
            App.getInstance().cache_noticeBean.viewed_count.setNew_count(0);
        App.getInstance().cache_noticeBean.message_count = 0;
        App.getInstance().cache_noticeBean.new_meet_count = 0;
        App.getInstance().cache_noticeBean.moment_new_notification_count = 0;
        EventUtils.post(new MainMenuItemClickEvent(MainMenuItemEnum.MATCH_RESET));
        // The Login page opens in a new task with the new username prefilled and extra_open_from
        // set to Splash.
        Bundle bundle = new Bundle();
        bundle.putCharSequence("loginUsername", newUsername);
        bundle.putString("extra_open_from", "Splash");
        ActivityUtils.getInstance().openPage(mContext, "Login", bundle, Intent.FLAG_ACTIVITY_NEW_TASK);

        ACache.get(App.getInstance()).remove("REGISTER_COUNT_CACHE");
        MessageManager messageManager = Utils.getMessageManager();
        // Messaging cleanup is skipped when no MessageManager exists.
        if (messageManager != null) {
            messageManager.disconnectServer();
            messageManager.clearCacheGroupChat();
            messageManager.deleteAllUser();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_username_change, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Created here, so httpChangeUsername can only show it once the view exists.
        mLoadingNormalDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);

        // With no stored username the prompt is replaced by tips_current_email_wrong; otherwise
        // the current name is appended to the layout's text.
        if (TextUtils.isEmpty(App.getUser_2().getUsername())) {
            tvPrompt.setText(R.string.tips_current_email_wrong);
        } else {
            tvPrompt.setText(tvPrompt.getText()+ " " + App.getUser_2().getUsername());
        }

        InputFilter[] filters = new InputFilter[1];
        // Together with the check of at least 6 characters below, this makes a valid new username
        // 6 to 16 characters long.
        filters[0] = new InputFilter.LengthFilter(16);
        betNewUsername.getEditText().setFilters(filters);
        betNewUsername.setOnTextChangedListener(new BeautyEditText.onTextChangedListener() {
            public void onTextChanged() {
                String ss = betNewUsername.getText().toString();
                String temp= StringUtils.StringFilterNameSpace(ss);
                // The field is rewritten only when StringFilterNameSpace changed something, so
                // unchanged text is not set again.
                if(!ss.equals(temp)){
                    betNewUsername.setText(temp);
                }
                ss= betNewUsername.getText().toString();
                // For example, "abcde" (5 characters) leaves the name invalid and "abcdef" (6)
                // makes it valid.
                if (TextUtils.isEmpty(ss.toString()) || ss.length() < 6) {
                    isUsernameRight = false;
                } else {
                    isUsernameRight = true;
                }

                // This listener only ever sets isPasswordRight to true; it is cleared by the
                // password field's listener.
                if (!TextUtils.isEmpty(betPassword.getText().toString())) {
                    isPasswordRight = true;
                }

                if (isUsernameRight && isPasswordRight) {
                    isSaveEnable = true;
                } else {
                    isSaveEnable = false;
                }
                // Triggers onPrepareOptionsMenu so the save button picks up the new isSaveEnable.
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        betNewUsername.setEditViewIMOption(EditorInfo.IME_ACTION_NEXT);

        betPassword.setOnTextChangedListener(new BeautyEditText.onTextChangedListener() {
            public void onTextChanged() {
                String ss = betPassword.getText().toString();
                String temp= StringUtils.StringFilterNumAndChar(ss);
                if(!ss.equals(temp)){
                    betPassword.setText(temp);
                }

                ss = betPassword.getText().toString();
                if (TextUtils.isEmpty(ss)) {
                    isPasswordRight = false;
                } else {
                    isPasswordRight = true;
                }
                // INVISIBLE rather than GONE keeps the clear icon's space in the layout while the
                // field is empty.
                if (ss.length() > 0) {
                    ivClearPassword.setVisibility(View.VISIBLE);
                } else {
                    ivClearPassword.setVisibility(View.INVISIBLE);
                }
                // Mirror of the username listener: here the username flag is only set to true,
                // once the field holds at least 6 characters.
                if (!TextUtils.isEmpty(betNewUsername.getText().toString())) {
                    if (betNewUsername.getText().length() >= 6) {
                        isUsernameRight = true;
                    }
                }
                if (isUsernameRight && isPasswordRight) {
                    isSaveEnable = true;
                } else {
                    isSaveEnable = false;
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        betPassword.setEditViewIMOption(EditorInfo.IME_ACTION_DONE);
        // Done on the password keyboard submits just like the save button; other actions return
        // false and keep default handling.
        betPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    httpChangeUsername();
                    return true;
                }
                return false;
            }
        });
    }


    @OnClickEvent(ids = {"ivDisplayPassword", "btnForgotPassword","ivClearPassword"})
    public void onClickEvent(View view) {
        // Clicks are ignored while detached and when they come too quickly after the previous one.
        if (mActivity != null && !ViewUtils.isFastClick()) {
            int id = view.getId();
            if (id == R.id.btnForgotPassword) {
                openPage("ForgotPsw");
            } else if (id == R.id.ivDisplayPassword) {
                // Switches between masked and plain password text; the icon's selected state
                // follows isShowPassword.
                if (isShowPassword) {
                    ivDisplayPassword.setSelected(false);
                    betPassword.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShowPassword = false;
                } else {
                    ivDisplayPassword.setSelected(true);
                    betPassword.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShowPassword = true;
                }
            } else if (id == R.id.ivClearPassword) {
                betPassword.setText("");
            }
        }
    }
}
