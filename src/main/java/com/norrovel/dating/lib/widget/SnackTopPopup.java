/*
 * Wraps one inflated text view in a PopupWindow. showAsDropDown shows it under an anchor and posts
 * a runnable on that text view that closes it after SHOW_DURATION_MS, while a tap on the text
 * closes it earlier.
 */
package com.norrovel.dating.lib.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * A one-line message that drops down below the toolbar and goes away by itself after a few
 * seconds, or when tapped.
 */
public class SnackTopPopup extends PopupWindow {

    private static final long SHOW_DURATION_MS = 3000;

    private final Activity mActivity;
    private final TextView tvContent;
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            // The timer may fire after a tap has already closed the window, or while the activity
            // is finishing; then it does nothing.
            if (isShowing() && !mActivity.isFinishing()) {
                dismiss();
            }
        }
    };

    public SnackTopPopup(Activity activity, String content) {
        super(activity);
        mActivity = activity;
        // Inflated without a parent, so width and height come from the setters below instead of
        // the layout.
        tvContent = (TextView) LayoutInflater.from(activity).inflate(R.layout.popup_snack_top, null);
        tvContent.setText(content);
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(tvContent);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Transparent background, so only the text view's own colour shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    /**
     * Colour of the bar, as a colour resource.
     */
    public void setContentBackground(int colorRes) {
        tvContent.setBackgroundColor(ContextCompat.getColor(mActivity, colorRes));
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (mActivity.isFinishing() || anchor == null) {
            return;
        }
        super.showAsDropDown(anchor);
        // Removing first means showing again restarts the 3000 ms countdown instead of adding a
        // second one.
        tvContent.removeCallbacks(mDismissRunnable);
        tvContent.postDelayed(mDismissRunnable, SHOW_DURATION_MS);
    }
}
