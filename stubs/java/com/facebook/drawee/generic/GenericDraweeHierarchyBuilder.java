// Stand-in for Fresco's com.facebook.drawee.generic.GenericDraweeHierarchyBuilder.
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchyBuilder {
    public static final int DEFAULT_FADE_DURATION = 300;

    private final Resources resources;
    private int fadeDuration = DEFAULT_FADE_DURATION;
    private Drawable placeholderImage;
    /**
     * Fresco's builder has setPlaceholderImageScaleType and setFailureImageScaleType, but this
     * stub has no setter for either. A built hierarchy therefore always starts with CENTER_INSIDE
     * for the placeholder and the failure image. They can be changed afterwards only through the
     * hierarchy's two-argument setPlaceholderImage and setFailureImage.
     */
    private ScalingUtils.ScaleType placeholderImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
    private Drawable failureImage;
    private ScalingUtils.ScaleType failureImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
    private ScalingUtils.ScaleType actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private RoundingParams roundingParams;

    public GenericDraweeHierarchyBuilder(Resources resources) {
        this.resources = resources;
    }

    public static GenericDraweeHierarchyBuilder newInstance(Resources resources) {
        return new GenericDraweeHierarchyBuilder(resources);
    }

    public Resources getResources() {
        return resources;
    }

    public GenericDraweeHierarchyBuilder setFadeDuration(int fadeDuration) {
        this.fadeDuration = fadeDuration;
        return this;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImage(Drawable placeholderDrawable) {
        this.placeholderImage = placeholderDrawable;
        return this;
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImage(int resourceId) {
        return setPlaceholderImage(resources.getDrawable(resourceId));
    }

    public Drawable getPlaceholderImage() {
        return placeholderImage;
    }

    public ScalingUtils.ScaleType getPlaceholderImageScaleType() {
        return placeholderImageScaleType;
    }

    public GenericDraweeHierarchyBuilder setFailureImage(Drawable failureDrawable) {
        this.failureImage = failureDrawable;
        return this;
    }

    public GenericDraweeHierarchyBuilder setFailureImage(int resourceId) {
        return setFailureImage(resources.getDrawable(resourceId));
    }

    public Drawable getFailureImage() {
        return failureImage;
    }

    public ScalingUtils.ScaleType getFailureImageScaleType() {
        return failureImageScaleType;
    }

    public GenericDraweeHierarchyBuilder setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        this.actualImageScaleType = scaleType;
        return this;
    }

    public ScalingUtils.ScaleType getActualImageScaleType() {
        return actualImageScaleType;
    }

    public GenericDraweeHierarchyBuilder setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams;
        return this;
    }

    public RoundingParams getRoundingParams() {
        return roundingParams;
    }

    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy(this);
    }
}
