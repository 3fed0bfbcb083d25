package com.norrovel.dating.basic.main.activity;

import android.view.View;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.fragment.UploadPhotoFragment;
import com.norrovel.dating.basic.main.listener.OnInitUserProfileListener;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;

/**
 * First screen after sign-up: asks for a first photo (UploadPhotoFragment). An uploaded photo or
 * Skip leads on to Main, through the pattern-lock setup when the app supports it.
 */
@BindLayoutById(layoutId = "activity_init_user_profile")
public class InitUserProfileActivity extends BaseActivity implements OnInitUserProfileListener {

    /**
     * Guards finishFlow so this instance opens Main at most once.
     */
    private boolean isFinishedFlow = false;

    @Override
    protected void initUI() {
        // Does not throw if the state is already saved; the change is then left out of that saved
        // state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flInitProfileContent, new UploadPhotoFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void onPhotoUploadedSuccessful() {
        finishFlow();
    }

    @Override
    public void onSkipClickListener(View view) {
        finishFlow();
    }

    /**
     * Several upload events can each report success; Main is opened once.
     */
    private void finishFlow() {
        if (isFinishedFlow || isFinished()) {
            return;
        }
        isFinishedFlow = true;
        ActivityUtils.getInstance().openPageMain(mContext, true,
                ViewUtils.getBoolean(R.bool.app_support_pattern_lock));
        // Finished after Main is opened, so Back does not return to this screen.
        finish();
    }
}
