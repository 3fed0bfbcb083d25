package com.norrovel.dating.moments.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.dating.lib.adapter.ThemeIndicatorAdapter;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.SubTabBean;
import com.norrovel.dating.lib.event.MomentReturnTopEvent;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.activity.FilterActivity;
import com.norrovel.dating.moments.activity.NotificationActivity;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Moments" page of the main screen: the whole feed and, where the app shows luxury, the
 * luxury feed in tabs. Tapping the title scrolls the shown feed to the top; the menu opens the
 * whole feed's filter and the moments notifications.
 */
public class MomentsFragment extends BaseFragment {
    /**
     * Activity type of luxury moments, the only type the luxury tab asks for.
     */
    private static final String LUXURY_ACTIVITY_TYPE = "21";
    /**
     * Publish tags of the two tabs: a published moment is cached and uploaded only by the tab
     * whose tag it carries, so a post is not sent twice while both tabs are alive.
     */
    private static final int MOMENT_TAG_ALL = 0;
    /**
     * Must differ from MOMENT_TAG_ALL, or both tabs would take the same posts.
     */
    private static final int MOMENT_TAG_LUXURY = 1;

    @BindViewById
    private ScrollIndicatorView mIndicatorView;
    @BindViewById
    private ViewPager mViewPager;

    private IndicatorViewPager mIndicatorViewPager;
    /**
     * The whole feed: the only tab that asks with the filter, so the filter page answers it.
     */
    private AllFragment mAllFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the menu below is never built.
        setHasOptionsMenu(true);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moments_tabs, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        setToolBar();
        initData();
    }

    private void initData() {
        boolean supportLuxury = ViewUtils.getBoolean(R.bool.app_support_luxury_show);
        List<SubTabBean> tabList = new ArrayList<>();

        Bundle allArgs = new Bundle();
        // With luxury shown the whole feed also lists luxury photo moments (type 47).
        allArgs.putString("activity_type", supportLuxury ? "2,11,12,21,31,46,47,53" : null);
        // The publish tag of this tab, as described at the constants.
        allArgs.putInt("EXTRA_FROM_ME", MOMENT_TAG_ALL);
        mAllFragment = AllFragment.newInstance(allArgs);
        tabList.add(new SubTabBean(R.string.label_moments_tab_all, mAllFragment));

        if (supportLuxury) {
            Bundle luxuryArgs = new Bundle();
            luxuryArgs.putString("activity_type", LUXURY_ACTIVITY_TYPE);
            luxuryArgs.putInt("EXTRA_FROM_ME", MOMENT_TAG_LUXURY);
            tabList.add(new SubTabBean(R.string.label_moments_tab_luxury, LuxuryFragment.newInstance(luxuryArgs)));
        } else {
            // With a single tab the tab bar is hidden.
            mIndicatorView.setVisibility(View.GONE);
        }

        // The limit equals the tab count, so both feeds stay alive together; that is why the
        // publish tags must differ.
        mViewPager.setOffscreenPageLimit(tabList.size());
        ThemeIndicatorAdapter adapter = new ThemeIndicatorAdapter(mContext, getChildFragmentManager(), tabList);
        mIndicatorView.setScrollBar(ViewUtils.getColorBar(mIndicatorView));
        // The scroll bar is set before the indicator is bound, and the page-change listener before
        // the adapter.
        mIndicatorViewPager = new IndicatorViewPager(mIndicatorView, mViewPager);
        mIndicatorViewPager.setOnIndicatorPageChangeListener(ViewUtils.getOnIndicatorPageChangeListener(mIndicatorViewPager));
        mIndicatorViewPager.setAdapter(adapter);
    }

    private void setToolBar() {
        // A host without the app toolbar gets no title and no title tap.
        if (!(mActivity instanceof ToolbarActivity)) {
            return;
        }
        ToolbarActivity activity = (ToolbarActivity) mActivity;
        // The toolbar belongs to the activity, so it is set up again each time this page is shown.
        activity.removeTab();
        activity.setLeftImgVisible(View.GONE);
        activity.setCenterTitle(R.string.label_moments);
        activity.setCenterTitleOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the feed that is not hidden answers this.
                EventUtils.post(new MomentReturnTopEvent());
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On hide, the title tap is cleared so taps on another page's title do not scroll the
        // feeds.
        if (!hidden) {
            setToolBar();
        } else if (mActivity instanceof ToolbarActivity) {
            ((ToolbarActivity) mActivity).setCenterTitleOnclick(null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_moments, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_moments_filter) {
            // A quick repeat is ignored, but the item still counts as handled.
            if (!ViewUtils.isFastClick()) {
                // The whole feed reloads with the new filter when the page answers RESULT_OK.
                mAllFragment.startActivityForResult(new Intent(mContext, FilterActivity.class),
                        DataLoadFragment.REQUEST_CODE_FILTER);
            }
            return true;
        }
        if (item.getItemId() == R.id.action_moments_notification) {
            if (!ViewUtils.isFastClick()) {
                ActivityUtils.getInstance().switchActivity(mContext, NotificationActivity.class);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
