/*
 * Collects the tagged views after every layout, then on each layout and scroll picks the one to
 * pin and asks for a redraw. The pinned view keeps its own place in the content; dispatchDraw
 * paints it a second time over the children, shifted up when the next tagged view reaches it.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView whose children tagged "sticky" (android:tag="sticky") stay pinned at its top once
 * scrolled past, until the next sticky view pushes them away.
 */
public class StickyScrollView extends ScrollView {

    public static final String STICKY_TAG = "sticky";

    private final List<View> mStickyViews = new ArrayList<>();
    private View mCurrentlySticking;
    private int mStickyOffset;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rebuilt on every layout, since views may have moved, been added or lost their tag.
        mStickyViews.clear();
        if (getChildCount() > 0) {
            findStickyViews(getChildAt(0));
        }
        updateStickyView();
    }

    private void findStickyViews(View view) {
        // A tagged view is not searched further, so tags nested inside it are not found.
        if (STICKY_TAG.equals(view.getTag())) {
            mStickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findStickyViews(group.getChildAt(i));
            }
        }
    }

    /**
     * Top of view within the scrolled content.
     */
    private int topInContent(View view) {
        // Sums getTop of the view and of each ancestor up to, but not including, this scroll view.
        int top = view.getTop();
        View parent = (View) view.getParent();
        while (parent != null && parent != this) {
            top += parent.getTop();
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return top;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStickyView();
    }

    private void updateStickyView() {
        View sticking = null;
        View next = null;
        int scrollY = getScrollY();
        // Pins the lowest visible tagged view whose top is at or above the scroll position, and
        // takes the highest one below it as next.
        for (View view : mStickyViews) {
            if (view.getVisibility() != VISIBLE) {
                continue;
            }
            int top = topInContent(view);
            if (top <= scrollY) {
                if (sticking == null || top > topInContent(sticking)) {
                    sticking = view;
                }
            } else if (next == null || top < topInContent(next)) {
                next = view;
            }
        }
        mStickyOffset = 0;
        if (sticking != null && next != null) {
            // the next sticky view pushes the current one up
            int distance = topInContent(next) - scrollY - sticking.getHeight();
            mStickyOffset = Math.min(0, distance);
        }
        // Redraws whenever a view is pinned, so offset changes show, and once more when pinning
        // stops.
        if (sticking != mCurrentlySticking || sticking != null) {
            mCurrentlySticking = sticking;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mCurrentlySticking != null) {
            // draw the sticky view again at the top of the visible area
            canvas.save();
            // The canvas here is in content coordinates, so adding getScrollY puts the copy at the
            // visible top, below the top padding.
            canvas.translate(leftInContent(mCurrentlySticking),
                    getScrollY() + mStickyOffset + getPaddingTop());
            canvas.clipRect(0, 0, mCurrentlySticking.getWidth(), mCurrentlySticking.getHeight());
            mCurrentlySticking.draw(canvas);
            canvas.restore();
        }
    }

    private int leftInContent(View view) {
        int left = view.getLeft();
        View parent = (View) view.getParent();
        while (parent != null && parent != this) {
            left += parent.getLeft();
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return left;
    }
}
