/*
 * Builds a screen with a ViewPager of three or four pages under a scrolling tab indicator, plus
 * toolbar tabs, a left search image and a filter menu item. viewCreated adds a page listener, sets
 * up the toolbar through setToolBar, then creates the pages in initData. The menuValid flag is set
 * from the current page and from visibility changes. It decides whether onCreateOptionsMenu
 * inflates the browse menu and shows the search image, or only hides that image. While attached,
 * the fragment listens on the event bus and updates a red-point count on one toolbar tab from each
 * NoticeEvent.
 */
package com.norrovel.dating.browse.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norrovel.dating.browse.R;
import com.norrovel.dating.browse.activity.FilterActivity;
import com.norrovel.dating.lib.adapter.ThemeIndicatorAdapter;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.SubTabBean;
import com.norrovel.dating.lib.bean.ToolBarTab;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description : 浏览
 */
public class BrowseFragment extends BaseFragment implements DataLoadFragment.OnSwitchPage {

    @BindViewById
    private View lnlTips;
    @BindViewById
    private ScrollIndicatorView mIndicatorView;
    @BindViewById
    private ViewPager mViewPager;

    private IndicatorViewPager mIndicatorViewPager;
    private ThemeIndicatorAdapter mViewPagerAdapter;

    private MenuItem filterItem;
    private View filterView;

    private List<Fragment> mFragmentsList = new ArrayList<>();

    /**
     * True while the custom browse menu applies. It is false on pages 2 and 3, and while the
     * fragment is hidden or not visible to the user.
     */
    private boolean menuValid = true;

    /**
     * The slide_in_top animation is set on the tips view just before it is set to GONE.
     */
    private void hidTips() {
        Animation topInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);//从顶部进入
        lnlTips.setAnimation(topInAnimation);
        lnlTips.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in both onDetach and onDestroy, so showOrHideRedPoint
        // gets events between attach and detach.
        EventUtils.registerEventBus(this);
    }

    @Override
    public void onDetach() {
        EventUtils.unregisterEventBus(this);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        EventUtils.unregisterEventBus(this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The host activity must be a ToolbarActivity, or this cast throws.
        ToolbarActivity activity = (ToolbarActivity) getActivity();
        // When menuValid is false, the existing menu is left untouched and only the left search
        // image is hidden.
        if (menuValid) {
            menu.clear();
            inflater.inflate(R.menu.menu_browse, menu);
            filterItem = menu.findItem(R.id.action_browse_filter);
            activity.setLeftImgSrc(R.drawable.ic_browse_search);
            activity.setLeftImgVisible(View.VISIBLE);
            activity.setOnClickLeftImgListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//搜索
                    // The search click opens nothing itself; it posts a MainMenuItemClickEvent
                    // with SEARCH for a subscriber elsewhere.
                    EventUtils.post(new MainMenuItemClickEvent(MainMenuItemEnum.SEARCH));
                }
            });
        } else {
            activity.setLeftImgVisible(View.GONE);
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The filter item is looked up again on every prepare, because the menu may have been
        // rebuilt; it is null when the current menu has no such item.
        filterItem = menu.findItem(R.id.action_browse_filter);

        if (filterItem != null) {
            // The click listener is attached to the first child of the item's action view, so that
            // action view must be a ViewGroup. Taps that ViewUtils.isFastClick flags are ignored.
            filterView = MenuItemCompat.getActionView(filterItem);
            ((ViewGroup) filterView).getChildAt(0).setOnClickListener(new View.OnClickListener() {//筛选
                @Override
                public void onClick(View v) {
                    if (!ViewUtils.isFastClick()) {
                        ScreenUtils.hideSoftKeyboardIfShow(getActivity());
                        Intent intent = new Intent(getActivity(), FilterActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // A fast repeat click is consumed by returning true, with no action taken.
        if (ViewUtils.isFastClick()) {
            result = true;
        } else {
            int itemId = item.getItemId();
            // The menu's own filter item opens FilterActivity through ActivityUtils. The return
            // value still comes from the superclass.
            if (itemId == R.id.action_browse_filter) {//系统默认menu的筛选
                ScreenUtils.hideSoftKeyboardIfShow(getActivity());
                ActivityUtils.getInstance().switchActivity(mContext, FilterActivity.class);
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browse, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages 2 and 3 use the default menu instead of the custom one. Only the flag
                // changes here; the menu reflects it the next time onCreateOptionsMenu runs.
                if (position == 2 || position == 3) {//2和3是附近和认证，menu菜单使用默认的，不使用自定义的
                    menuValid = false;
                } else {
                    menuValid = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setToolBar();
        initData();

        lnlTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidTips();
            }
        });
    }

    public void setToolBar() {
        Context context = getActivity();
        ToolbarActivity activity = (ToolbarActivity) getActivity();
        ToolBarTab tabBrowse = new ToolBarTab(context.getResources().getString(R.string.label_search), MainMenuItemEnum.MATCH);
        ToolBarTab tabSpark = new ToolBarTab(context.getResources().getString(R.string.label_spark), MainMenuItemEnum.LET_MEET);

        List<ToolBarTab> tabList = new ArrayList<>(2);

        // The app_default_tab string decides the order of the two toolbar tabs. If it matches
        // neither MATCH nor LET_MEET, no tabs are added.
        String default_tab = mResources.getString(R.string.app_default_tab);
        if (default_tab.equalsIgnoreCase(MainMenuItemEnum.MATCH.toString())) {
            tabList.add(tabBrowse);
            tabList.add(tabSpark);
            activity.addToolBarTab(tabList, 0);
        } else if (default_tab.equalsIgnoreCase(MainMenuItemEnum.LET_MEET.toString())) {
            tabList.add(tabSpark);
            tabList.add(tabBrowse);
            activity.addToolBarTab(tabList, 2);
        }

        //去掉默认的文字标题
        activity.setCenterTitle("");
        activity.getToolBar().setTitle("");

        // The red-point count is the sum of two counters in the cached notice bean; for example, 3
        // plus 2 gives 5.
        int num = App.getInstance().cache_noticeBean.getMeet_like_me_count() + App.getInstance().cache_noticeBean.getNew_meet_count();
        // When MATCH comes first, the count goes on tab 2 and tab 0 is given 0. When LET_MEET
        // comes first, the count goes on tab 0.
        if (default_tab.equalsIgnoreCase(MainMenuItemEnum.MATCH.toString())) {
            showRedPoint(activity.getTab(2), num);
            showRedPoint(activity.getTab(0), 0);
        } else if (default_tab.equalsIgnoreCase(MainMenuItemEnum.LET_MEET.toString())) {
            showRedPoint(activity.getTab(0), num);
        }

        if (menuValid) {

            activity.setLeftImgSrc(R.drawable.ic_browse_search);
            activity.setLeftImgVisible(View.VISIBLE);
        }
    }

    private void initData() {
        // This order fixes the page indexes used elsewhere: 0 is last login, 1 is newest, 2 is
        // nearby and, when browse_has_certified is true, 3 is certified.
        LastLoginFragment lastLoginFragment = new LastLoginFragment();
        NewestFragment newestFragment = new NewestFragment();
        NearbyFragment nearbyFragment = new NearbyFragment();
        // The nearby and certified pages get this fragment as their OnSwitchPage, so they can move
        // the pager through onSwitchPage.
        nearbyFragment.setOnSwitchPage(this);
        mFragmentsList.add(lastLoginFragment);
        mFragmentsList.add(newestFragment);
        mFragmentsList.add(nearbyFragment);
        // The offscreen limit matches the page count, 3 here and 4 with the certified page, so
        // every page is kept once it is created.
        mViewPager.setOffscreenPageLimit(3);

        List<SubTabBean> tabList = new ArrayList<>();
        tabList.add(new SubTabBean(R.string.label_tab_last_online, lastLoginFragment));
        tabList.add(new SubTabBean(R.string.label_tab_newest, newestFragment));
        tabList.add(new SubTabBean(R.string.label_tab_nearby, nearbyFragment));

        if (ViewUtils.getBoolean(R.bool.browse_has_certified)) {
            CertifiedFragment certifiedFragment = new CertifiedFragment();
            certifiedFragment.setOnSwitchPage(this);
            mFragmentsList.add(certifiedFragment);
            tabList.add(new SubTabBean(R.string.label_certified_millionaires, certifiedFragment));
            mViewPager.setOffscreenPageLimit(4);
        }

        mViewPagerAdapter = new ThemeIndicatorAdapter(mContext, getChildFragmentManager(), tabList);
        mIndicatorView.setScrollBar(ViewUtils.getColorBar(mIndicatorView));
        mIndicatorViewPager = new IndicatorViewPager(mIndicatorView, mViewPager);
        mIndicatorViewPager.setPageOffscreenLimit(4);
        mIndicatorViewPager.setOnIndicatorPageChangeListener(ViewUtils.getOnIndicatorPageChangeListener(mIndicatorViewPager));
        mIndicatorViewPager.setAdapter(mViewPagerAdapter);

        // When browse_show_last_login is false, the pager opens on page 2 instead of page 0.
        if (!ViewUtils.getBoolean(R.bool.browse_show_last_login)) {
            ViewUtils.setSelectTab(mIndicatorViewPager, 2);
            mIndicatorViewPager.setCurrentItem(2, true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming shown, menuValid is restored only if the current page is neither 2 nor 3,
        // and then the toolbar is rebuilt. On hiding, the custom menu is switched off.
        if (!hidden) {
            if (mIndicatorViewPager.getCurrentItem() != 2 && mIndicatorViewPager.getCurrentItem() != 3) {
                menuValid = true;
            }
            setToolBar();
        } else {
            menuValid = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Applies the same rule as onHiddenChanged, driven by the visibility hint instead of
            // the hidden state.
            if (mIndicatorViewPager.getCurrentItem() != 2 && mIndicatorViewPager.getCurrentItem() != 3) {
                menuValid = true;
            }
            setToolBar();
        } else {
            menuValid = false;
        }
    }

    @Override
    public void onSwitchPage(int pageNum) {
        // Moves both the indicator, with animation, and the ViewPager to pageNum.
        mIndicatorViewPager.setCurrentItem(pageNum, true);
        mViewPager.setCurrentItem(pageNum);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOrHideRedPoint(NoticeEvent event) {
        // Events are ignored while the fragment is not visible. The count and target tab are
        // worked out the same way as in setToolBar, except that tab 0 is not reset here.
        if (isVisible) {
            ToolbarActivity activity = (ToolbarActivity) getActivity();
            int num = App.getInstance().cache_noticeBean.getMeet_like_me_count() + App.getInstance().cache_noticeBean.getNew_meet_count();
            String default_tab = mResources.getString(R.string.app_default_tab);
            if (default_tab.equalsIgnoreCase(MainMenuItemEnum.MATCH.toString())) {
                showRedPoint(activity.getTab(2), num);
            } else if (default_tab.equalsIgnoreCase(MainMenuItemEnum.LET_MEET.toString())) {
                showRedPoint(activity.getTab(0), num);
            }
        }
    }
}
