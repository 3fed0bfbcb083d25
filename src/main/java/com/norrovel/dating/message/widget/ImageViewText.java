/*
 * Builds a vertical bubble in code: a square image view sits above a text view that wraps its
 * content. Both setters return the view itself, so calls can be chained.
 */
package com.norrovel.dating.message.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.utils.ScreenUtils;

/**
 * A picture with a text under it, as one message bubble.
 */
public class ImageViewText extends LinearLayout {

    private SimpleDraweeView mImageView;
    private TextView mTextView;

    public ImageViewText(Context context) {
        super(context);
        init(context);
    }

    public ImageViewText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // The 180 is converted by ScreenUtils.dip2px with this context, and the one result is used
        // for both width and height, so the picture is always square.
        int size = ScreenUtils.dip2px(context, 180);
        mImageView = new SimpleDraweeView(context);
        addView(mImageView, new LayoutParams(size, size));
        mTextView = new TextView(context);
        addView(mTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns this, so text and picture can be set in one chain, e.g. setText(t).setImageURI(u).
     */
    public ImageViewText setText(CharSequence text) {
        mTextView.setText(text);
        return this;
    }

    public ImageViewText setImageURI(Uri uri) {
        mImageView.setImageURI(uri);
        return this;
    }
}
