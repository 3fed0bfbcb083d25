package com.norrovel.dating.payment.google;

/**
 * Gets the outcome of a Google Play purchase flow: Google Play's response code, and the purchase
 * when it was paid (response 0).
 */
public interface OnIabPurchaseFinishedListener {
    /**
     * purchase is null for every response other than 0.
     */
    void onIabPurchaseFinished(int response, Purchase purchase);
}
