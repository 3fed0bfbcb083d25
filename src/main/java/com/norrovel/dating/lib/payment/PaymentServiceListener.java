package com.norrovel.dating.lib.payment;

/**
 * Receives a PaymentService's results: the store's item information after setup, and the outcome
 * of a purchase.
 */
public interface PaymentServiceListener {

    /**
     * Both callbacks take Object, so the listener must cast to whatever type its service passes.
     */
    void onObtainInfoFinished(Object obj);

    void onPlayFinished(Object obj);
}
