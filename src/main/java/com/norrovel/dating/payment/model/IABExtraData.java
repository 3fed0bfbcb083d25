package com.norrovel.dating.payment.model;

/**
 * Extra data sent with a Google Play purchase (its developer payload, as JSON): who bought and
 * which plan.
 */
public class IABExtraData {
    /**
     * Compared with the signed-in user's name to tell whose subscription it is.
     */
    public String username;
    public int index;
}
