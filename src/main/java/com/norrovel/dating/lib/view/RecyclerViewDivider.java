package com.norrovel.dating.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Coloured line between the items of a list. The line follows the direction of the list's
 * LinearLayoutManager; the orientation given here is used only for other layout managers.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private final Paint mPaint;
    private final int mOrientation;
    /**
     * The line is 1 pixel thick unless the four-argument constructor is used.
     */
    private int mDividerHeight = 1;

    /**
     * @param orientation  LinearLayoutManager.VERTICAL or HORIZONTAL
     * @param dividerColor colour resource of the line
     */
    public RecyclerViewDivider(Context context, int orientation, int dividerColor) {
        // The orientation is checked even when a LinearLayoutManager's own orientation will
        // decide.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("orientation must be VERTICAL or HORIZONTAL");
        }
        mOrientation = orientation;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ContextCompat.getColor(context, dividerColor));
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param dividerHeight thickness of the line in pixels
     */
    public RecyclerViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        this(context, orientation, dividerColor);
        // This is set after this(...) so it replaces the default of 1.
        mDividerHeight = dividerHeight;
    }

    private boolean isVerticalList(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // A LinearLayoutManager's orientation always wins over the one given here.
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.VERTICAL;
        }
        return mOrientation == LinearLayoutManager.VERTICAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isVerticalList(parent)) {
            // Each item gets the gap, the last one included, so a line is drawn after the last
            // item too.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (isVerticalList(parent)) {
            // A horizontal line under each item of a vertical list
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            // Only attached children are drawn, that is the rows now laid out.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line fills the offset gap that starts just past the item's bottom margin.
                int top = child.getBottom() + lp.bottomMargin;
                c.drawRect(left, top, right, top + mDividerHeight, mPaint);
            }
        } else {
            // A vertical line right of each item of a horizontal list
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left = child.getRight() + lp.rightMargin;
                c.drawRect(left, top, left + mDividerHeight, bottom, mPaint);
            }
        }
    }
}
