/*
 * The constructor fills the message with the app's label from the package manager. Callers can
 * then add a content line with setcontent or replace the name with setAppName. Each click
 * dismisses the dialog, and the rate button first tries the store.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * Asks the user to rate the app, after a happy moment named by the content line. "Rate" opens the
 * app's store page; "Later" only closes the dialog.
 */
public class RateUsDialog extends Dialog implements View.OnClickListener {

    private TextView tvRateContent;
    private TextView tvRateMessage;

    public RateUsDialog(Context context) {
        super(context, R.style.CustomAlertDialogStyle);
        setContentView(R.layout.dialog_rate_us);
        tvRateContent = (TextView) findViewById(R.id.tvRateContent);
        tvRateMessage = (TextView) findViewById(R.id.tvRateMessage);
        findViewById(R.id.btnRateNow).setOnClickListener(this);
        findViewById(R.id.btnRateLater).setOnClickListener(this);
        setAppName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }

    /**
     * Null or empty hides the content line, leaving only the message.
     */
    public void setcontent(String content) {
        tvRateContent.setText(content);
        tvRateContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    public void setAppName(String appName) {
        // Formats rate_us_message with the name; the constructor already calls this with the app
        // label, so a later call replaces that text.
        tvRateMessage.setText(getContext().getString(R.string.rate_us_message, appName));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRateNow) {
            openStorePage();
        }
        // Runs after openStorePage returns, for both buttons.
        dismiss();
    }

    /**
     * The store app when there is one, the store's web page otherwise.
     */
    private void openStorePage() {
        String packageName = getContext().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed to start an activity from a context that is not an activity; set on the shared
        // intent so the web fallback keeps it too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            getContext().startActivity(intent);
        }
    }
}
