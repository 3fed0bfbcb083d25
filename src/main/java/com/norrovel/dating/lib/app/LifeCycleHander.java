package com.norrovel.dating.lib.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.LockPatternUtils;

/**
 * Follows whether the app is in the foreground. When a signed-in user with an unlock pattern
 * brings the app back from the background, the pattern page is shown over it.
 */
public class LifeCycleHander implements Application.ActivityLifecycleCallbacks {

    /**
     * Turned off while the app sends the user to another app (camera, gallery) that it expects
     * back, so returning from it does not ask for the pattern.
     */
    public static boolean allowShowLockPage = true;

    /**
     * Number of started activities; the app counts as in the foreground while this is above zero.
     */
    private int mStartedCount = 0;
    private boolean mWasInBackground = false;

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
        // Only the first start after a full stop counts. When moving between the app's own pages,
        // the next page starts before the last one stops, so the count never reaches zero.
        if (mStartedCount == 1) {
            App.isApplicationToBackground = false;
            if (mWasInBackground) {
                mWasInBackground = false;
                showLockPageIfNeeded(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count from going below zero when a stop arrives for a start that was never
        // counted.
        if (mStartedCount > 0) {
            mStartedCount--;
        }
        // A stop caused by rotation or another configuration change is not a trip to the
        // background, because the activity comes straight back.
        if (mStartedCount == 0 && !activity.isChangingConfigurations()) {
            App.isApplicationToBackground = true;
            mWasInBackground = true;
        }
    }

    private void showLockPageIfNeeded(Activity activity) {
        if (!allowShowLockPage || !activity.getResources().getBoolean(R.bool.app_support_pattern_lock)) {
            return;
        }
        UserBean user = App.getUser_2();
        if (TextUtils.isEmpty(user.getUsername()) || TextUtils.isEmpty(user.getPassword())) {
            return;
        }
        Class<?> lockPage = CorePageManager.getInstance().getPageByName("ValidateLockPattern");
        // Skip when the page being started is the lock page itself, or a second copy would stack
        // on top of it.
        if (lockPage == null || lockPage.isInstance(activity)) {
            return;
        }
        if (new LockPatternUtils(activity).savedPatternExists()) {
            ActivityUtils.getInstance().openPage(activity, "ValidateLockPattern");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
