/*
 * Holds one purchase parsed from Google Play's JSON purchase data, with a product type and
 * signature that the caller supplies. The constructor reads every field at once, and the getters
 * only return them.
 */
package com.norrovel.dating.payment.google;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * A Google Play purchase, read from the purchase data (JSON) that Google Play answers.
 */
public class Purchase {
    private String mItemType;
    private String mOrderId;
    private String mSku;
    private String mDeveloperPayload;
    private String mToken;
    private boolean mIsAutoRenewing;
    private String mOriginalJson;
    private String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) {
        mItemType = itemType;
        // The raw text is kept unchanged so it can be sent on as purchase_data along with the
        // signature.
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = JSON.parseObject(jsonPurchaseInfo);
        mOrderId = o.getString("orderId");
        // In this data Google Play names the SKU productId.
        mSku = o.getString("productId");
        mDeveloperPayload = o.getString("developerPayload");
        mToken = o.getString("purchaseToken");
        // getBooleanValue gives false when autoRenewing is absent, while a missing string key
        // leaves its field null.
        mIsAutoRenewing = o.getBooleanValue("autoRenewing");
        mSignature = signature;
    }

    /**
     * "inapp" for a one-off item, "subs" for a subscription.
     */
    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isAutoRenewing() {
        return mIsAutoRenewing;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
