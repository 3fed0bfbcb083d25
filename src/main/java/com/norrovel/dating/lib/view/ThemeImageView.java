package com.norrovel.dating.lib.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view used for the themed icons (toolbar, menu, wink and favorite buttons). Its look comes
 * from the selector drawables set in the layouts, so it adds no behaviour of its own.
 */
public class ThemeImageView extends AppCompatImageView {

    public ThemeImageView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor, so without it the view could not be
     * declared in XML.
     */
    public ThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
