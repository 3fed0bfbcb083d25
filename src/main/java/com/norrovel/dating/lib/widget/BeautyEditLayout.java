package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A profile details row: like BeautyTextView, and it can show a prompt such as "Edit" in a
 * colour of its own when the detail is not filled in.
 */
public class BeautyEditLayout extends BeautyTextView {

    public BeautyEditLayout(Context context) {
        super(context);
    }

    public BeautyEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows content in the given colour value (not a resource id).
     */
    public void showContent(String content, int color) {
        // This overloads BeautyTextView's showContent. It skips the placeholder colour and returns
        // nothing, so the caller gives a resolved colour such as one from ContextCompat.getColor.
        tvContent.setText(content);
        tvContent.setTextColor(color);
    }
}
