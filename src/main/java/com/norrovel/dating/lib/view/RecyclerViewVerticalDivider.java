package com.norrovel.dating.lib.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Empty vertical space of a fixed height in pixels below each item of a list.
 */
public class RecyclerViewVerticalDivider extends RecyclerView.ItemDecoration {

    private final int mVerticalSpaceHeight;

    public RecyclerViewVerticalDivider(int verticalSpaceHeight) {
        this.mVerticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is set, so every item, the last one included, gets the gap below it.
        outRect.bottom = mVerticalSpaceHeight;
    }
}
