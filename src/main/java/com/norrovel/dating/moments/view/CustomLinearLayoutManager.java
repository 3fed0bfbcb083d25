package com.norrovel.dating.moments.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical layout manager whose scrolling can be switched off, for lists that sit inside another
 * scrolling view and show all their rows.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // With scrolling off, vertical drags go to the outer scrolling view. With it on, the
        // superclass still requires vertical orientation.
        return isScrollEnabled && super.canScrollVertically();
    }
}
