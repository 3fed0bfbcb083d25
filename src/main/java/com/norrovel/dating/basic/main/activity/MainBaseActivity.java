package com.norrovel.dating.basic.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.activity.aries.RequestProfileSuccessCallback;
import com.norrovel.dating.basic.main.widget.LeftMenuView;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.VersionListBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.ShowOrHideBannerEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.DownloadService;
import com.norrovel.dating.lib.service.UpdateNoticeService;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.PackageUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Base of the main screen: holds the page frame (flContentFrame) and the menu (flMenuContainer),
 * opens the default page, and loads the user's own profile once, telling
 * mRequestProfileSuccessCallback when it arrives. Menu events reach onLeftMenuItemClickEvent.
 * It starts the notice refresh, which then sets its own alarm for the next one; fresh counts may
 * show the banner. It checks the app's version once, and has a newer one downloaded.
 */
public abstract class MainBaseActivity extends ToolbarActivity {

    /**
     * Built by createLeftMenu before initUI adds it; recycled in onDestroy.
     */
    protected LeftMenuView mLeftMenuView;

    /**
     * The menu item whose page is shown, and the page name shown in flContentFrame.
     */
    protected MainMenuItemEnum currentMenuItem = MainMenuItemEnum.MATCH;
    /**
     * Empty means no page has been shown yet. initUI opens the default page only while it is still
     * empty.
     */
    protected String currentPageStr = "";

    protected RequestProfileSuccessCallback mRequestProfileSuccessCallback;

    /**
     * Set when the profile request is made. It stays null when there was no user id, so the next
     * resume tries again.
     */
    private Call<UserProfileBean> mProfileCall;

    /**
     * Builds mLeftMenuView.
     */
    protected abstract void createLeftMenu();

    public abstract void onLeftMenuItemClickEvent(MainMenuItemClickEvent event);

    @Override
    protected void initUI() {
        // Registered first, so events posted while the menu is set up are not missed.
        EventUtils.registerEventBus(this);
        createLeftMenu();
        ViewGroup menuContainer = (ViewGroup) findViewById(R.id.flMenuContainer);
        // The menu is a bar under the pages, as high as its own content.
        menuContainer.addView(mLeftMenuView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        MainMenuItemEnum defaultItem = getDefaultMenuItem();
        currentMenuItem = defaultItem;
        // initItems clicks the default item, which posts its menu event; the page is opened here
        // as well in case that click was dropped as too fast.
        mLeftMenuView.initItems(defaultItem);
        if (TextUtils.isEmpty(currentPageStr)) {
            onLeftMenuItemClickEvent(new MainMenuItemClickEvent(defaultItem));
        }
        // Started every time this screen is created.
        startService(new Intent(this, UpdateNoticeService.class));
        checkAppVersion();
    }

    /**
     * Asks the server for the app's current version; a newer one is downloaded by DownloadService,
     * which then offers the install.
     */
    private void checkAppVersion() {
        RestClient.getAppInfo().enqueue(new CustomCallBack<VersionListBean>() {
            @Override
            public void onSuccess(Call<VersionListBean> call, VersionListBean bean) {
                // The reply can arrive after the screen has finished; nothing is then started. An
                // empty download URL also means no download.
                if (!isFinished() && !TextUtils.isEmpty(bean.getDownload_url())
                        && isNewer(bean.getVersion(), PackageUtils.getVersionName(mContext))) {
                    startService(new Intent(mContext, DownloadService.class)
                            .putExtra(IntentExtraDataKeyConfig.EXTRA_DOWNLOADURL, bean.getDownload_url())
                            .putExtra(IntentExtraDataKeyConfig.EXTRA_DOWNLOADURL_MD5, bean.getMd5())
                            .putExtra(IntentExtraDataKeyConfig.EXTRA_DOWNLOADURL_APPNAME, bean.getVersion()));
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
            }
        });
    }

    /**
     * Compares dotted version names part by part, as numbers.
     */
    private static boolean isNewer(String version, String installed) {
        // split takes a regex, so the dot is escaped. Compared as numbers, "2.10" is newer than
        // "2.9". Missing parts count as 0, so "2.1" equals "2.1.0".
        String[] a = version.split("\\."), b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? leadingNumber(a[i]) : 0;
            int y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // Equal versions are not newer, so nothing is downloaded.
        return false;
    }

    private static int leadingNumber(String part) {
        try {
            // Keeps the digits before the first non-digit: "3-beta" gives 3. "rc1" or a number too
            // large for int gives 0.
            return Integer.parseInt(part.replaceAll("[^0-9].*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Asked once, after the subclass's onResume has set mRequestProfileSuccessCallback
        if (mProfileCall == null) {
            requestMyProfile();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeEvent(NoticeEvent event) {
        // The banner itself decides whether the counts are worth showing today.
        EventUtils.post(new ShowOrHideBannerEvent());
    }

    private MainMenuItemEnum getDefaultMenuItem() {
        // Only LET_MEET, in any case, changes the default; any other value gives MATCH.
        String defaultTab = mResources.getString(R.string.app_default_tab);
        if (defaultTab.equalsIgnoreCase(MainMenuItemEnum.LET_MEET.toString())) {
            return MainMenuItemEnum.LET_MEET;
        }
        return MainMenuItemEnum.MATCH;
    }

    /**
     * Shows page pageName in the container, hiding the page fromPage and any other shown there.
     */
    protected Fragment gotoPage(int containerId, String pageName, String fromPage) {
        return gotoPage(containerId, pageName, fromPage, null);
    }

    protected Fragment gotoPage(int containerId, String pageName, String fromPage, Bundle bundle) {
        // The same page with no bundle returns the fragment already shown instead of opening it
        // again. With a bundle, the page is always opened again.
        if (pageName.equals(fromPage) && bundle == null) {
            Fragment shown = getSupportFragmentManager().findFragmentByTag(pageName);
            if (shown != null) {
                return shown;
            }
        }
        return CorePageManager.getInstance().gotoPage(containerId, getSupportFragmentManager(),
                pageName, bundle, null);
    }

    private void requestMyProfile() {
        final UserBean user = getUser_2();
        // With no signed-in user or an empty id, nothing is requested.
        if (user == null || TextUtils.isEmpty(user.getUsr_id())) {
            return;
        }
        mProfileCall = RestClient.getUserProfile(user.getUsr_id());
        mProfileCall.enqueue(new CustomCallBack<UserProfileBean>() {
            @Override
            public void onSuccess(Call<UserProfileBean> call, UserProfileBean userProfileBean) {
                // The reply can come after the screen finished; it is then ignored, and nothing is
                // saved.
                if (isFinished()) {
                    return;
                }
                // Stored on the user and saved before the callback runs, so the callback sees the
                // saved profile.
                getUser_2().setComplete_profile_info(userProfileBean);
                saveUser();
                // With no callback set, the profile is still saved.
                if (mRequestProfileSuccessCallback != null) {
                    mRequestProfileSuccessCallback.requestProfileSuccess(userProfileBean);
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelled so the profile callback does not run after destroy.
        if (mProfileCall != null) {
            mProfileCall.cancel();
        }
        EventUtils.unregisterEventBus(this);
        if (mLeftMenuView != null) {
            mLeftMenuView.recycle();
        }
        super.onDestroy();
    }
}
