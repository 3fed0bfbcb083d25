/*
 * Zooms a photo by scaling the view itself around a pivot, and pans it by translation, clamped so
 * the photo's edges never come inside the view's bounds. Each touch event goes to a scale detector
 * for pinches and to a gesture detector for taps, double taps, drags and long presses. Both
 * pinches and double taps end in setZoom, which keeps mScale between 1 and 3 and then resets or
 * re-clamps the translation. Single taps and long presses are passed on to an optional listener,
 * and the parent is told not to intercept while zoomed or multi-touch.
 */
package com.norrovel.dating.lib.view.frescoView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Drawee view for a full-size photo that can be zoomed with two fingers or a double tap, and
 * moved while zoomed. Single taps go to the tap listener.
 */
public class ZoomableDraweeView extends SimpleDraweeView {

    /**
     * Scale 1 is the unzoomed photo, and setZoom clamps every requested scale into this range.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private float mScale = MIN_SCALE;
    private GestureDetector.SimpleOnGestureListener mTapListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch factors multiply the current scale, so two steps of 1.5 from 1 ask for
                // 2.25; setZoom then clamps the result.
                setZoom(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector go on to report taps, scrolls and
                // double taps for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return mTapListener != null && mTapListener.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return mTapListener != null && mTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles the zoom: any zoom returns to 1 about the centre, and the
                // unzoomed photo goes to 2 about the tapped point.
                if (mScale > MIN_SCALE) {
                    setZoom(MIN_SCALE, getWidth() / 2f, getHeight() / 2f);
                } else {
                    setZoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While unzoomed, drags are left unconsumed here.
                if (mScale <= MIN_SCALE) {
                    return false;
                }
                // Scroll distances are the old finger position minus the new one, so they are
                // negated to make the photo follow the finger.
                moveBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mTapListener != null) {
                    mTapListener.onLongPress(e);
                }
            }
        });
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener tapListener) {
        this.mTapListener = tapListener;
    }

    private void setZoom(float scale, float focusX, float focusY) {
        // A request of 4 stores 3, and a request of 0.5 stores 1.
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(mScale);
        setScaleY(mScale);
        // At scale 1 every limit in moveBy is zero, so the translation is reset. Otherwise
        // moveBy(0, 0) re-clamps the current translation against the new pivot and scale.
        if (mScale == MIN_SCALE) {
            setTranslationX(0);
            setTranslationY(0);
        } else {
            moveBy(0, 0);
        }
    }

    /**
     * Moves the zoomed photo, no further than its edges.
     */
    private void moveBy(float dx, float dy) {
        // These limits keep the scaled photo covering the view. With width 1000, pivot 500 and
        // scale 2, the edges land at -500 and 1500, so the translation may run from -500 to 500.
        float minX = -(getWidth() - getPivotX()) * (mScale - 1);
        float maxX = getPivotX() * (mScale - 1);
        float minY = -(getHeight() - getPivotY()) * (mScale - 1);
        float maxY = getPivotY() * (mScale - 1);
        setTranslationX(Math.max(minX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(minY, Math.min(maxY, getTranslationY() + dy)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed the pager must not take the drag
        if (getParent() != null) {
            // Two fingers also block interception, so a pinch that starts unzoomed reaches this
            // view.
            getParent().requestDisallowInterceptTouchEvent(mScale > MIN_SCALE || event.getPointerCount() > 1);
        }
        // Consuming every event keeps the rest of each gesture coming to this view.
        return true;
    }
}
