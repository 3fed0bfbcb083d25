package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * BeautyEditText for an email address: the email keyboard, on one line.
 */
public class BeautyEmailEditText extends BeautyEditText {

    public BeautyEmailEditText(Context context) {
        this(context, null);
    }

    public BeautyEmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after the super constructor, so it replaces any android:inputType given in the
        // layout.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
}
