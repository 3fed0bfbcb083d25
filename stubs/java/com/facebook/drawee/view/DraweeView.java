// Stand-in for Fresco's com.facebook.drawee.view.DraweeView: an ImageView that shows what its
// hierarchy holds (clipped to its rounding), loads through its controller, and can keep an
// aspect ratio.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;

public class DraweeView<DH extends DraweeHierarchy> extends ImageView {

    private DH hierarchy;
    private DraweeController controller;
    private float aspectRatio = 0;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    private final GenericDraweeHierarchy.OnChangeListener hierarchyListener = new GenericDraweeHierarchy.OnChangeListener() {
        @Override
        public void onHierarchyChanged(GenericDraweeHierarchy h) {
            showHierarchy();
        }
    };

    public DraweeView(Context context) {
        super(context);
    }

    public DraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHierarchy(DH hierarchy) {
        if (this.hierarchy instanceof GenericDraweeHierarchy && this.hierarchy != hierarchy) {
            ((GenericDraweeHierarchy) this.hierarchy).setOnChangeListener(null);
        }
        this.hierarchy = hierarchy;
        if (hierarchy instanceof GenericDraweeHierarchy) {
            ((GenericDraweeHierarchy) hierarchy).setOnChangeListener(hierarchyListener);
        }
        if (controller != null) {
            controller.setHierarchy(hierarchy);
        }
        showHierarchy();
    }

    public DH getHierarchy() {
        // With no hierarchy set, this stub returns null. Fresco's DraweeView throws here because
        // its holder checks the hierarchy for null. Use hasHierarchy() to test first.
        return hierarchy;
    }

    public boolean hasHierarchy() {
        return hierarchy != null;
    }

    public void setController(DraweeController draweeController) {
        if (controller != null && controller != draweeController) {
            controller.onDetach();
        }
        controller = draweeController;
        if (controller != null) {
            controller.setHierarchy(hierarchy);
            // The controller is attached at once, whether or not the view is attached to a window
            // or visible, and it is not detached when the view leaves the window. Fresco attaches
            // and detaches the controller following the view's window attachment and visibility.
            controller.onAttach();
        }
        showHierarchy();
    }

    public DraweeController getController() {
        return controller;
    }

    public boolean hasController() {
        return controller != null;
    }

    private void showHierarchy() {
        if (hierarchy == null) {
            return;
        }
        super.setImageDrawable(hierarchy.getTopLevelDrawable());
        if (hierarchy instanceof GenericDraweeHierarchy) {
            GenericDraweeHierarchy h = (GenericDraweeHierarchy) hierarchy;
            if (h.getTopLevelScaleType() != null) {
                super.setScaleType(h.getTopLevelScaleType().toImageViewScaleType());
            }
        }
        invalidate();
    }

    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio == this.aspectRatio) {
            return;
        }
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * With an aspect ratio, a side whose layout size is 0 or wrap_content follows the other side.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (aspectRatio > 0 && lp != null) {
            int hPadding = getPaddingLeft() + getPaddingRight();
            int vPadding = getPaddingTop() + getPaddingBottom();
            if (lp.height == 0 || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
                int desiredHeight = (int) ((widthSpecSize - hPadding) / aspectRatio + vPadding);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
            } else if (lp.width == 0 || lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
                int desiredWidth = (int) ((heightSpecSize - vPadding) * aspectRatio + hPadding);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RoundingParams rounding = hierarchy instanceof GenericDraweeHierarchy
                ? ((GenericDraweeHierarchy) hierarchy).getRoundingParams() : null;
        if (rounding == null || (!rounding.getRoundAsCircle() && !hasRadius(rounding.getCornersRadii()))) {
            super.onDraw(canvas);
            return;
        }
        // Fresco rounds the drawables it holds. This stub clips the canvas instead, to a circle or
        // a rounded rectangle inside the padding, so borders and overlay colours are never drawn.
        clipPath.reset();
        clipRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (rounding.getRoundAsCircle()) {
            clipPath.addCircle(clipRect.centerX(), clipRect.centerY(), Math.min(clipRect.width(), clipRect.height()) / 2, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(clipRect, rounding.getCornersRadii(), Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    private static boolean hasRadius(float[] radii) {
        if (radii == null) {
            return false;
        }
        for (float r : radii) {
            if (r > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller != null && controller.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
