package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * XRecyclerView that lays its items out in a vertical list unless another layout manager is
 * set.
 */
public class LinearLayoutRecycleView extends XRecyclerView {

    public LinearLayoutRecycleView(Context context) {
        this(context, null);
    }

    public LinearLayoutRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the two-argument constructor, which the one-argument one calls, so both get it; a
        // layout manager set later replaces it.
        setLayoutManager(new LinearLayoutManager(context));
    }
}
