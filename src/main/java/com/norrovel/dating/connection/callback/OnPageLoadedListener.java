package com.norrovel.dating.connection.callback;

/**
 * Listener a connections page is given by its host.
 */
public interface OnPageLoadedListener {
}
