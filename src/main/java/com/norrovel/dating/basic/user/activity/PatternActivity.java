/*
 * Locks the app behind an unlock pattern that the user must redraw. LockPatternView reports
 * drawing through mChooseNewLockPatternListener. A correct pattern finishes the screen, opening
 * Main first when launched with open_validate_lock_from_disppatch. Wrong patterns of at least four
 * cells count toward a limit of five; reaching it shows a dialog whose button logs the user out
 * via mLogoutRunnable. Below the limit, the wrong pattern is cleared after one second. The two
 * buttons either switch account or reset the pattern through ClearPatternDialog. Back asks whether
 * to exit the whole app.
 */
package com.norrovel.dating.basic.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.dialog.ClearPatternDialog;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.LockPatternUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.view.LockPatternView;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

@BindLayoutById(layoutId = "activity_pattern")
public class PatternActivity extends ToolbarActivity implements ActivityIntentConfig, IntentExtraDataKeyConfig {

    @BindViewById
    private LockPatternView mLockPatternView;
    @BindViewById
    private TextView tvPrompt;
    @BindViewById
    private SimpleDraweeView ivAvatar;
    @BindViewById
    private TextView tvUserName;
    /**
     * Counts only wrong patterns of four or more cells. This class only ever increments it, so
     * each new instance starts again at zero.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;

    private Animation mShakeAnim;
    private CountDownTimer mCountdownTimer = null;
    private Handler mHandler = new Handler();

    /**
     * Posted on the pattern view with a one-second delay after a wrong attempt. It is removed when
     * a new drawing starts or the pattern is cleared, so a stale clear cannot wipe a fresh
     * pattern.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };


    /**
     * Passes the username on so the login page can receive it. Only the cached password is
     * blanked, whereas btnChangeAccount blanks both the cached name and password.
     */
    private Runnable mLogoutRunnable = new Runnable() {
        public void run() {

            Bundle bundle = new Bundle();
            if (getUser_2() != null) {
                bundle.putCharSequence("loginUsername", getUser_2().getUsername());
            }
            ACache.get(mContext).put("acache_pass_word","");
            Utils.logout(mContext, bundle, "Login", true);
        }
    };

    /**
     * Built at field initialisation with this activity as context, and reused for the
     * attempt-limit dialog.
     */
    CustomAlertDialog wrongPatternDialog = new CustomAlertDialog(this);
    private boolean isStartApp = false;

    @Override
    protected void getExtraData() {

        // True when launched with this extra; a correct pattern then also opens Main.
        isStartApp = getIntent().getBooleanExtra("open_validate_lock_from_disppatch", false);
    }

    protected void initTopBar() {
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    protected void initUI() {

        // 设置图案监听
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        // 设置触感反馈
        mLockPatternView.setTactileFeedbackEnabled(true);
        // 加载振动动画
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);

        PhotoLoader.setMyAvatar(ivAvatar);

        if (getUser_2() != null) {
            String un = getUser_2().getUsername();
            // Keep the first two characters (and the last two of longer names), mask the rest
            if (un.length() <= 4) {
                // Example: "bob" becomes "bo***", "alexander" becomes "al***er", and an empty name
                // becomes "***".
                un = un.substring(0, Math.min(2, un.length())) + "***";
            } else {
                un = un.substring(0, 2) + "***" + un.substring(un.length() - 2);
            }
            tvUserName.setText(un);
        }
        // The decor view can be null early, so the keyboard is hidden only when a window token
        // exists.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        tvPrompt.setText(R.string.tips_pattern_invalid);
    }

    @OnClickEvent(ids = {"btnChangeAccount", "btnForgotPattern"})
    public void onButtonClick(View view) {

        int id = view.getId();
        if (id == R.id.btnChangeAccount) {

            // Blanks the cached name and password before logging out to the login page.
            ACache mACache = ACache.get(mContext);
            mACache.put("acache_user_name", "");
            mACache.put("acache_pass_word", "");


            Utils.logout(PatternActivity.this, null, "Login", true);

        } else if (id == R.id.btnForgotPattern) {

            ClearPatternDialog clearPatternDialog = new ClearPatternDialog(mContext);
            clearPatternDialog.setTitle(R.string.btn_forgot_pattern);
            clearPatternDialog.setMsg(R.string.tips_reset_pattern);
            clearPatternDialog.setOnRequestResultCallback(new ClearPatternDialog.OnRequestResultCallback() {
                @Override
                public void onSuccess() {
                    Bundle bd = new Bundle();
                    bd.putBoolean("extra_need_open_main", true);
                    // Saving null clears the stored pattern. PatternSetActivity then opens with
                    // extra_need_open_main true, and this lock screen finishes.
                    new LockPatternUtils(App.getInstance()).saveLockPattern(null);
                    ActivityUtils.getInstance().switchActivity(mContext, PatternSetActivity.class, bd);
                    PatternActivity.this.finish();
                }

                @Override
                public void onFailed() {
                }
            });
            clearPatternDialog.setBackToPatternPage(true);
            clearPatternDialog.show();
        }
    }

    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern != null) {
                LockPatternUtils mLockPatternUtils;
                mLockPatternUtils = new LockPatternUtils(getApplicationContext());
                // LockPatternUtils compares the drawn cells with the stored pattern.
                if (mLockPatternUtils.checkPattern(pattern)) {
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    // Main opens with CLEAR_TOP only for an app-start launch; in every correct
                    // case this screen finishes.
                    if (isStartApp) {
                        openPage("Main", Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                    finish();
                } else {
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // Example: the third counted failure gives retry 2 and "2 times", the fourth
                    // gives retry 1 and "time", and the fifth gives 0, so no count is shown and
                    // the limit branch below takes over. Patterns shorter than four cells show the
                    // too-short text and are not counted.
                    if (pattern.size() >= 4) {
                        mFailedPatternAttemptsSinceLastTimeout++;
                        int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
                        if (retry > 0) {
                            String time = "times";
                            if (retry == 1) {
                                time = "time";
                            }
                            tvPrompt.setText(String.format(mResources.getString(R.string.tips_draw_times_left), retry, time));
                            tvPrompt.setTextColor(Color.RED);
                            tvPrompt.startAnimation(mShakeAnim);
                        }
                    } else {
                        tvPrompt.setTextColor(Color.RED);
                        tvPrompt.setText(R.string.tips_pattern_too_short);
                        tvPrompt.startAnimation(mShakeAnim);
                    }
                    // At the limit the pattern clears at once and the dialog's OK posts the
                    // logout. Below it, the wrong pattern stays visible for one second.
                    if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
                        tvPrompt.setText(R.string.tips_pattern_incorrect);
                        tvPrompt.setTextColor(Color.RED);
                        tvPrompt.startAnimation(mShakeAnim);
                        mLockPatternView.clearPattern();
                        wrongPatternDialog.builder().setMsg(R.string.tips_draw_times_achieve_max)
                                .setPositiveButton(R.string.label_ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        mHandler.post(mLogoutRunnable);
                                    }
                                });
                        wrongPatternDialog.show();
                    } else {
                        // Clear the pattern.
                        mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
                    }
                }
            }
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        private void patternInProgress() {
        }
    };

    @Override
    public void onBackPressed() {

        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.builder().setMsg(R.string.tips_exit_app).setPositiveButton(R.string.label_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this task's activities, then System.exit ends the process.
                finishAffinity();
                System.exit(0);
            }
        }).setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a countdown only if one was set.
        if (mCountdownTimer != null)
            mCountdownTimer.cancel();
    }
}
