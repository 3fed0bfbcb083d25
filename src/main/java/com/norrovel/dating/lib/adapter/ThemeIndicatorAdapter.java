/*
 * Feeds an IndicatorViewPager with one tab and one fragment page per SubTabBean, matched by
 * position. A tab view is inflated once and reused when the indicator hands convertView back, and
 * each page is the bean's own fragment.
 */
package com.norrovel.dating.lib.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.bean.SubTabBean;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.List;

/**
 * Tabs and pages of an indicator pager, one per SubTabBean: the tab shows the bean's title in the
 * theme's tab colours (tvSubTab), the page is the bean's fragment.
 */
public class ThemeIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

    protected Context mContext;
    protected List<SubTabBean> subTabList;

    public ThemeIndicatorAdapter(Context context, FragmentManager fm, List<SubTabBean> subTabList) {
        super(fm);
        mContext = context;
        this.subTabList = subTabList;
    }

    @Override
    public int getCount() {
        // A null list yields no tabs and no pages.
        return subTabList == null ? 0 : subTabList.size();
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            // Inflated without attaching, so the returned view can be placed by the indicator.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_theme_indicator_tab, container, false);
        }
        TextView tvSubTab = (TextView) convertView.findViewById(R.id.tvSubTab);
        // The bean gives a string resource id, which setText resolves to the title text.
        tvSubTab.setText(subTabList.get(position).getTitleResId());
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        // The bean's stored fragment is returned, so each request for this page gets the same
        // instance.
        return subTabList.get(position).getFragment();
    }
}
