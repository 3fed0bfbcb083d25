// Stand-in for Fresco's com.facebook.drawee.drawable.ScalingUtils: the scale types a hierarchy
// uses, each shown through the ImageView scale type of the same name.
package com.facebook.drawee.drawable;

import android.widget.ImageView;

public class ScalingUtils {

    /**
     * Lacks Fresco's FIT_START, FIT_END and FOCUS_CROP.
     */
    public enum ScaleType {
        FIT_XY(ImageView.ScaleType.FIT_XY),
        FIT_CENTER(ImageView.ScaleType.FIT_CENTER),
        CENTER(ImageView.ScaleType.CENTER),
        CENTER_INSIDE(ImageView.ScaleType.CENTER_INSIDE),
        CENTER_CROP(ImageView.ScaleType.CENTER_CROP);

        private final ImageView.ScaleType imageViewScaleType;

        ScaleType(ImageView.ScaleType imageViewScaleType) {
            this.imageViewScaleType = imageViewScaleType;
        }

        public ImageView.ScaleType toImageViewScaleType() {
            return imageViewScaleType;
        }
    }
}
