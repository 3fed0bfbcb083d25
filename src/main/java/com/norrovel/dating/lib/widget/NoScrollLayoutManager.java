package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager whose scrolling can be turned off, for a list nested in a scrolling
 * parent.
 */
public class NoScrollLayoutManager extends LinearLayoutManager {

    private boolean isScrollEnabled = true;

    public NoScrollLayoutManager(Context context) {
        super(context);
    }

    public void setEnableScroll(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both the flag and the orientation must allow it; enabling the flag cannot make a
        // vertical list scroll sideways.
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnabled && super.canScrollHorizontally();
    }
}
