/*
 * Inflates its layout into itself once and keeps its content row, icon, spinner and text. show
 * fills and reveals the row, dismiss hides only the row and leaves the outer frame as it is, and
 * the getters hand the inner views to callers for further changes.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * A bar at the top of a chat screen telling the state of the chat connection. Its content stays
 * hidden until show is called; setTheme picks its colour (2 an error, 3 a notice).
 */
public class TopReminder extends FrameLayout {

    public static final int THEME_ERROR = 2;
    public static final int THEME_NOTICE = 3;

    private LinearLayout lnlContent;
    private ImageView ivIcon;
    private ProgressBar pbProgress;
    private TextView tvText;

    public TopReminder(Context context) {
        this(context, null);
    }

    public TopReminder(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this frame, so the layout's views become its children and findViewById finds
        // them.
        LayoutInflater.from(context).inflate(R.layout.view_top_reminder, this, true);
        lnlContent = (LinearLayout) findViewById(R.id.lnlReminderContent);
        ivIcon = (ImageView) findViewById(R.id.ivReminderIcon);
        pbProgress = (ProgressBar) findViewById(R.id.pbReminderProgress);
        tvText = (TextView) findViewById(R.id.tvReminderText);
        // Starts with the notice colour and the row hidden, so nothing shows until show is called.
        setTheme(THEME_NOTICE);
        lnlContent.setVisibility(GONE);
    }

    public void setTheme(int theme) {
        // Any value other than THEME_ERROR, THEME_NOTICE included, gives the info colour.
        int color = theme == THEME_ERROR ? R.color.widget_reminder_error : R.color.widget_reminder_info;
        lnlContent.setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }

    public void show(String text) {
        show(text, false, false);
    }

    /**
     * Shows text, with the icon and/or a spinner in front of it.
     */
    public void show(String text, boolean showIcon, boolean showProgress) {
        tvText.setText(text);
        ivIcon.setVisibility(showIcon ? VISIBLE : GONE);
        pbProgress.setVisibility(showProgress ? VISIBLE : GONE);
        lnlContent.setVisibility(VISIBLE);
        // The outer frame is made visible too, so the row shows even if the frame was hidden.
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        lnlContent.setVisibility(GONE);
    }

    public LinearLayout getContent() {
        return lnlContent;
    }

    public ImageView getIcon() {
        return ivIcon;
    }

    public TextView getTextView() {
        return tvText;
    }
}
