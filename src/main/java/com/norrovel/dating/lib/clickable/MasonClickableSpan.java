package com.norrovel.dating.lib.clickable;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text in a given colour, with or without an underline.
 */
public class MasonClickableSpan extends ClickableSpan {

    public interface OnClickListener {
        void onClick(View v);
    }

    private int mColor;
    private boolean isUnderline;
    private OnClickListener mListener;

    public MasonClickableSpan(int color, boolean underline, OnClickListener listener) {
        mColor = color;
        isUnderline = underline;
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces the link colour and underline that ClickableSpan would otherwise apply.
        ds.setColor(mColor);
        ds.setUnderlineText(isUnderline);
    }

    /**
     * Puts clickText into text (in place of a %s, if text has one) and makes its first
     * occurrence clickable.
     */
    public static SpannableString getSpannableString(String text, String clickText, MasonClickableSpan span) {
        // Without %s the text is used as it is, so clickText must already appear in it. Example:
        // "Read %s" with "terms" gives "Read terms", with the span over 5..10.
        String content = text.contains("%s") ? String.format(text, clickText) : text;
        SpannableString spannable = new SpannableString(content);
        int start = content.indexOf(clickText);
        // When clickText is not found, the text stays plain.
        if (start >= 0) {
            spannable.setSpan(span, start, start + clickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
