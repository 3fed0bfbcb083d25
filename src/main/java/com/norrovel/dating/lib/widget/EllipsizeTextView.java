package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * Text view that keeps its end ellipsis while a movement method is set. A TextView with
 * LinkMovementMethod drops the ellipsis, so the text is cut to maxLines here instead.
 */
public class EllipsizeTextView extends AppCompatTextView {

    private static final String ELLIPSIS = "\u2026";

    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns the end ellipsis on or off.
     */
    public void setEllipsize(boolean ellipsize) {
        setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int maxLines = getMaxLines();
        // There is nothing to do without END ellipsize, before the first layout, without a
        // positive line limit, or when the text already fits.
        if (getEllipsize() != TextUtils.TruncateAt.END || getLayout() == null
                || maxLines <= 0 || getLayout().getLineCount() <= maxLines) {
            return;
        }
        // Keep the text of the first maxLines lines, less one character for the ellipsis
        CharSequence text = getText();
        int end = getLayout().getLineEnd(maxLines - 1);
        // end > 1 keeps the cut part from being empty.
        if (end > 1 && end <= text.length()) {
            CharSequence cut = text.subSequence(0, end - 1);
            // setText asks for a new layout, so this check runs again on the shortened text.
            // TextUtils.concat keeps the spans of styled text.
            setText(TextUtils.concat(cut, ELLIPSIS));
        }
    }
}
