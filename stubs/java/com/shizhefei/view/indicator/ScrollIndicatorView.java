// Stand-in for the Indicator library's com.shizhefei.view.indicator.ScrollIndicatorView (not
// served here): the tabs of a FixedIndicatorView in a horizontal scroll view, scrolled so the
// selected tab is in view. With split-auto on (the default) tabs that fit share the width.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

    private final FixedIndicatorView tabs;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new FixedIndicatorView(context);
        addView(tabs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
    }

    /**
     * On: tabs share the width when they all fit. Off: each tab keeps its own width.
     */
    public void setSplitAuto(boolean splitAuto) {
        // Unlike the library, which shares the width only when all tabs fit and otherwise leaves
        // them at their own widths to scroll, this stub only sets the flag and rebuilds the tabs,
        // with no check of whether they fit.
        tabs.splitEqually = splitAuto;
        if (tabs.getIndicatorAdapter() != null) {
            tabs.setAdapter(tabs.getIndicatorAdapter());
        }
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        tabs.setAdapter(adapter);
    }

    @Override
    public IndicatorAdapter getIndicatorAdapter() {
        return tabs.getIndicatorAdapter();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener) {
        tabs.setOnItemSelectListener(onItemSelectedListener);
    }

    @Override
    public OnItemSelectedListener getOnItemSelectListener() {
        return tabs.getOnItemSelectListener();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        tabs.setCurrentItem(item, anim);
        final View tab = tabs.getItemView(item);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    int x = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
                    smoothScrollTo(Math.max(0, x), 0);
                }
            });
        }
    }

    @Override
    public int getCurrentItem() {
        return tabs.getCurrentItem();
    }

    @Override
    public int getPreSelectItem() {
        return tabs.getPreSelectItem();
    }

    @Override
    public View getItemView(int item) {
        return tabs.getItemView(item);
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        tabs.setScrollBar(scrollBar);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabs.onPageScrollStateChanged(state);
    }
}
