package com.norrovel.dating.lib.listener;

/**
 * Called when a report was sent.
 */
public interface OnReportListener {

    /**
     * Only success is reported; there is no failure callback.
     */
    public void onReportSuccess();
}
