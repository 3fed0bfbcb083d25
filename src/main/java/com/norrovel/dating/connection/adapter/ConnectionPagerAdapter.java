/*
 * Supplies the tab views for a themed pager indicator and attaches a hidden badge to each tab's
 * title text, keeping the badges in a map keyed by tab position.
 */
package com.norrovel.dating.connection.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.connection.R;
import com.norrovel.dating.lib.adapter.ThemeIndicatorAdapter;
import com.norrovel.dating.lib.bean.SubTabBean;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.widget.BadgeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionPagerAdapter extends ThemeIndicatorAdapter {

    /**
     * Filled on early draws until it has as many entries as the tab list, after which it is only
     * read.
     */
    private Map<Integer, BadgeView> badgeViewMap = new HashMap<>();
    public boolean isFriend = false;

    public ConnectionPagerAdapter(Context context, FragmentManager fm, List<SubTabBean> tabBeanList) {
        super(context, fm, tabBeanList);
    }

    @Override
    public View getViewForTab(int position, View contentView, ViewGroup viewGroup) {
        View view = super.getViewForTab(position, contentView, viewGroup);
        TextView tvName = (TextView) ViewUtils.findViewById(view, R.id.tvSubTab);

        // A badge is made for each tab on the first draw; from then on the existing badge is
        // reused and hidden again on each redraw.
        if (badgeViewMap.size() < subTabList.size()) {
            // The badge is anchored to the tab title, sized 20 by 20 with a margin of 30, and
            // starts hidden.
            BadgeView badgeView = new BadgeView(view.getContext(), tvName);
            badgeView.setHeight(20);
            badgeView.setWidth(20);
            badgeView.setBadgeMargin(30);
            badgeView.hide();

            badgeViewMap.put(position, badgeView);
        }else{
            // Reads the badge stored for this position while the map was filled and hides it
            // again.
            BadgeView badgeView = badgeViewMap.get(position);
            badgeView.hide();
        }


        return view;
    }
}
