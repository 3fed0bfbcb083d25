package com.norrovel.dating.payment.google;

/**
 * A product as Google Play lists it: its SKU and price.
 */
public class SkuDetails {
    private String mSku;
    private String mPrice;
    /**
     * In millionths of the currency unit, e.g. 29990000 for "$29.99".
     */
    private long mPriceAmountMicros;

    public SkuDetails(String sku, String price, long priceAmountMicros) {
        mSku = sku;
        mPrice = price;
        mPriceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return mSku;
    }

    /**
     * The price with its currency mark, e.g. "$29.99".
     */
    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }
}
