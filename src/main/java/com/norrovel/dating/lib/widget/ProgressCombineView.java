/*
 * Covers a page's own children with one of several state screens, which are extra children of the
 * frame brought to the front when wanted. mState records the last state asked for, and isLoading
 * reads it. The loading, empty and error states share one state layout, which showStateView
 * inflates on first use and refills on each call; the custom layout is inflated hidden in the
 * constructor. Every show method ends by raising the offline bar, if it exists, above whatever it
 * just showed, so the bar is never covered.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * Shows one of the states of a page over its content: loading, empty, network error or a
 * custom view (pcvCustomLayout, by default a text with the id empty_tip). showContent takes the
 * state views away again. The content itself, the children from the layout, is left as it is.
 */
public class ProgressCombineView extends FrameLayout {

    private static final int STATE_CONTENT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_CUSTOM = 4;

    /**
     * Starts as content, so isLoading is false until showLoading is called.
     */
    private int mState = STATE_CONTENT;
    private int mCustomLayoutId;

    private View mStateView;
    private ProgressBar pbLoading;
    private ImageView ivStateImage;
    private TextView tvStateTitle;
    private TextView tvStateMessage;
    private Button btnRetry;
    private View mCustomView;
    private TextView tvOffline;

    public ProgressCombineView(Context context) {
        // Passing null attributes means the default custom layout is used.
        this(context, null);
    }

    public ProgressCombineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCustomLayoutId = R.layout.view_progress_custom;
        if (attrs != null) {
            // The attributes are read only to pick the custom layout; the TypedArray is recycled
            // right after, as the framework requires.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressCombineView);
            mCustomLayoutId = a.getResourceId(R.styleable.ProgressCombineView_pcvCustomLayout, mCustomLayoutId);
            a.recycle();
        }
        // Built hidden at once, so pages can look up its views before the first showCustom().
        mCustomView = LayoutInflater.from(context).inflate(mCustomLayoutId, this, false);
        mCustomView.setVisibility(GONE);
        addView(mCustomView);
    }

    public boolean isLoading() {
        // True from showLoading until showContent, showEmpty, showNetworkError or showCustom is
        // called; showOrHideOff does not change it.
        return mState == STATE_LOADING;
    }

    public void showContent() {
        // Hides both state layers; the page's own children were only covered, so they show through
        // again.
        mState = STATE_CONTENT;
        if (mStateView != null) {
            mStateView.setVisibility(GONE);
        }
        if (mCustomView != null) {
            mCustomView.setVisibility(GONE);
        }
    }

    public void showLoading() {
        mState = STATE_LOADING;
        showStateView(true, null, null, null, null);
    }

    public void showEmpty(Drawable image, String title, String message) {
        mState = STATE_EMPTY;
        showStateView(false, image, title, message, null);
    }

    public void showNetworkError(OnClickListener retryListener) {
        // The default error screen has no image and an empty title, which setTextOrHide hides, so
        // only the loading-failed message is left, plus the retry button when retryListener is not
        // null.
        showNetworkError(null, "", getContext().getString(R.string.widget_loading_failed), retryListener);
    }

    public void showNetworkError(Drawable image, String title, String message, OnClickListener retryListener) {
        mState = STATE_ERROR;
        showStateView(false, image, title, message, retryListener);
    }

    /**
     * Shows the custom layout.
     */
    public void showCustom() {
        mState = STATE_CUSTOM;
        if (mStateView != null) {
            mStateView.setVisibility(GONE);
        }
        mCustomView.setVisibility(VISIBLE);
        mCustomView.bringToFront();
        bringOfflineToFront();
    }

    /**
     * Shows a bar at the top while the device is offline.
     */
    public void showOrHideOff(boolean isOffline) {
        // The bar is created lazily on the first offline call; a call to hide it before then
        // returns without creating anything.
        if (tvOffline == null) {
            if (!isOffline) {
                return;
            }
            tvOffline = new TextView(getContext());
            tvOffline.setText(R.string.widget_offline);
            tvOffline.setGravity(Gravity.CENTER);
            // 8dp in pixels, e.g. 16 px at density 2.
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            tvOffline.setPadding(padding, padding, padding, padding);
            tvOffline.setTextColor(ContextCompat.getColor(getContext(), R.color.widget_row_background));
            tvOffline.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.widget_reminder_error));
            // Added as the last child, pinned to the top of the frame at full width.
            addView(tvOffline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        tvOffline.setVisibility(isOffline ? VISIBLE : GONE);
        bringOfflineToFront();
    }

    private void showStateView(boolean loading, Drawable image, String title, String message,
                               OnClickListener retryListener) {
        // First use inflates the state layout against this frame, so it gets frame layout params,
        // and keeps its inner views for every later call.
        if (mStateView == null) {
            mStateView = LayoutInflater.from(getContext()).inflate(R.layout.view_progress_state, this, false);
            pbLoading = (ProgressBar) mStateView.findViewById(R.id.pbStateLoading);
            ivStateImage = (ImageView) mStateView.findViewById(R.id.ivStateImage);
            tvStateTitle = (TextView) mStateView.findViewById(R.id.tvStateTitle);
            tvStateMessage = (TextView) mStateView.findViewById(R.id.tvStateMessage);
            btnRetry = (Button) mStateView.findViewById(R.id.btnStateRetry);
            addView(mStateView);
        }
        if (mCustomView != null) {
            mCustomView.setVisibility(GONE);
        }
        // Each part is set on every call, so nothing of the previous state carries over: the
        // spinner shows only for loading, the image only when not null, the retry button only with
        // a listener.
        pbLoading.setVisibility(loading ? VISIBLE : GONE);
        ivStateImage.setImageDrawable(image);
        ivStateImage.setVisibility(image != null ? VISIBLE : GONE);
        setTextOrHide(tvStateTitle, title);
        setTextOrHide(tvStateMessage, message);
        btnRetry.setOnClickListener(retryListener);
        btnRetry.setVisibility(retryListener != null ? VISIBLE : GONE);
        mStateView.setVisibility(VISIBLE);
        // Moves the state layout to the end of the children, so it is drawn above the content and
        // the custom view.
        mStateView.bringToFront();
        bringOfflineToFront();
    }

    /**
     * Empty or null text hides the view, so an absent title or message takes no space.
     */
    private void setTextOrHide(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private void bringOfflineToFront() {
        if (tvOffline != null) {
            tvOffline.bringToFront();
        }
    }
}
