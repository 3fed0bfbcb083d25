/*
 * Lets the items of a grid be reordered by dragging. dispatchTouchEvent sees every touch before
 * the grid handles it. A press on an item arms a delayed runnable, and moving past the touch slop
 * or lifting the finger first disarms it. Once the runnable fires, isDrag is on:
 * onInterceptTouchEvent claims the gesture, and onTouchEvent reports each item crossed through
 * OnChanageListener until the finger lifts. stopDrag then restores the idle state. mDragPosition
 * and mDragView are shared by all these steps and are set again at every press.
 */
package com.norrovel.dating.lib.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * Grid whose items can be dragged to a new place: press an item for dragResponseMS, then move
 * it. Each time it passes over another item, OnChanageListener.onChange(from, to) is told so
 * the adapter's data can be moved.
 */
public class DragGridView extends GridView {

    /**
     * Delay in milliseconds before a held press turns into a drag; a new value takes effect from
     * the next press.
     */
    private long dragResponseMS = 1000;
    private boolean isDrag = false;
    /**
     * Adapter position of the item under the finger at the press, then of each place the item was
     * moved to; INVALID_POSITION when the press missed every item or after a drag ends.
     */
    private int mDragPosition = INVALID_POSITION;
    private View mDragView;
    private float mDownX;
    private float mDownY;
    /**
     * Distance in pixels a finger may wander before the press counts as a move rather than a hold.
     */
    private final int mTouchSlop;
    /**
     * Bound to the looper of the thread that builds the view, so the long-press runnable runs on
     * that thread.
     */
    private final Handler mHandler = new Handler();
    private OnChanageListener onChanageListener;

    /**
     * Runs after dragResponseMS of holding still. From then on touches belong to the drag, and the
     * held item is dimmed to half opacity. The parent is told not to take the gesture, so a
     * scrolling container cannot steal the move.
     */
    private final Runnable mLongClickRunnable = new Runnable() {
        @Override
        public void run() {
            isDrag = true;
            if (mDragView != null) {
                mDragView.setAlpha(0.5f);
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    };

    public interface OnChanageListener {
        /**
         * The dragged item moved from position from to position to.
         */
        void onChange(int from, int to);
    }

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMS = dragResponseMS;
    }

    public void setOnChangeListener(OnChanageListener onChanageListener) {
        this.onChanageListener = onChanageListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragPosition = pointToPosition((int) mDownX, (int) mDownY);
                if (mDragPosition != INVALID_POSITION) {
                    // pointToPosition gives an adapter position, but getChildAt needs the index
                    // among the visible children, hence subtracting getFirstVisiblePosition.
                    mDragView = getChildAt(mDragPosition - getFirstVisiblePosition());
                    mHandler.postDelayed(mLongClickRunnable, dragResponseMS);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving away before the press is long enough is not a drag
                if (!isDrag && (Math.abs(ev.getX() - mDownX) > mTouchSlop
                        || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
                    mHandler.removeCallbacks(mLongClickRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting before the delay ends cancels the pending drag, so a short tap stays an
                // ordinary click.
                mHandler.removeCallbacks(mLongClickRunnable);
                break;
            default:
                break;
        }
        // The event always goes on to the normal dispatch, so onInterceptTouchEvent and
        // onTouchEvent still see it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag is on, the grid keeps the rest of the gesture for itself instead of passing
        // it to the item views.
        return isDrag || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDrag) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Each move reports the item under the finger; swapTo ignores gaps between items
                // and the item already held.
                swapTo(pointToPosition((int) ev.getX(), (int) ev.getY()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Example: dragging from 2 over 3 to 4 calls onChange(2, 3) and then onChange(3, 4), since
     * mDragPosition follows each step.
     */
    private void swapTo(int position) {
        if (position == INVALID_POSITION || position == mDragPosition) {
            return;
        }
        if (onChanageListener != null) {
            onChanageListener.onChange(mDragPosition, position);
        }
        mDragPosition = position;
        if (mDragView != null) {
            mDragView.setAlpha(1f);
        }
        // after the adapter moved its data, the dragged item is shown at its new place
        mDragView = getChildAt(mDragPosition - getFirstVisiblePosition());
        if (mDragView != null) {
            mDragView.setAlpha(0.5f);
        }
    }

    /**
     * Ends the drag: restores full opacity, forgets the item and lets the parent intercept touches
     * again.
     */
    private void stopDrag() {
        isDrag = false;
        if (mDragView != null) {
            mDragView.setAlpha(1f);
        }
        mDragView = null;
        mDragPosition = INVALID_POSITION;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }
}
