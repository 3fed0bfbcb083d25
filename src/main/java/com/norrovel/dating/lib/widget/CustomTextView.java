package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

/**
 * Text view that shows message text given as HTML.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows html as styled text; with clickableLinks its links can be tapped.
     */
    public void setTextHtml(String html, boolean clickableLinks) {
        // A null html shows as empty text.
        setText(html == null ? "" : Html.fromHtml(html));
        if (clickableLinks) {
            // With clickableLinks false, a movement method set by an earlier call stays in place.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
