package com.norrovel.dating.payment.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What Google Play answered at setup: the listed products and the purchases still owned.
 */
public class Inventory {
    /**
     * Keyed by SKU, so a second listing or purchase of the same SKU replaces the first.
     */
    private Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    /**
     * The product's details, or null when Google Play does not list the SKU.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // A copy, so callers may loop over it while purchases are erased.
        return new ArrayList<>(mPurchaseMap.values());
    }

    /**
     * Drops a purchase once it is consumed.
     */
    public void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }

    public void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    public void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
