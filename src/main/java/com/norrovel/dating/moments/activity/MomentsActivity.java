/*
 * Shows one user's moments by placing the "AllMoments" page from CorePageManager as a fragment
 * over the root view. getExtraData reads the profile bean, the user id and the blocked flag from
 * the intent extras. initUI relies on those fields, picks the user id and passes it with fixed
 * display flags to the fragment in a Bundle. The activity is registered on the default EventBus
 * from onCreate until onDestroy, and it closes itself whenever a CloseUserActivityEvent is posted.
 */
package com.norrovel.dating.moments.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.event.CloseUserActivityEvent;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.moments.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@BindLayoutById(layoutId = "activity_moments")
public class MomentsActivity extends ToolbarActivity implements IntentExtraDataKeyConfig {
    /**
     * Profile of the user whose moments are shown. When it is present, its id takes the place of
     * mUserid in initUI.
     */
    private UserProfileItemBean mUserProfileItemBean;
    private String mUserid;
    /**
     * Blocked flag read from the intent, defaulting to false. It is forwarded unchanged to the
     * fragment under the same key.
     */
    private boolean isBlock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is matched by the guarded unregister in onDestroy, so the
        // closeUserActivity subscriber is live for the whole lifetime of the screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        mUserProfileItemBean = (UserProfileItemBean) bundle.getSerializable("user_profile_item");
        mUserid = bundle.getString("activity_profile_id");
        isBlock = bundle.getBoolean("profile_blocked", false);
        if (mUserProfileItemBean == null) {
            if (!TextUtils.isEmpty(mUserid)) {

            } else {
                return;
            }
        }
    }

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        setCenterTitle(R.string.activity_all);
        // Child 0 of the toolbar is used as the back button. Pressing tints the icon with the
        // disabled colour and releasing restores the theme colour. Returning false leaves the
        // event unconsumed, so the normal navigation click still fires.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(mContext, R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(mContext, R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initUI() {
        Bundle bundle = new Bundle();
        if (mUserProfileItemBean != null) {
            // The bean's id overrides any id that came directly from the intent.
            mUserid = mUserProfileItemBean.getUsr_id();
        }
        String type = null;
        // Only when the app_support_luxury_show resource flag is true does the fragment get a
        // fixed comma-separated type list. Otherwise "activity_type" is stored as null.
        if (ViewUtils.getBoolean(R.bool.app_support_luxury_show)) {
            type = "2,11,12,21,31,46,47,53";
        }
        bundle.putString("activity_type", type);

        bundle.putString("activity_profile_id", mUserid);
        bundle.putBoolean("activity_need_menu", false);  //顶部是否显示菜单
        bundle.putBoolean("activity_need_title", true);
        bundle.putBoolean("profile_blocked", isBlock);
        bundle.putBoolean("need_footer", false);  //底部是否显示button
        Fragment activityFragment = CorePageManager.getInstance().getPage("AllMoments", bundle, false);
        // commitAllowingStateLoss lets the replace go through even after state has been saved. The
        // cost is that the transaction may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.rlRootView, activityFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps events from reaching a finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe
    public void closeUserActivity(CloseUserActivityEvent event) {
        finish();
    }
}
