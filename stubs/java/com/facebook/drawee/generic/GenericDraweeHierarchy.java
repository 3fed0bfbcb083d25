// Stand-in for Fresco's com.facebook.drawee.generic.GenericDraweeHierarchy: the placeholder,
// failure image, loaded image, their scale types and the rounding of a DraweeView. It shows the
// loaded image, or the failure image after a failed load, or else the placeholder.
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeHierarchy;

public class GenericDraweeHierarchy implements DraweeHierarchy {

    /** Told when what the hierarchy shows has changed. */
    public interface OnChangeListener {
        void onHierarchyChanged(GenericDraweeHierarchy hierarchy);
    }

    private final Resources resources;
    private int fadeDuration;
    private Drawable placeholderImage;
    private ScalingUtils.ScaleType placeholderScaleType;
    private Drawable failureImage;
    private ScalingUtils.ScaleType failureScaleType;
    private ScalingUtils.ScaleType actualImageScaleType;
    private RoundingParams roundingParams;
    private Drawable actualImage;
    private boolean failed;
    private OnChangeListener onChangeListener;

    GenericDraweeHierarchy(GenericDraweeHierarchyBuilder builder) {
        this.resources = builder.getResources();
        this.fadeDuration = builder.getFadeDuration();
        this.placeholderImage = builder.getPlaceholderImage();
        this.placeholderScaleType = builder.getPlaceholderImageScaleType();
        this.failureImage = builder.getFailureImage();
        this.failureScaleType = builder.getFailureImageScaleType();
        this.actualImageScaleType = builder.getActualImageScaleType();
        this.roundingParams = builder.getRoundingParams();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.onChangeListener = listener;
    }

    private void changed() {
        if (onChangeListener != null) {
            onChangeListener.onHierarchyChanged(this);
        }
    }

    public void setFadeDuration(int durationMs) {
        // This value is only stored and handed back by getFadeDuration, and changed() is not
        // called. Nothing in this stub fades. Fresco's hierarchy cross-fades from the placeholder
        // to the loaded image over this many milliseconds.
        this.fadeDuration = durationMs;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public void setPlaceholderImage(Drawable drawable) {
        this.placeholderImage = drawable;
        changed();
    }

    public void setPlaceholderImage(int resourceId) {
        setPlaceholderImage(resources.getDrawable(resourceId));
    }

    public void setPlaceholderImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        this.placeholderScaleType = scaleType;
        setPlaceholderImage(drawable);
    }

    public void setPlaceholderImage(int resourceId, ScalingUtils.ScaleType scaleType) {
        setPlaceholderImage(resources.getDrawable(resourceId), scaleType);
    }

    public void setFailureImage(Drawable drawable) {
        this.failureImage = drawable;
        changed();
    }

    public void setFailureImage(int resourceId) {
        setFailureImage(resources.getDrawable(resourceId));
    }

    public void setFailureImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        this.failureScaleType = scaleType;
        setFailureImage(drawable);
    }

    public void setFailureImage(int resourceId, ScalingUtils.ScaleType scaleType) {
        setFailureImage(resources.getDrawable(resourceId), scaleType);
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        this.actualImageScaleType = scaleType;
        changed();
    }

    public ScalingUtils.ScaleType getActualImageScaleType() {
        return actualImageScaleType;
    }

    public void setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams;
        changed();
    }

    public RoundingParams getRoundingParams() {
        return roundingParams;
    }

    public boolean hasPlaceholderImage() {
        return placeholderImage != null;
    }

    // ---- set by the controller ----

    public void setImage(Drawable drawable) {
        this.actualImage = drawable;
        this.failed = false;
        changed();
    }

    public void setFailure(Throwable throwable) {
        this.actualImage = null;
        this.failed = true;
        changed();
    }

    public void reset() {
        this.actualImage = null;
        this.failed = false;
        changed();
    }

    @Override
    public Drawable getTopLevelDrawable() {
        // Fresco's getTopLevelDrawable always returns the same root drawable, which wraps every
        // layer. This stub returns whichever single drawable is current, so the result changes
        // after setImage, setFailure and reset. There are also no retry, progress-bar or overlay
        // layers.
        if (actualImage != null) {
            return actualImage;
        }
        if (failed && failureImage != null) {
            return failureImage;
        }
        return placeholderImage;
    }

    /** The scale type of what getTopLevelDrawable() returns. */
    public ScalingUtils.ScaleType getTopLevelScaleType() {
        if (actualImage != null) {
            return actualImageScaleType;
        }
        if (failed && failureImage != null) {
            return failureScaleType;
        }
        return placeholderScaleType;
    }
}
