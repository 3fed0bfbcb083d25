package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical linear layout manager whose scrolling can be switched off and on, e.g. while a
 * dialog or the keyboard covers the list.
 */
public class ControlScrollLinearLayoutManager extends LinearLayoutManager {

    private boolean isScrollEnabled = true;

    public ControlScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public void setEnableScroll(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // super still decides by orientation: this manager is vertical by default, and a
        // horizontal one never scrolls vertically.
        return isScrollEnabled && super.canScrollVertically();
    }
}
