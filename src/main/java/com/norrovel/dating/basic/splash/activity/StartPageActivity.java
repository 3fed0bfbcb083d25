/*
 * Shows an opening screen for two seconds, then opens the page named in the extra_target_open_page
 * extra and finishes. "Main" goes through ActivityUtils with the pattern-lock flag, any other
 * non-empty name goes through openPage, and an empty or missing name only finishes.
 */
package com.norrovel.dating.basic.splash.activity;

import android.os.Handler;
import android.text.TextUtils;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;

@BindLayoutById(layoutId = "activity_start_page")
public class StartPageActivity extends BaseActivity implements ActivityIntentConfig {

    private String targetOpenPage;

    private Handler handler;
    private Runnable runnable;

    @Override
    protected void getExtraData() {
        // The launching intent must carry extras, as TransferActivity's bundle does; otherwise
        // getExtras() returns null.
        targetOpenPage = getIntent().getExtras().getString(
                "extra_target_open_page");
    }

    @Override
    protected void initUI() {

        handler = new Handler();
        runnable = new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(targetOpenPage)) {
                    if (targetOpenPage.equals("Main")) {

                        boolean isAppSupportPatternLock = ViewUtils.getBoolean(R.bool.app_support_pattern_lock);

                        ActivityUtils.getInstance().openPageMain(mContext,
                                isAppSupportPatternLock);
                    } else {
                        openPage(targetOpenPage);
                    }
                }
                finish();
            }
        };

        // The delay is 2000 milliseconds.
        handler.postDelayed(runnable, 2000);
    }

    @Override
    protected void onDestroy() {
        if (handler != null && runnable != null) {
            // Removing the pending runnable stops a page from opening after this screen is
            // destroyed early, for example by Back during the two seconds.
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }
}
