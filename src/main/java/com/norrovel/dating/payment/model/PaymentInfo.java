package com.norrovel.dating.payment.model;

/**
 * A payment service's result, handed to PaymentServiceListener. The fields are public because
 * callers in other modules read them by reflection.
 */
public class PaymentInfo {
    /**
     * Which store answered; 0 is Google Play.
     */
    public int paymentStyle;
    /**
     * Either a Google Play response code, one of the service's negative codes, or a STATUS_ code
     * from 10000 up.
     */
    public int resultStatus;
    /**
     * The Inventory after setup.
     */
    public Object obj;
    /**
     * A message for the user, or null.
     */
    public String msg;
    /**
     * Of a purchase: the amount paid, its product type ("inapp" or "subs") and SKU.
     */
    public String price;
    public String itemType;
    public String sku;

    public PaymentInfo(int paymentStyle, int resultStatus) {
        this.paymentStyle = paymentStyle;
        this.resultStatus = resultStatus;
    }
}
