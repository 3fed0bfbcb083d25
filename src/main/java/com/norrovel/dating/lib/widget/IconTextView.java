package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text with an icon beside it; the icon is the compound drawable given in the layout.
 */
public class IconTextView extends AppCompatTextView {

    /**
     * Adds nothing to AppCompatTextView. Every constructor passes straight through, so layout
     * attributes and styles work as they do on a plain text view.
     */
    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
