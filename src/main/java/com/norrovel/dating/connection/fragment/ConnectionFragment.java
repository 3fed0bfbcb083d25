/*
 * Hosts two connection lists, visitors and then favourited me, as tabs over a ViewPager with a
 * scrolling indicator, and answers event-bus events from the main screen. createView registers
 * with the event bus and onDestroy unregisters. viewCreated builds the two fragments, the tab
 * beans, a page listener and the adapter. mFragmentsList holds the pages in tab order, so an index
 * from the pager or from an event picks the matching fragment. Leaving a tab marks its rows seen
 * through hideAllPoint, and a refresh event reloads only the tab on show.
 */
package com.norrovel.dating.connection.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.dating.connection.R;
import com.norrovel.dating.connection.adapter.ConnectionPagerAdapter;
import com.norrovel.dating.connection.fragment.aries.FavFragmentAries;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.SubTabBean;
import com.norrovel.dating.lib.event.ConnectionChangePageEvent;
import com.norrovel.dating.lib.event.ConnectionRefreshPageEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * The "Connection" page of the main screen: tabs for who viewed me and who added me to their
 * favourites.
 */
public class ConnectionFragment extends BaseFragment {

    @BindViewById
    private ScrollIndicatorView mIndicatorView;
    @BindViewById
    private ViewPager mViewPager;

    private IndicatorViewPager mIndicatorViewPager;
    private List<Fragment> mFragmentsList = new ArrayList<>();
    /**
     * Index of the tab last selected; it starts at 0 to match the pager's first page, and the page
     * listener reads it to find the tab being left before it overwrites it.
     */
    private int currentPage = 0;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering this early means an event can arrive before viewCreated has set
        // mIndicatorViewPager, which is why both handlers check for null.
        EventUtils.registerEventBus(this);
        return inflater.inflate(R.layout.fragment_connection, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        setToolBar();
        VisitorsFragment visitorsFragment = new VisitorsFragment();
        FavFragmentAries favFragment = new FavFragmentAries();
        mFragmentsList.add(visitorsFragment);
        mFragmentsList.add(favFragment);

        List<SubTabBean> tabList = new ArrayList<>();
        tabList.add(new SubTabBean(R.string.connection_tab_viewed_me, visitorsFragment));
        tabList.add(new SubTabBean(R.string.connection_tab_favorited_me, favFragment));

        // A limit equal to the tab count (2) keeps both pages alive, so swiping does not rebuild
        // and reload a list, and hideAllPoint can still reach the rows of the page that is off
        // screen.
        mViewPager.setOffscreenPageLimit(tabList.size());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The rows of the page left behind count as seen from now on.
                Fragment left = mFragmentsList.get(currentPage);
                // The position check skips selecting the same tab again; going from 0 to 1 marks
                // the visitor rows seen (when that page is a DataLoadFragment), then currentPage
                // becomes 1.
                if (left instanceof DataLoadFragment && currentPage != position) {
                    ((DataLoadFragment) left).hideAllPoint();
                }
                currentPage = position;
            }
        });

        ConnectionPagerAdapter adapter = new ConnectionPagerAdapter(mContext, getChildFragmentManager(), tabList);
        mIndicatorView.setScrollBar(ViewUtils.getColorBar(mIndicatorView));
        mIndicatorViewPager = new IndicatorViewPager(mIndicatorView, mViewPager);
        // Given the same limit as the ViewPager above.
        mIndicatorViewPager.setPageOffscreenLimit(tabList.size());
        mIndicatorViewPager.setOnIndicatorPageChangeListener(ViewUtils.getOnIndicatorPageChangeListener(mIndicatorViewPager));
        mIndicatorViewPager.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The toolbar is shared with the other pages of the main screen, so the title is set again
        // each time this page comes back into view.
        if (!hidden) {
            setToolBar();
        }
    }

    private void setToolBar() {
        if (getActivity() instanceof ToolbarActivity) {
            ToolbarActivity activity = (ToolbarActivity) getActivity();
            activity.setCenterTitle(R.string.connection_title);
            activity.setLeftImgVisible(View.GONE);
        }
    }

    /**
     * The main screen asks for a tab: 0 viewed me; 2 ("favourite me") and any later index open
     * the last tab, which is favourited me here.
     */
    @Subscribe
    public void connectionChangePage(ConnectionChangePageEvent event) {
        if (mIndicatorViewPager == null || mFragmentsList.isEmpty() || event.page < 0) {
            return;
        }
        // With two tabs, event.page 2 gives min(2, 1) = 1, the favourited me tab, and event.page 0
        // stays 0.
        int page = Math.min(event.page, mFragmentsList.size() - 1);
        // Both the indicator and the pager are moved, and true animates the pager's scroll.
        ViewUtils.setSelectTab(mIndicatorViewPager, page);
        mIndicatorViewPager.setCurrentItem(page, true);
    }

    @Subscribe
    public void refreshPage(ConnectionRefreshPageEvent event) {
        if (mViewPager == null || mFragmentsList.isEmpty()) {
            return;
        }
        // getCurrentItem can index mFragmentsList directly because the pages were added in tab
        // order.
        Fragment fragment = mFragmentsList.get(mViewPager.getCurrentItem());
        if (fragment instanceof DataLoadFragment) {
            ((DataLoadFragment) fragment).refreshList();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in createView; without it the bus would keep this fragment and
        // call its handlers after it is destroyed.
        EventUtils.unregisterEventBus(this);
        super.onDestroy();
    }
}
