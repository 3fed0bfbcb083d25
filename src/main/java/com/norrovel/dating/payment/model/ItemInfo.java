package com.norrovel.dating.payment.model;

/**
 * One gold plan as the payment page shows it: the button text, the price detail line and the
 * savings line, with the plan's SKU position, product type and price.
 */
public class ItemInfo {
    public String title;
    public String detail;
    public String save;

    /**
     * Position of the plan's SKU in the service's SKU list.
     */
    public int index;
    /**
     * True for a subscription, false for a one-off item.
     */
    public boolean isSub;
    /**
     * The store's price text, e.g. "$29.99".
     */
    public String price;
    /**
     * The amount of the price as the store writes it, e.g. "29.99".
     */
    public String num;
    public int month;

    /**
     * Only the texts are set here. Until set, index is 0, isSub is false, and price and num are
     * null.
     */
    public ItemInfo(String title, String detail, String save) {
        this.title = title;
        this.detail = detail;
        this.save = save;
    }
}
