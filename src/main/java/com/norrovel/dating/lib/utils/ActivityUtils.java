/*
 * Starts screens for the app in two ways: the switchActivity and switchActivityforResult overloads
 * build explicit Intents to a given Activity class, while the openPage and gotoPage overloads pass
 * a page alias to the CorePageManager singleton, for Activities or for fragments in a container.
 * The shorter overloads fill in null bundles or a flags value of -1 and pass on to the fuller
 * ones. openPageMain decides whether the user lands on the main page, the lock-pattern setup page
 * or the lock-pattern check page. It bases that choice on the saved lock pattern and a marker in
 * the current user's ACache. One instance is created lazily and shared through getInstance.
 */
package com.norrovel.dating.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.config.ACacheKeyConfig;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.corepage.CorePageManager;

/**
 * Activity相关跳转工具类
 */
public class ActivityUtils implements ActivityIntentConfig,
        IntentExtraDataKeyConfig, ACacheKeyConfig {

    public final static String TAG = "ActivityUtils";
    /**
     * Shared instance; it stays null until the first getInstance call.
     */
    public static ActivityUtils instatnce;


    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static ActivityUtils getInstance() {
        if (instatnce == null) {
            synchronized (ActivityUtils.class) {
                if (instatnce == null) {
                    instatnce = new ActivityUtils();
                }
            }
        }

        return instatnce;
    }

    /**
     * 切换Activity，可传flags
     *
     * @param mContext
     * @param activityClass
     * @param bd
     * @param flags
     */
    public void switchActivity(Context mContext, Class<?> activityClass, Bundle bd, int flags) {
        Intent it = new Intent();
        it.setFlags(flags);
        it.setClass(mContext, activityClass);

        if (bd != null)
            it.putExtras(bd);

        mContext.startActivity(it);
    }

    /**
     * 切换Activity，回调处理，可传flags
     *
     * @param mContext
     * @param activityClass
     * @param bd
     * @param flags
     */
    public void switchActivityforResult(Context mContext, Class<?> activityClass, Bundle bd, int flags, int requestCode) {
        // -1 means "no flags" here, which lets the four-argument overload share this method
        // without setting any flags.
        Intent it = new Intent();
        if (-1 != flags) it.setFlags(flags);

        it.setClass(mContext, activityClass);

        if (bd != null)
            it.putExtras(bd);

        ((Activity) mContext).startActivityForResult(it, requestCode);
    }

    /**
     * 切换Activity，回调处理
     *
     * @param mContext
     * @param activityClass
     * @param bd
     * @param requestCode
     */
    public void switchActivityforResult(Context mContext, Class<?> activityClass, Bundle bd, int requestCode) {
        switchActivityforResult(mContext, activityClass, bd, -1, requestCode);
    }

    /**
     * 切换Activity
     *
     * @param mContext
     * @param activityClass
     * @param bd
     */
    public void switchActivity(Context mContext, Class<?> activityClass, Bundle bd) {
        Intent it = new Intent();
        // Only this overload checks the context; with a null mContext it returns without starting
        // anything.
        if (mContext != null) {
            it.setClass(mContext, activityClass);

            if (bd != null)
                it.putExtras(bd);

            mContext.startActivity(it);
        }
    }

    /**
     * 切换Activity，可传flags
     *
     * @param mContext
     * @param activityClass
     * @param flags
     */
    public void switchActivity(Context mContext, Class<?> activityClass, int flags) {
        switchActivity(mContext, activityClass, null, flags);
    }

    /**
     * 切换Activity
     *
     * @param mContext
     * @param activityClass
     */
    public void switchActivity(Context mContext, Class<?> activityClass) {
        switchActivity(mContext, activityClass, null);
    }

    /**
     * 打开MAIN页面
     *
     * @param mContext
     */
    public void openPageMain(Context mContext, boolean isAppSupportPatternLock) {
        // A call to this overload always counts as not coming from login, so when a lock pattern
        // is saved it leads to the validation page.
        openPageMain(mContext, false, isAppSupportPatternLock);
    }

    /**
     * 打开MAIN页面
     *
     * @param mContext
     * @param isFromLogin
     * @param isAppSupportPatternLock
     * @param bundle
     */
    public void openPageMain(Context mContext, boolean isFromLogin, Bundle bundle,
                             boolean isAppSupportPatternLock) {
        //判断是否支持手势密码
        if (!isAppSupportPatternLock) {
            openPage(mContext, "Main", bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            LockPatternUtils mLockPatternUtils = new LockPatternUtils(mContext);
            if (!mLockPatternUtils.savedPatternExists()) {
                UserBean bean = App.getUser_2();
                // With no current user, nothing is opened.
                if (bean != null) {
                    ACache mACache = ACache.get(mContext, bean.getUsr_id());
                    String isSkip = mACache.getAsString("SetLockPatternActivity_is_show");
                    if (TextUtils.isEmpty(isSkip)) {
                        // The caller's bundle is reused when present, so the extra flags added
                        // below also end up in that caller's Bundle object.
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putBoolean("extra_need_open_main", true);
                        bundle.putBoolean("is_from_register", true);
                        openPage(mContext, "SetLockPattern",
                                bundle);
                    } else if (mACache.getAsString("SetLockPatternActivity_is_show").equals("SetLockPatternActivity_is_show")) {
                        openPage(mContext, "Main", bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                }
            } else {
                if (isFromLogin) {
                    openPage(mContext, "Main", bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    // This flag tells the validation page that it was opened from this dispatch
                    // path and not from somewhere else.
                    bundle.putBoolean("open_validate_lock_from_disppatch", true);
                    openPage(mContext, "ValidateLockPattern",
                            bundle);
                }
            }
        }

    }

    /**
     * 打开MAIN页面
     *
     * @param mContext
     * @param isFromLogin
     * @param isAppSupportPatternLock
     */
    public void openPageMain(Context mContext, boolean isFromLogin,
                             boolean isAppSupportPatternLock) {
        openPageMain(mContext, isFromLogin, null, isAppSupportPatternLock);
    }

    /**
     * 打开相应的页面
     *
     * @param mContext
     * @param nameAlias
     */
    public void openPage(Context mContext, String nameAlias) {
        // The bundle-less openPage overloads pass null to the manager, and the flag-less ones use
        // the manager's own overload without flags.
        CorePageManager.getInstance().openPage(mContext, nameAlias, null);
    }

    /**
     * 打开相应的页面
     *
     * @param mContext
     * @param nameAlias
     * @param flags
     */
    public void openPage(Context mContext, String nameAlias, int flags) {
        CorePageManager.getInstance().openPage(mContext, nameAlias, null, flags);
    }

    /**
     * 打开相应的页面
     *
     * @param mContext
     * @param nameAlias
     * @param bundle
     */
    public void openPage(Context mContext, String nameAlias, Bundle bundle) {
        CorePageManager.getInstance().openPage(mContext, nameAlias, bundle);
    }

    /**
     * 打开相应的页面
     *
     * @param mContext
     * @param nameAlias
     * @param bundle
     * @param flags
     */
    public void openPage(Context mContext, String nameAlias, Bundle bundle, int flags) {
        CorePageManager.getInstance().openPage(mContext, nameAlias, bundle, flags);
    }

    /**
     * 打开相应的页面
     *
     * @param mActivity
     * @param nameAlias
     * @param bundle
     */
    public void openPageForResult(Activity mActivity, String nameAlias, Bundle bundle, int requestCode) {
        CorePageManager.getInstance().openPageForResult(mActivity, nameAlias, bundle, requestCode);
    }

    /**
     * 打开相应的fragment page
     *
     * @param fragmentContainerID
     * @param fragmentManager
     * @param pageName
     * @param bundle
     * @param animations
     * @param addToBackStack      添加到BackStack
     */
    public Fragment openPage(int fragmentContainerID, FragmentManager fragmentManager, String pageName, Bundle bundle, int[] animations, boolean addToBackStack) {
        // Returns the Fragment that the manager reports; addToBackStack decides whether Back can
        // undo this transaction.
        return CorePageManager.getInstance().openPage(fragmentContainerID, fragmentManager, pageName, bundle, animations, addToBackStack);
    }

    /**
     * 跳转到相应的fragment page
     *
     * @param fragmentContainerID
     * @param fragmentManager
     * @param pageName
     * @param bundle
     * @param animations
     */
    public Fragment gotoPage(int fragmentContainerID, FragmentManager fragmentManager, String pageName, Bundle bundle, int[] animations) {
        // Unlike openPage, this takes no back-stack flag, so how that is handled is up to
        // CorePageManager.gotoPage.
        return CorePageManager.getInstance().gotoPage(fragmentContainerID, fragmentManager, pageName, bundle, animations);
    }
}
