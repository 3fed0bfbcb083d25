package com.norrovel.dating.moments.utils;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.activity.ShareActivity;

import java.util.regex.Matcher;

/**
 * Turns the web links in a moment's text into spans that open the page inside the app
 * (ShareActivity) instead of a browser.
 */
public class WebInterceptLinkUtils {
    private Context mContext;
    private String mContent;

    public WebInterceptLinkUtils(Context context, String content) {
        this.mContext = context;
        // Null content becomes an empty string, so makeSpanText returns empty text with no spans
        // instead of failing.
        this.mContent = content == null ? "" : content;
    }

    /**
     * The text with one clickable span per web address found in it.
     */
    public SpannableString makeSpanText() {
        SpannableString spannableString = new SpannableString(mContent);
        // WEB_URL also matches bare domain names without a scheme. The text handed to
        // ShareActivity is the match unchanged.
        Matcher matcher = Patterns.WEB_URL.matcher(mContent);
        while (matcher.find()) {
            final String url = matcher.group();
            // Text typed at either edge of a link does not join the span.
            spannableString.setSpan(new LinkSpan(url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Inner class: each span keeps this helper and its context alive for as long as the text holds
     * it.
     */
    private class LinkSpan extends ClickableSpan {
        private final String url;

        LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, ShareActivity.class);
            intent.putExtra(ShareActivity.WEB_URL, url);
            // The context may be the application, so the page then opens in a new task.
            if (!(mContext instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Only the color is overridden; the rest of the default link look from super stays.
            ds.setColor(ViewUtils.getColor(R.color.moments_link_text_color));
        }
    }
}
