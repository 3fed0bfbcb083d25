/*
 * Inflates view_network_request into a full-size, centred vertical column and switches it between
 * two states. startAnimation shows only the spinner, and loadFailed shows only the failure text
 * and the reload button. A tap on reload returns to the spinner before telling the single
 * ReloadOnClickListener, and the caller calls loadFailed again if the retry fails. Nothing here
 * requests data; the caller drives both states.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * Stands in for a page while its data is requested: a spinner while loading, then on failure a
 * message and a reload button that reports to ReloadOnClickListener.
 */
public class NetworkRequestView extends LinearLayout {

    /**
     * Public, so callers can style the failure text directly as well as set it through
     * setLoadingFailedTextView.
     */
    public TextView loadingFailedTextView;
    private ProgressBar pbLoading;
    private Button btnReload;
    private ReloadOnClickListener mReloadOnClickListener;

    public interface ReloadOnClickListener {
        void onClickListener();
    }

    public NetworkRequestView(Context context) {
        this(context, null);
    }

    public NetworkRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Inflated with attachToRoot set to true, so the layout's views become children of this
        // column.
        LayoutInflater.from(context).inflate(R.layout.view_network_request, this, true);
        pbLoading = (ProgressBar) findViewById(R.id.pbRequestLoading);
        loadingFailedTextView = (TextView) findViewById(R.id.tvRequestFailed);
        btnReload = (Button) findViewById(R.id.btnRequestReload);
        btnReload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner shows first, which sets the reload button to GONE, so further taps
                // cannot reach it while the retry runs.
                startAnimation();
                if (mReloadOnClickListener != null) {
                    mReloadOnClickListener.onClickListener();
                }
            }
        });
    }

    public void setReloadOnClickListener(ReloadOnClickListener listener) {
        this.mReloadOnClickListener = listener;
    }

    /**
     * Shows the loading spinner.
     */
    public void startAnimation() {
        pbLoading.setVisibility(VISIBLE);
        loadingFailedTextView.setVisibility(GONE);
        btnReload.setVisibility(GONE);
    }

    /**
     * Shows the failure message and the reload button.
     */
    public void loadFailed() {
        pbLoading.setVisibility(GONE);
        loadingFailedTextView.setVisibility(VISIBLE);
        btnReload.setVisibility(VISIBLE);
    }

    /**
     * This changes only the wording; loadFailed must still be called for the message to appear.
     */
    public void setLoadingFailedTextView(String text) {
        loadingFailedTextView.setText(text);
    }
}
