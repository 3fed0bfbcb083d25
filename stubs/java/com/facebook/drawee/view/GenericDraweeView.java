// Stand-in for Fresco's com.facebook.drawee.view.GenericDraweeView: a DraweeView that starts with
// a default GenericDraweeHierarchy (the layout's android:src, if any, as placeholder; the image
// centre-cropped).
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

public class GenericDraweeView extends DraweeView<GenericDraweeHierarchy> {

    public GenericDraweeView(Context context) {
        super(context);
        setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources()).build());
    }

    public GenericDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context);
        setHierarchy(hierarchy);
    }

    public GenericDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHierarchy(inflateHierarchy(context));
    }

    public GenericDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHierarchy(inflateHierarchy(context));
    }

    /** An android:src given in the layout becomes the placeholder. */
    private GenericDraweeHierarchy inflateHierarchy(Context context) {
        // Fresco's own layout attributes (placeholder, scale type, rounding) are not read here.
        return new GenericDraweeHierarchyBuilder(context.getResources())
                .setPlaceholderImage(getDrawable())
                .build();
    }
}
