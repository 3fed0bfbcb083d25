/*
 * Loads a photo into a drawee view by URI, first setting the hierarchy's placeholder and failure
 * images to the same drawable, so one image covers both the loading and the failed state.
 */
package com.norrovel.dating.lib.view.frescoView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.R;

/**
 * Drawee view for album photos: a grey placeholder shows while the photo loads, and stays if it
 * fails.
 */
public class LoadingDraweeView extends SimpleDraweeView {

    public LoadingDraweeView(Context context) {
        super(context);
    }

    public LoadingDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadImageUri(String uri) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        // Both images are set again on every call, so they replace whatever images the hierarchy
        // held before.
        if (hierarchy != null) {
            hierarchy.setPlaceholderImage(R.drawable.widget_loading_placeholder);
            hierarchy.setFailureImage(R.drawable.widget_loading_placeholder);
        }
        // A null or empty string is passed on as a null URI, never as an empty one.
        setImageURI(TextUtils.isEmpty(uri) ? null : uri);
    }
}
