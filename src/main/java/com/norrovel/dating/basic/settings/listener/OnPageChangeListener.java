package com.norrovel.dating.basic.settings.listener;

import android.os.Bundle;

/**
 * Host of the settings pages. Pages are named by their ids: onPageChange leaves page from for page
 * to, clearPage drops a page from the back stack, back returns to the previous page.
 */
public interface OnPageChangeListener {

    public void onPageChange(int from, int to);

    /**
     * Same as onPageChange(from, to), but also hands bundle to the host.
     */
    public void onPageChange(int from, int to, Bundle bundle);

    public void clearPage(int page);

    public void back();
}
