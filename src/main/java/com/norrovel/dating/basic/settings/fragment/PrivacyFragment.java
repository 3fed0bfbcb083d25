/*
 * Shows and edits the signed-in user's privacy settings: a pattern lock, hiding living-with
 * details, hiding from everyone, favorites-only visibility, hiding online status and anonymous
 * browsing. When the view is created it subscribes to EventBus, hides rows switched off by
 * resource flags and fetches the current privacy values. The fetch sets each switch, copies the
 * values into LockSharedpreferences and only then attaches the switch listeners. Each switch
 * change may ask for confirmation, then sends its own request, and a failure puts the switch and
 * its field back. Hide-from-all and favorites-only turn each other off, and the pattern lock state
 * is re-read from LockPatternUtils on resume and whenever the fragment becomes visible.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.settings.dialog.ClearPatternDialog;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.BaseEvent;
import com.norrovel.dating.lib.event.CancelHideFromAllDialogEvent;
import com.norrovel.dating.lib.event.CancelLivingWithDialogEvent;
import com.norrovel.dating.lib.event.CancelPatternDialogEvent;
import com.norrovel.dating.lib.event.CancelShowFavOnlyEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.LockPatternUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautifulSlipButton;
import com.norrovel.dating.lib.widget.BeautyTextView;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.lib.widget.SnackTopPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivacyFragment extends BaseFragment implements PageConfig {

    /**
     * Fields bound by the view-inject annotation from the inflated layout; they are used from
     * initUI onward.
     */
    @BindViewById
    private LinearLayout lnlPatternLock;
    @BindViewById
    private BeautifulSlipButton bsbPatternLock;
    @BindViewById
    private BeautifulSlipButton bsbHideLivingWith;
    @BindViewById
    private BeautifulSlipButton bsbHideFromAll;
    @BindViewById
    private BeautifulSlipButton bsbBrowsingAnonymously;
    @BindViewById
    private TextView tvBrowsingSummary;
    @BindViewById
    private BeautifulSlipButton bsbShowToFavoriteOnly;
    @BindViewById
    private BeautifulSlipButton bsbHideToOnlineStatus;//隐藏在线状态
    @BindViewById
    private BeautyTextView tvChangePattern;
    @BindViewById
    private ProgressCombineView mProgressCombineView;

    /**
     * Dialog for the switch-off path of the pattern lock switch; the change-pattern button builds
     * its own local dialog instead.
     */
    private ClearPatternDialog clearPatternDialog;
    /**
     * Named constants passed to changeHideLivingWith: true asks the server to hide, false to show.
     */
    private final boolean OPEN_HIDE = true;
    private final boolean CLOSE_HIDE = false;
    /**
     * Local copy of whether LockPatternUtils holds a saved pattern, refreshed by
     * updatePatternLockStatus.
     */
    private boolean isPatternLockSetted = false;// lock setting of LockPatternUtils
    private boolean isHideLivingWith = false;
    private boolean isHideFromAll = false;
    private boolean isShowToFavoriteOnly = false;
    private boolean isBrowsingAnonymously;
    private LockPatternUtils mLockPatternUtils = new LockPatternUtils(App.getInstance());

    private OnPageChangeListener mListener;

    /**
     * Raw server values, where "1" means enabled; they keep their defaults when the response lacks
     * the key.
     */
    private String tempOnlyFavoriteCanSee = "0";
    private String tempHideonlinestatus = "0";
    private String tempHideLivingWith = "0";
    /**
     * Server flags read as ints, where 1 means enabled.
     */
    private int anonymous = 0; //匿名模式
    private int hideFromAll = 0;
    private boolean isAppSupportPatternLock = true;
    private boolean isAppShowLivingWith = true;
    /**
     * While true, switching favorites-only off sends a "0" request; it is set false around
     * programmatic switch changes so that an off callback arriving meanwhile only resets it and
     * sends nothing.
     */
    private boolean isCloseSelf = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnPageChangeListener, because onClickEvent routes page
        // changes through it.
        try {
            mListener = (OnPageChangeListener) context;
        } catch (Exception e) {
            // Any failed cast is turned into a RuntimeException that names the context, so a wrong
            // host fails at attach time instead of on first click.
            throw new RuntimeException(context.toString() + " must implement OnPageChangeListener");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_privacy, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Runs each time the view is created, so initUI and its network fetch repeat when the view
        // is rebuilt.
        initUI();
    }

    private void initUI() {
        // EventBus throws if the same subscriber registers twice, and this method can run again
        // for a rebuilt view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // All six switches get animation turned off before the fetch sets their states.
        setAnimation(false);
        // Each row is removed only when its resource flag is false; with the flag true it keeps
        // its layout visibility.
        isAppSupportPatternLock = ViewUtils.getBoolean(R.bool.app_support_pattern_lock);
        if (!isAppSupportPatternLock) {
            lnlPatternLock.setVisibility(View.GONE);
        }
        isAppShowLivingWith = ViewUtils.getBoolean(R.bool.profile_living_with);
        if (!isAppShowLivingWith) {
            bsbHideLivingWith.setVisibility(View.GONE);
        }
        bsbHideFromAll.setBackgroundType(5);
        bsbShowToFavoriteOnly.setBackgroundType(3);
        bsbHideToOnlineStatus.setBackgroundType(3);
        boolean hasHideOnlineStatus = ViewUtils.getBoolean(R.bool.has_hide_online_status);
        if (!hasHideOnlineStatus) {
            bsbHideToOnlineStatus.setVisibility(View.GONE);
        }
        // Listeners are not attached yet; httpRequestPrivacy attaches them after the response or
        // the failure, so the first state updates happen with no listener in place.
        httpRequestPrivacy();
    }

    private void setAnimation(boolean status) {
        bsbHideLivingWith.setSwichStateEnableAnimation(status);
        bsbHideFromAll.setSwichStateEnableAnimation(status);
        bsbBrowsingAnonymously.setSwichStateEnableAnimation(status);
        bsbShowToFavoriteOnly.setSwichStateEnableAnimation(status);
        bsbHideToOnlineStatus.setSwichStateEnableAnimation(status);
        bsbPatternLock.setSwichStateEnableAnimation(status);
    }

    /**
     * 获取用户隐私信息
     */
    private void httpRequestPrivacy() {
        // The loading view stays up until the callback switches to content or to the network-error
        // view.
        mProgressCombineView.showLoading();

        HttpApiClient
                .getProfilePrivacy()
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A null or unparsable body is handled like a failed request.
                        JSONObject jsonObj = null;
                        try {
                            // fastjson parses the raw string body; a null or malformed body leaves
                            // jsonObj null.
                            jsonObj = JSONObject.parseObject(response.body());
                        } catch (Exception e) {
                            // left null: shown as a failed request below
                        }
                        if (jsonObj != null) {
                            // Each key is optional; when it is missing the field keeps its current
                            // value, so a retry keeps values from an earlier successful fetch.
                            // Example: a body of {"hidden_online":"1"} on first load turns on only
                            // the online-status switch, and the other four stay off from their "0"
                            // or 0 defaults.
                            if (jsonObj.containsKey("only_favorite_cansee")) {
                                tempOnlyFavoriteCanSee = jsonObj.getString("only_favorite_cansee");
                            }
                            if (jsonObj.containsKey("hidden_online")) {
                                tempHideonlinestatus = jsonObj.getString("hidden_online");//隐藏在线状态
                            }
                            if (jsonObj.containsKey("hidden_from_all")) {
                                hideFromAll = jsonObj.getIntValue("hidden_from_all");//隐藏信息
                            }
                            if (jsonObj.containsKey("is_hide_living_with")) {
                                tempHideLivingWith = jsonObj.getString("is_hide_living_with");//隐藏同住信息
                            }
                            if (jsonObj.containsKey("anonymous")) {
                                anonymous = jsonObj.getIntValue("anonymous");//匿名模式
                            }

                            // Only the exact string "1" counts as on; null, "0" or any other value
                            // turns the switch off and stores false.
                            if (tempHideLivingWith != null && tempHideLivingWith.equals("1")) {
                                isHideLivingWith = true;
                                bsbHideLivingWith.updateSwichState(true);
                                LockSharedpreferences.saveHideLiving(App.getInstance(), true);
                            } else {
                                isHideLivingWith = false;
                                // With the can_hide_living resource false, the row is hidden only
                                // when hiding is currently off, so a user who already hides can
                                // still see the switch and turn it off.
                                if (!ViewUtils.getBoolean(R.bool.can_hide_living)) {
                                    bsbHideLivingWith.setVisibility(View.GONE);
                                }
                                bsbHideLivingWith.updateSwichState(false);
                                LockSharedpreferences.saveHideLiving(App.getInstance(), false);
                            }
                            if (tempOnlyFavoriteCanSee != null && tempOnlyFavoriteCanSee.equals("1")) {
                                isShowToFavoriteOnly = true;
                                bsbShowToFavoriteOnly.updateSwichState(true);
                                LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), true);
                            } else {
                                isShowToFavoriteOnly = false;
                                bsbShowToFavoriteOnly.updateSwichState(false);
                                LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), false);
                            }
                            if (tempHideonlinestatus != null && tempHideonlinestatus.equals("1")) {
                                bsbHideToOnlineStatus.updateSwichState(true);
                                LockSharedpreferences.saveHideonlinestatus(App.getInstance(), true);
                            } else {
                                bsbHideToOnlineStatus.updateSwichState(false);
                                LockSharedpreferences.saveHideonlinestatus(App.getInstance(), false);
                            }
                            if (hideFromAll == 1) {
                                isHideFromAll = true;
                                bsbHideFromAll.updateSwichState(true);
                                LockSharedpreferences.saveHideToAll(App.getInstance(), true);
                            } else {
                                isHideFromAll = false;
                                bsbHideFromAll.updateSwichState(false);
                                LockSharedpreferences.saveHideToAll(App.getInstance(), false);
                            }
                            if (anonymous == 1) {
                                isBrowsingAnonymously = true;
                                bsbBrowsingAnonymously.updateSwichState(true);
                                LockSharedpreferences.saveBrowsinganonymously(App.getInstance(), true);
                            } else {
                                isBrowsingAnonymously = false;
                                bsbBrowsingAnonymously.updateSwichState(false);
                                LockSharedpreferences.saveBrowsinganonymously(App.getInstance(), false);
                            }
                            // Listeners are attached in both branches, so the switches react to
                            // taps even after a failed fetch.
                            setClickListener();
                            mProgressCombineView.showContent();
                        } else {
                            setClickListener();
                            // The error view's retry click calls httpRequestPrivacy again through
                            // mNetworkErrorClickListener.
                            mProgressCombineView.showNetworkError(mNetworkErrorClickListener);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        setClickListener();
                        mProgressCombineView.showNetworkError(mNetworkErrorClickListener);
                    }
                });
    }

    private void setClickListener() {
        // pattern lock, if tap change pattern button, pop up confirm dialog
        tvChangePattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearPatternDialog clearPatternDialog = new ClearPatternDialog(mContext);
                clearPatternDialog.setTitle(R.string.label_change_pattern);
                clearPatternDialog.setOnRequestResultCallback(new ClearPatternDialog.OnRequestResultCallback() {
                    @Override
                    public void onSuccess() {
                        Bundle bundle = new Bundle();
                        // The help flag is false for both the change and the first-time setup
                        // paths.
                        bundle.putBoolean("SetLockPattern_EXTRA_SET_LOCK_PATTERN_HELP", false);
                        openPage("SetLockPattern", bundle);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
                clearPatternDialog.show();
            }
        });

        bsbPatternLock.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                // Switching on with no saved pattern opens the setup page; the switch is corrected
                // to the real state by updatePatternLockStatus in onResume when the user returns.
                if (isSwitchOn) {
                    if (!isPatternLockSetted) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("SetLockPattern_EXTRA_SET_LOCK_PATTERN_HELP", false);
                        openPage("SetLockPattern", bundle);
                    }
                } else {
                    // Switching off when no pattern exists does nothing; with a pattern the user
                    // must pass ClearPatternDialog before the lock is cleared.
                    if (isPatternLockSetted) {
                        clearPatternDialog = new ClearPatternDialog(mContext);
                        clearPatternDialog.setOnRequestResultCallback(new ClearPatternDialog.OnRequestResultCallback() {
                            @Override
                            public void onSuccess() {
                                // On success the UI goes to the unlocked layout, the field and
                                // switch become false, and then LockPatternUtils deletes the
                                // stored pattern.
                                bsbPatternLock.setBackgroundResource(R.drawable.textbox_background);
                                tvChangePattern.setVisibility(View.GONE);
                                bsbPatternLock.setBackgroundDefault();
                                isPatternLockSetted = false;
                                bsbPatternLock.updateSwichState(isPatternLockSetted);
                                mLockPatternUtils.clearLock();
                            }

                            @Override
                            public void onFailed() {
                                // On failure the lock stays set: the switch goes back on, the
                                // change-pattern row shows again, and an offline popup drops below
                                // the toolbar.
                                isPatternLockSetted = true;
                                bsbPatternLock.updateSwichState(isPatternLockSetted);
                                bsbPatternLock.setBackgroundTop();
                                tvChangePattern.setVisibility(View.VISIBLE);
                                SnackTopPopup snackTopPopup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                                snackTopPopup.showAsDropDown(mToolbar);
                            }
                        });
                        // The dialog is shown only while the host activity is alive.
                        if (mActivity != null && !mActivity.isFinishing()) {
                            clearPatternDialog.show();
                        }
                    }
                }
            }
        });

        bsbHideLivingWith.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                if (isSwitchOn) {
                    // A confirmation dialog opens only on a real off-to-on change; if the field
                    // already says hidden, the callback is ignored.
                    if (!isHideLivingWith) {
                        new CustomAlertDialog(mContext)
                                .builder()
                                .setTitle(R.string.hide_disability_dialog_title)
                                .setMsg(R.string.tips_hid_living_with)
                                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel, the back key and a touch outside all turn the
                                        // switch back off without any request.
                                        isHideLivingWith = false;
                                        bsbHideLivingWith.updateSwichState(isHideLivingWith);
                                    }
                                })
                                .setPositiveButton(R.string.label_hide, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The request is sent before the field is set to true; if
                                        // it fails, changeHideLivingWith sets the field back to
                                        // false.
                                        changeHideLivingWith(OPEN_HIDE);
                                        isHideLivingWith = true;
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        isHideLivingWith = false;
                                        bsbHideLivingWith.updateSwichState(isHideLivingWith);
                                    }
                                })
                                .show();
                    }
                } else {
                    // Switching off sends "0" at once with no confirmation, and when
                    // can_hide_living is false the row then disappears, so it cannot be switched
                    // on again from this screen.
                    changeHideLivingWith(CLOSE_HIDE);
                    isHideLivingWith = false;
                    if (!ViewUtils.getBoolean(R.bool.can_hide_living)) {
                        bsbHideLivingWith.setVisibility(View.GONE);
                    }
                }
            }
        });

        bsbHideFromAll.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                if (isSwitchOn) {
                    // Hide-from-all and favorites-only are mutually exclusive, so confirming here
                    // also turns favorites-only off.
                    if (!isHideFromAll) {
                        new CustomAlertDialog(mContext)
                                .builder()
                                .setTitle(R.string.hide_profile_dialog_title)
                                .setMsg(R.string.hide_profile_dialog_message)
                                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The two dismiss paths write the same preference through
                                        // different contexts, mContext here and the application
                                        // instance in onCancel.
                                        LockSharedpreferences.saveHideToAll(mContext, false);
                                        isHideFromAll = false;
                                        bsbHideFromAll.updateSwichState(isHideFromAll);

                                    }
                                })
                                .setPositiveButton(R.string.label_hide, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The current favorites-only value is passed in so that
                                        // changeProfileStatus can turn it back on if the request
                                        // fails. Example: with favorites-only on, confirming sends
                                        // ("1", true); on error hide-from-all goes back off and
                                        // favorites-only back on.
                                        changeProfileStatus("1", isShowToFavoriteOnly);
                                        LockSharedpreferences.saveHideToAll(App.getInstance(), true);
                                        LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), false);
                                        isShowToFavoriteOnly = false;
                                        isHideFromAll = true;
                                        // isCloseSelf is false only around this one switch update,
                                        // so an off callback from the favorites-only switch here
                                        // does not send its own "0" request, since the
                                        // hide-from-all request already covers it.
                                        isCloseSelf = false;
                                        bsbShowToFavoriteOnly.updateSwichState(isShowToFavoriteOnly);
                                        isCloseSelf = true;
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        LockSharedpreferences.saveHideToAll(App.getInstance(), false);
                                        isHideFromAll = false;
                                        bsbHideFromAll.updateSwichState(isHideFromAll);
                                    }
                                })
                                .show();
                    }
                } else {
                    // Switching off sends "0" with no confirmation; a failure sets the switch back
                    // on in changeProfileStatus.
                    changeProfileStatus("0", isShowToFavoriteOnly);
                    isHideFromAll = false;
                }

            }
        });

        bsbShowToFavoriteOnly.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(final boolean isSwitchOn) {
                // Guests (getIsGuest() == 1) may switch favorites-only off but not on; every other
                // case is handled in the first branch.
                if (!isSwitchOn || App.getUser_2().getIsGuest() != 1) {
                    if (isSwitchOn) {
                        if (!isShowToFavoriteOnly) {
                            new CustomAlertDialog(mContext)
                                    .builder()
                                    .setTitle(R.string.hide_profile_dialog_title)
                                    .setMsg(R.string.hide_profile_dialog_message)
                                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            isShowToFavoriteOnly = false;
                                            bsbShowToFavoriteOnly.updateSwichState(isShowToFavoriteOnly);
                                            isCloseSelf = true;
                                        }
                                    })
                                    .setPositiveButton(R.string.label_hide, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The current hide-from-all value is passed in so that
                                            // a failure in changeShowToFavOnlyStatus can turn it
                                            // back on; locally it is turned off at once because
                                            // the two settings exclude each other.
                                            changeShowToFavOnlyStatus("1", isHideFromAll);
                                            LockSharedpreferences.saveHideToAll(App.getInstance(), false);
                                            LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), true);
                                            isHideFromAll = false;
                                            isShowToFavoriteOnly = true;
                                            bsbHideFromAll.updateSwichState(isHideFromAll);
                                        }
                                    })
                                    .setCanceledOnTouchOutside(true)
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            isShowToFavoriteOnly = false;
                                            bsbShowToFavoriteOnly.updateSwichState(isShowToFavoriteOnly);
                                            isCloseSelf = true;
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        // A user switch-off sends "0"; if the change came from the hide-from-all
                        // confirmation or the guest revert, isCloseSelf is false and no request
                        // goes out. Either way the flag goes back to true for the next change.
                        if (isCloseSelf) {
                            changeShowToFavOnlyStatus("0", isHideFromAll);
                        }
                        isCloseSelf = true;
                        isShowToFavoriteOnly = false;
                        LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), false);
                    }
                } else {
                    // The guest path only acts if favorites-only is not already on; it turns the
                    // switch back off with isCloseSelf false, logs the event and opens the upgrade
                    // page.
                    if (!isShowToFavoriteOnly) {
                        isShowToFavoriteOnly = false;
                        isCloseSelf = false;
                        bsbShowToFavoriteOnly.updateSwichState(isShowToFavoriteOnly);
                        AnalyticsHelper.logEvent("EVENT_UPGRADE_SETTING_PRIVACY_FAVORITES_ONLY");
                        showUpgradeDialog();
                    }
                }
            }
        });

        bsbHideToOnlineStatus.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                // Guests trying to switch on are reset to off and sent to the upgrade page;
                // switching off is allowed for everyone.
                if (isSwitchOn && App.getUser_2().getIsGuest() == 1) {
                    bsbHideToOnlineStatus.updateSwichState(false);
                    AnalyticsHelper.logEvent("EVENT_UPGRADE_SETTING_PRIVACY_FAVORITES_ONLY");
                    showUpgradeDialog();
                } else {
                    if (isSwitchOn) {
                        changeHideOnlineStatus("1");
                        // The preference is written right away as well as again in onSuccess, so
                        // it shows the requested value before the server answers; onFailure resets
                        // only the switch.
                        LockSharedpreferences.saveHideonlinestatus(App.getInstance(), true);
                    } else {
                        changeHideOnlineStatus("0");
                        LockSharedpreferences.saveHideonlinestatus(App.getInstance(), false);
                    }
                }
            }
        });
        bsbBrowsingAnonymously.setOnSwitchExtentListener(new BeautifulSlipButton.OnSwitchExtendListener() {
            @Override
            public void onSwitchExtend(boolean isSwitchOn) {
                // Same guest rule as favorites-only: anyone may switch off, and only non-guests
                // may switch on.
                if (App.getUser_2().getIsGuest() != 1 || !isSwitchOn) {
                    if (isSwitchOn) {
                        // This path leaves isBrowsingAnonymously unchanged; only
                        // changeBrowsingStatus's onFailure writes it.
                        changeBrowsingStatus("1");
                    } else {
                        changeBrowsingStatus("0");
                    }

                } else {
                    // The guest revert runs only when the field says anonymous browsing is off;
                    // then the switch is set back off and the upgrade page opens.
                    if (!isBrowsingAnonymously) {
                        isBrowsingAnonymously = false;
                        bsbBrowsingAnonymously.updateSwichState(isBrowsingAnonymously);
                        AnalyticsHelper.logEvent("EVENT_UPGRADE_SETTING_PRIVACY_BROWSE_ANONYMOUS");
                        showUpgradeDialog();
                    }
                }
            }
        });
    }

    /**
     * 修改是否隐藏同住信息
     *
     * @param status 是否隐藏标识
     */
    private void changeHideLivingWith(final boolean status) {
        // changeProfilePrivacy takes four optional values; across this file the first carries
        // living-with, the second favorites-only, the third hide-from-all and the fourth online
        // status, and null leaves a value out.
        RestClient
                .changeProfilePrivacy(status ? "1" : "0", null, null, null)
                .enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        // The preference is stored only after the server accepts the change.
                        LockSharedpreferences.saveHideLiving(App.getInstance(), status);
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        // A server-side error sets both the field and the switch back to the state
                        // before the change.
                        isHideLivingWith = !status;
                        bsbHideLivingWith.updateSwichState(!status);
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        // After a transport failure the fragment may already be detached, and
                        // getString and the popup need an attached fragment, so the method returns
                        // early without reverting.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        SnackTopPopup snackTopPopup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                        snackTopPopup.showAsDropDown(mToolbar);
                        // Only the switch is reverted here; isHideLivingWith keeps the value the
                        // listener gave it.
                        bsbHideLivingWith.updateSwichState(!status);
                    }
                });
    }

    /**
     * 修改是否对所有人隐藏
     */
    private void changeProfileStatus(final String param, final boolean isSwitch) {
        RestClient
                .changeProfilePrivacy(null, null, param, null)
                .enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        // Only "1" and "0" are acted on; any other param leaves preferences
                        // untouched.
                        if ("1".equals(param) || "0".equals(param)) {
                            if ("1".equals(param)) {
                                LockSharedpreferences.saveHideToAll(App.getInstance(), true);
                            } else if ("0".equals(param)) {
                                LockSharedpreferences.saveHideToAll(App.getInstance(), false);
                                // The profile_any_hidden flag in the stored user is cleared only
                                // when favorites-only is also off per preferences, because that
                                // setting still hides the profile otherwise.
                                if (!LockSharedpreferences.getShowtofavoriteonly(App.getInstance())) {
                                    UserBean userBean = getUser();
                                    userBean.getComplete_profile_info().getPrivacy().setProfile_any_hidden("0");
                                    saveUser(userBean);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        // Rollback after a failed "1": hide-from-all goes back off, and
                        // favorites-only goes back on if it was on before (isSwitch). A failed "0"
                        // turns hide-from-all back on.
                        if ("1".equals(param)) {
                            isHideFromAll = false;
                            bsbHideFromAll.updateSwichState(false);
                            if (isSwitch) {
                                isShowToFavoriteOnly = true;
                                bsbShowToFavoriteOnly.updateSwichState(true);
                            }
                        } else {
                            isHideFromAll = true;
                            bsbHideFromAll.updateSwichState(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        SnackTopPopup snackTopPopup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                        snackTopPopup.showAsDropDown(mToolbar);
                        // Same rollback as onError, but after the offline popup, and only while
                        // the fragment is attached.
                        if ("1".equals(param)) {
                            bsbHideFromAll.updateSwichState(false);
                            isHideFromAll = false;
                            if (isSwitch) {
                                bsbShowToFavoriteOnly.updateSwichState(true);
                                isShowToFavoriteOnly = true;
                            }

                        } else {
                            bsbHideFromAll.updateSwichState(true);
                            isHideFromAll = true;
                        }

                    }
                });
    }

    /**
     * Opens the "Upgrade" page through ActivityUtils rather than a dialog, and only while the host
     * activity is alive.
     */
    private void showUpgradeDialog() {
        if (mActivity != null && !mActivity.isFinishing()) {
            ActivityUtils.getInstance().openPage(mContext, "Upgrade");
        }
    }

    /**
     * The isHideFromAll parameter hides the field of the same name, so the field is written
     * through PrivacyFragment.this below.
     */
    private void changeShowToFavOnlyStatus(final String param, final boolean isHideFromAll) {
        RestClient
                .changeProfilePrivacy(null, param, null, null)
                .enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        // Mirrors changeProfileStatus: a confirmed "0" clears profile_any_hidden
                        // in the stored user only if hide-from-all is also off per preferences.
                        if ("1".equals(param) || "0".equals(param)) {
                            if ("1".equals(param)) {
                                LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), true);
                            } else if ("0".equals(param)) {
                                LockSharedpreferences.saveShowtofavoriteonly(App.getInstance(), false);
                                if (!LockSharedpreferences.getHideToAll(App.getInstance())) {
                                    UserBean userBean = getUser();
                                    userBean.getComplete_profile_info().getPrivacy()
                                            .setProfile_any_hidden("0");
                                    saveUser(userBean);
                                }
                            }
                        }
                    }

                    // A server-side error changes nothing here; the switch and fields keep the
                    // user's choice.
                    @Override
                    public void onError(BaseBean errorBean) {

                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        SnackTopPopup snackTopPopup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                        snackTopPopup.showAsDropDown(mToolbar);
                        // A failed "1" turns favorites-only back off and restores hide-from-all if
                        // it was on when the request was sent; a failed "0" turns favorites-only
                        // back on.
                        if ("1".equals(param)) {
                            bsbShowToFavoriteOnly.updateSwichState(false);
                            isShowToFavoriteOnly = false;
                            if (isHideFromAll) {
                                bsbHideFromAll.updateSwichState(true);
                                PrivacyFragment.this.isHideFromAll = true;
                            }

                        } else {
                            bsbShowToFavoriteOnly.updateSwichState(true);
                            isShowToFavoriteOnly = true;
                        }

                    }
                });
    }

    /**
     * 是否隐藏在线状态
     */
    private void changeHideOnlineStatus(final String param) {
        RestClient
                .changeProfilePrivacy(null, null, null, param).enqueue(
                new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        // Unlike the other two profile-status calls, a confirmed "0" here clears
                        // profile_any_hidden without checking the other hiding settings.
                        if ("1".equals(param)) {
                            LockSharedpreferences.saveHideonlinestatus(App.getInstance(), true);
                        } else if ("0".equals(param)) {
                            LockSharedpreferences.saveHideonlinestatus(App.getInstance(), false);
                            UserBean userBean = getUser();
                            userBean.getComplete_profile_info().getPrivacy()
                                    .setProfile_any_hidden("0");
                            saveUser(userBean);
                        }
                    }

                    @Override
                    public void onError(BaseBean errorBean) {

                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        SnackTopPopup snackTopPopup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                        snackTopPopup.showAsDropDown(mToolbar);
                        // Only the switch is reverted; the preference written by the listener
                        // before the request keeps the requested value.
                        if ("1".equals(param)) {
                            bsbHideToOnlineStatus.updateSwichState(false);
                        } else {
                            bsbHideToOnlineStatus.updateSwichState(true);
                        }

                    }
                });
    }

    /**
     * 是否匿名浏览
     */
    private void changeBrowsingStatus(final String param) {
        // Anonymous browsing uses its own endpoint, and only a transport failure triggers any
        // handling.
        RestClient
                .changeAnonymousBrowse(param).enqueue(
                new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {

                    }

                    @Override
                    public void onError(BaseBean errorBean) {

                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        SnackTopPopup snackTopPopup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                        snackTopPopup.showAsDropDown(mToolbar);
                        // A failed "1" sets switch and field back off, and a failed "0" sets them
                        // back on.
                        if ("1".equals(param)) {
                            bsbBrowsingAnonymously.updateSwichState(false);
                            isBrowsingAnonymously = false;
                        } else {
                            bsbBrowsingAnonymously.updateSwichState(true);
                            isBrowsingAnonymously = true;
                        }

                    }
                });
    }

    /**
     * Bound by the view-inject annotation to the two views named in ids.
     */
    @OnClickEvent(ids = {"btvBlockList", "lnlDisableAccount"})
    public void onClickEvent(View v) {
        // Taps that ViewUtils.isFastClick flags as too quick are ignored, so a double tap does not
        // change page twice.
        if (!ViewUtils.isFastClick()) {
            int id = v.getId();
            if (id == R.id.btvBlockList) {
                // Fixed page codes go to the host's OnPageChangeListener, which performs the
                // navigation.
                mListener.onPageChange(260, 259);
            } else if (id == R.id.lnlDisableAccount) {
                mListener.onPageChange(260, 264);
            }
        }
    }

    /**
     * Delivered on the main thread because each branch updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateState(BaseEvent event) {
        // A pattern-dialog cancel event means the lock stays set, so the switch is forced on
        // without consulting LockPatternUtils.
        if (event instanceof CancelPatternDialogEvent) {
            isPatternLockSetted = true;
            bsbPatternLock.updateSwichState(isPatternLockSetted);
        } else if (event instanceof CancelHideFromAllDialogEvent) {
            // The other three cancel events resync the field and switch from the stored
            // preference, which holds the last value written by this fragment or the fetch.
            // Example: a CancelHideFromAllDialogEvent with the preference false turns the
            // hide-from-all switch off.
            if (LockSharedpreferences.getHideToAll(App.getInstance())) {
                isHideFromAll = true;
                bsbHideFromAll.updateSwichState(isHideFromAll);
            } else {
                isHideFromAll = false;
                bsbHideFromAll.updateSwichState(isHideFromAll);
            }
        } else if (event instanceof CancelLivingWithDialogEvent) {
            if (LockSharedpreferences.getHideLiving(App.getInstance())) {
                isHideLivingWith = true;
                bsbHideLivingWith.updateSwichState(isHideLivingWith);
            } else {
                isHideLivingWith = false;
                bsbHideLivingWith.updateSwichState(isHideLivingWith);
            }
        } else if (event instanceof CancelShowFavOnlyEvent) {
            if (LockSharedpreferences.getShowtofavoriteonly(App.getInstance())) {
                isShowToFavoriteOnly = true;
                bsbShowToFavoriteOnly.updateSwichState(isShowToFavoriteOnly);
            } else {
                isShowToFavoriteOnly = false;
                bsbShowToFavoriteOnly.updateSwichState(isShowToFavoriteOnly);
            }
        }
    }

    /**
     * Retry handler for the network-error view; it is created with the fragment, so it already
     * exists when httpRequestPrivacy first passes it.
     */
    private View.OnClickListener mNetworkErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            httpRequestPrivacy();
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Covers fragments shown and hidden with show/hide, where onResume does not run again.
        if (!hidden) {
            updatePatternLockStatus();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before the view exists, so the check keeps updatePatternLockStatus
        // from touching unbound views.
        if (isVisibleToUser && getView() != null) {
            updatePatternLockStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs after returning from the SetLockPattern page, which is how a newly saved
        // pattern turns the switch on.
        updatePatternLockStatus();
    }

    /**
     * 更新图案锁状态
     */
    private void updatePatternLockStatus() {
        // The saved pattern in LockPatternUtils decides the state: with one the switch is on and
        // the change-pattern row shows; without one both are reset.
        if (mLockPatternUtils.savedPatternExists()) {
            isPatternLockSetted = true;
            bsbPatternLock.updateSwichState(isPatternLockSetted);
            bsbPatternLock.setBackgroundType(5);
            tvChangePattern.setVisibility(View.VISIBLE);
            tvChangePattern.setBackgroundType(4);
        } else {
            isPatternLockSetted = false;
            bsbPatternLock.updateSwichState(isPatternLockSetted);
            bsbPatternLock.setBackgroundType(4);
            bsbPatternLock.setBackgroundDefault();
            tvChangePattern.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Both onDestroy and onDetach unregister, so the subscription ends at whichever of the two
        // runs first.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

}
