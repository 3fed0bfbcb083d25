// Stands in for Google Play billing (the Play Store's in-app billing service), which cannot be had
// here. It lists the app's products with plain prices and answers every purchase as not paid (the
// user cancelled). Only a test's own call to setPurchase makes the next purchase of a SKU succeed;
// a paid in-app item stays owned until it is consumed, a subscription stays owned.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Billing {

    // The products the app asks for: SKU -> price in micros of a US dollar.
    private static final Map<String, Long> PRODUCTS = new LinkedHashMap<>();

    static {
        PRODUCTS.put("gold_1_month", 29990000L);
        PRODUCTS.put("gold_3_months", 59990000L);
        PRODUCTS.put("gold_6_months", 89990000L);
        PRODUCTS.put("gold_5_days_trial", 4990000L);
    }

    // SKU -> purchase token, set by tests only.
    private static final Map<String, String> paid = new HashMap<>();
    // Owned purchases: token -> purchase data (the JSON Google Play answers).
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static int orders = 0;

    /**
     * The shown price of a product, e.g. "$29.99"; null for a SKU that is not listed.
     */
    public static synchronized String getPrice(String sku) {
        Long micros = PRODUCTS.get(sku);
        // The price is always this fixed US-dollar figure, while Google Play gives it in the
        // user's own currency and format.
        return micros == null ? null : String.format(Locale.US, "$%.2f", micros / 1000000.0);
    }

    public static synchronized long getPriceAmountMicros(String sku) {
        Long micros = PRODUCTS.get(sku);
        return micros == null ? 0 : micros;
    }

    /**
     * For tests: the next purchase of this SKU is paid and carries this token.
     */
    public static synchronized void setPurchase(String sku, String token) {
        paid.put(sku, token);
    }

    /**
     * For tests: forgets the set purchases and everything owned.
     */
    public static synchronized void reset() {
        paid.clear();
        owned.clear();
    }

    /**
     * Buys a product. Answers the purchase data as JSON when it is paid, or null when it is not
     * (the user cancelled): a purchase is paid only after a test's setPurchase for its SKU.
     */
    public static synchronized String buy(String packageName, String sku, String itemType, String developerPayload) {
        String token = paid.remove(sku);
        if (token == null || !PRODUCTS.containsKey(sku)) {
            return null;
        }
        JSONObject data = new JSONObject(true)
                .fluentPut("orderId", "GPA.0000-" + (++orders))
                .fluentPut("packageName", packageName)
                .fluentPut("productId", sku)
                .fluentPut("purchaseTime", System.currentTimeMillis())
                .fluentPut("purchaseState", 0)
                .fluentPut("developerPayload", developerPayload)
                .fluentPut("purchaseToken", token)
                .fluentPut("autoRenewing", "subs".equals(itemType))
                .fluentPut("itemType", itemType);
        // This does not check whether the SKU is already owned, while Google Play will not sell an
        // unconsumed in-app item again.
        owned.put(token, data);
        return data.toJSONString();
    }

    /**
     * The purchase data of the owned purchases of one type ("inapp" or "subs").
     */
    public static synchronized List<String> getPurchases(String itemType) {
        List<String> list = new ArrayList<>();
        for (JSONObject data : owned.values()) {
            if (itemType.equals(data.getString("itemType"))) {
                list.add(data.toJSONString());
            }
        }
        return list;
    }

    /**
     * Uses up an owned in-app item so it can be bought again; false when the token is not owned.
     */
    public static synchronized boolean consume(String token) {
        JSONObject data = owned.get(token);
        if (data == null || !"inapp".equals(data.getString("itemType"))) {
            return false;
        }
        owned.remove(token);
        return true;
    }
}
