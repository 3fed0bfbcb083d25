package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Grid shown in full inside a list row. A tap on the empty part of the grid, where there is no
 * cell, is reported to OnTouchBlankPositionListener.
 */
public class ClickableGridView extends GridView {

    private OnTouchBlankPositionListener mTouchBlankPosListener;

    public ClickableGridView(Context context) {
        super(context);
    }

    public ClickableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnTouchBlankPositionListener {
        void onTouchBlank(MotionEvent event);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        mTouchBlankPosListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the ACTION_UP of a touch outside every cell is taken; the DOWN and MOVE events
        // before it still reach the grid.
        if (mTouchBlankPosListener != null && event.getActionMasked() == MotionEvent.ACTION_UP
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            mTouchBlankPosListener.onTouchBlank(event);
            // The event is consumed, so the grid runs no click handling for this touch.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two bits
     * carry the mode. AT_MOST lets the grid take the height of all its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for every row, so the grid never scrolls inside its list row
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
