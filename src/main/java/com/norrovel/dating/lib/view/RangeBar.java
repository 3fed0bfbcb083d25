/*
 * Keeps two tick indices, with mLeftIndex never above mRightIndex, and maps them to and from x
 * positions along a horizontal bar. The tick count is fixed in the constructor from the start, end
 * and interval attributes. valueToIndex and indexToValue convert between values and indices, and
 * indexToX and xToIndex between indices and pixels. A press picks one pin, and each move steps it
 * to the nearest tick; each change of index is redrawn and reported through notifyChange.
 * setRangePinsByValue sets both pins from code and reports them every time.
 */
package com.norrovel.dating.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norrovel.dating.lib.R;

/**
 * A bar with two pins that pick a range of tick values, from rbTickStart to rbTickEnd in steps
 * of rbTickInterval. Every move of a pin is reported to OnRangeBarChangeListener with the pin
 * indices and their values as text ("25" for a whole number).
 */
public class RangeBar extends View {

    private static final float DEFAULT_TICK_START = 0;
    private static final float DEFAULT_TICK_END = 100;
    private static final float DEFAULT_TICK_INTERVAL = 1;

    private float mTickStart;
    private float mTickEnd;
    private float mTickInterval;
    private int mTickCount;

    private int mLeftIndex;
    private int mRightIndex;
    private boolean isDrawTicks = true;
    /** 0 none, 1 the left pin, 2 the right pin */
    private int mPressedPin = 0;

    private final Paint mBarPaint;
    private final Paint mConnectingPaint;
    private final Paint mPinPaint;
    private final float mPinRadius;
    private final float mDensity;

    private OnRangeBarChangeListener mListener;

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTickStart = DEFAULT_TICK_START;
        mTickEnd = DEFAULT_TICK_END;
        mTickInterval = DEFAULT_TICK_INTERVAL;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
            mTickStart = a.getFloat(R.styleable.RangeBar_rbTickStart, DEFAULT_TICK_START);
            mTickEnd = a.getFloat(R.styleable.RangeBar_rbTickEnd, DEFAULT_TICK_END);
            mTickInterval = a.getFloat(R.styleable.RangeBar_rbTickInterval, DEFAULT_TICK_INTERVAL);
            a.recycle();
        }
        // Checked after the attributes are read, so a bad XML value fails as soon as the view is
        // built.
        if (mTickInterval <= 0 || mTickEnd <= mTickStart) {
            throw new IllegalArgumentException("RangeBar needs tickEnd > tickStart and tickInterval > 0");
        }
        // Counts the ticks that fit from start to end, including the end itself if it falls on a
        // step. For example, 0 to 100 by 1 gives 101 ticks. 18 to 60 by 5 gives 42 / 5 = 8.4,
        // truncated to 8, plus 1 = 9 ticks, the last at 58.
        mTickCount = (int) ((mTickEnd - mTickStart) / mTickInterval) + 1;
        // Both pins start at the two ends of the bar.
        mLeftIndex = 0;
        mRightIndex = mTickCount - 1;

        mDensity = getResources().getDisplayMetrics().density;
        // A 10 dp pin radius in pixels; it is also the inset of the bar ends, so pins at the ends
        // are drawn whole.
        mPinRadius = 10 * mDensity;
        int color = ContextCompat.getColor(context, R.color.widget_range_bar);
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setColor(ContextCompat.getColor(context, R.color.widget_divider));
        mBarPaint.setStrokeWidth(2 * mDensity);
        mConnectingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mConnectingPaint.setColor(color);
        mConnectingPaint.setStrokeWidth(4 * mDensity);
        mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPinPaint.setColor(color);
    }

    public void setDrawTicks(boolean drawTicks) {
        this.isDrawTicks = drawTicks;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Puts the pins on the ticks nearest to the two values, kept inside the bar.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        // Example with 0 to 100 by 1: values 30.4 and 120 give indices 30 and 100, the second
        // clamped to the last tick.
        int left = valueToIndex(leftPinValue);
        int right = valueToIndex(rightPinValue);
        // Reversed values are swapped so the left pin stays on the left.
        if (left > right) {
            int temp = left;
            left = right;
            right = temp;
        }
        mLeftIndex = left;
        mRightIndex = right;
        invalidate();
        // Reported even when the indices did not change.
        notifyChange();
    }

    private int valueToIndex(float value) {
        int index = Math.round((value - mTickStart) / mTickInterval);
        return Math.max(0, Math.min(mTickCount - 1, index));
    }

    private String indexToValue(int index) {
        float value = mTickStart + index * mTickInterval;
        // Example: 18 + 2 * 5 = 28 gives "28"; with an interval of 0.5 from 0, index 3 gives
        // "1.5".
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.valueOf(value);
    }

    private float barLeft() {
        return getPaddingLeft() + mPinRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - mPinRadius;
    }

    private float indexToX(int index) {
        if (mTickCount <= 1) {
            return barLeft();
        }
        // Ticks are spaced evenly: with the bar from 20 to 320 px and 101 ticks, index 50 sits at
        // 20 + 300 * 50 / 100 = 170 px.
        return barLeft() + (barRight() - barLeft()) * index / (mTickCount - 1);
    }

    private int xToIndex(float x) {
        float width = barRight() - barLeft();
        // Before layout, or when the view is too narrow to hold both pin insets, every touch maps
        // to the first tick.
        if (width <= 0) {
            return 0;
        }
        // Rounds to the nearest tick and clamps, so touches past either end land on the first or
        // last tick.
        int index = Math.round((x - barLeft()) / width * (mTickCount - 1));
        return Math.max(0, Math.min(mTickCount - 1, index));
    }

    private void notifyChange() {
        if (mListener != null) {
            mListener.onRangeChangeListener(this, mLeftIndex, mRightIndex,
                    indexToValue(mLeftIndex), indexToValue(mRightIndex));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 48 dp tall touch area plus padding, within the parent's limits, and takes the
        // width the parent allows.
        int desiredHeight = (int) (48 * mDensity) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar runs through the vertical middle of the padded area.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(barLeft(), y, barRight(), y, mBarPaint);
        if (isDrawTicks) {
            for (int i = 0; i < mTickCount; i++) {
                canvas.drawCircle(indexToX(i), y, 2 * mDensity, mBarPaint);
            }
        }
        float leftX = indexToX(mLeftIndex);
        float rightX = indexToX(mRightIndex);
        // The stretch between the pins is drawn thicker, in the pin colour.
        canvas.drawLine(leftX, y, rightX, y, mConnectingPaint);
        canvas.drawCircle(leftX, y, mPinRadius, mPinPaint);
        canvas.drawCircle(rightX, y, mPinRadius, mPinPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer pin is taken; on a tie the one that can move that way
                float toLeft = Math.abs(x - indexToX(mLeftIndex));
                float toRight = Math.abs(x - indexToX(mRightIndex));
                // A tie happens when both pins sit on the same tick. A press to the left then
                // takes the left pin, and one at or to the right takes the right pin, so the pins
                // can be pulled apart.
                if (toLeft < toRight || (toLeft == toRight && x < indexToX(mLeftIndex))) {
                    mPressedPin = 1;
                } else {
                    mPressedPin = 2;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking a horizontal drag of a pin; this is
                    // released again on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The pressed pin jumps straight to the touched tick.
                movePressedPin(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePressedPin(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPressedPin = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void movePressedPin(float x) {
        int index = xToIndex(x);
        if (mPressedPin == 1) {
            // The pins may meet but not cross: the left pin stops at the right pin's index.
            index = Math.min(index, mRightIndex);
            // Only a real change of index redraws and notifies, so moves within one tick produce
            // no callback.
            if (index != mLeftIndex) {
                mLeftIndex = index;
                invalidate();
                notifyChange();
            }
        } else if (mPressedPin == 2) {
            // Likewise, the right pin stops at the left pin's index.
            index = Math.max(index, mLeftIndex);
            if (index != mRightIndex) {
                mRightIndex = index;
                invalidate();
                notifyChange();
            }
        }
    }
}
