package com.norrovel.dating.payment.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.payment.PaymentService;
import com.norrovel.dating.lib.payment.PaymentServiceListener;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.google.Inventory;
import com.norrovel.dating.payment.google.OnIabPurchaseFinishedListener;
import com.norrovel.dating.payment.google.Purchase;
import com.norrovel.dating.payment.google.SkuDetails;
import com.norrovel.dating.payment.http.HttpApiService;
import com.norrovel.dating.payment.model.IABExtraData;
import com.norrovel.dating.payment.model.PaymentInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import standin.Billing;

/**
 * Buys gold through Google Play. Setup reads the products' prices and the purchases still owned;
 * a paid purchase only counts once the server has confirmed it, and an in-app item is consumed
 * after that. Results go to the PaymentServiceListener as PaymentInfo.
 */
public class GooglePlayServiceImpl implements PaymentService, OnIabPurchaseFinishedListener {
    /**
     * Kept in each Purchase and sent to the server as item_type. An "inapp" item is consumed once
     * confirmed; a "subs" one never is.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    // Google Play's answer to a purchase, as the purchase screen hands it back
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /**
     * Response codes as Google Play gives them.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    /**
     * The service's own codes, for results Google Play gave no code for. They go to the listener
     * the same way as Google Play's codes.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Results from 10000 up are this service's stages, not Google Play codes.
     */
    public static final int PAYMENT_STYLE_GOOGLE = 0;
    // paid, the server is confirming it
    public static final int STATUS_CONFIRMING = 10000;
    // a purchase paid earlier could not be confirmed yet; it is tried again at the next setup
    public static final int STATUS_CONFIRM_DEFERRED = 10002;
    public static final int STATUS_CONFIRM_FAILED = 10003;
    public static final int STATUS_SUB_CONFIRMED = 10006;
    public static final int STATUS_INVENTORY_READY = 11005;
    public static final int STATUS_ITEM_CONFIRMED = 11007;

    // an amount such as "1,234.56" in a price text
    private static final Pattern PRICE_NUM = Pattern.compile("\\d+,?\\d*\\.?\\d*");

    /**
     * The one instance whose setup sends purchases paid earlier to the server. release clears it.
     */
    private static GooglePlayServiceImpl sInstance;
    /**
     * Built on first use and then shared by all instances.
     */
    private static HttpApiService sHttpApiService;

    private Context mContext;
    private ArrayList<String> mSkus;
    private PaymentServiceListener mListener;
    private Inventory mInventory;

    /**
     * In-app items paid but not yet confirmed by the server.
     */
    private List<Purchase> mUnhandlePurchases = new ArrayList<>();
    /**
     * The signed-in user's subscription, and one bought by another member on this Google account.
     */
    private Purchase mSubPurchase;
    public Purchase mOtherSubPurchase;

    // the purchase flow waiting for its result
    private int mRequestCode = -1;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    private GooglePlayServiceImpl(Context context, ArrayList<String> skus) {
        // The application context, so the service holds no activity after it closes.
        mContext = context.getApplicationContext();
        mSkus = skus;
    }

    /**
     * The shared instance for the gold plans; getSkus() holds the 1-, 3- and 6-month SKUs in that
     * order.
     */
    public static synchronized GooglePlayServiceImpl getInstance(Context context) {
        if (sInstance == null) {
            // The SKUs come from R.array.google_play_skus. Their order sets which index buys which
            // plan.
            sInstance = new GooglePlayServiceImpl(context, planSkus(context));
        }
        return sInstance;
    }

    /**
     * The shared instance too: its setup reads every owned purchase, whatever the SKU list.
     */
    public static GooglePlayServiceImpl getInstanceAll(Context context) {
        return getInstance(context);
    }

    /**
     * A new instance that reads the price of one product.
     */
    public static GooglePlayServiceImpl getInstanceBySKU(Context context, String sku) {
        // Not the shared instance, so its setup never sends purchases to the server.
        return new GooglePlayServiceImpl(context, new ArrayList<>(Arrays.asList(sku)));
    }

    private static ArrayList<String> planSkus(Context context) {
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.google_play_skus)));
    }

    @Override
    public PaymentService newInstance(Context context) {
        // Also a separate instance: its setup reports the inventory but confirms nothing.
        return new GooglePlayServiceImpl(context, planSkus(context));
    }

    @Override
    public void setServiceListener(PaymentServiceListener listener) {
        mListener = listener;
    }

    public ArrayList<String> getSkus() {
        // The list itself, not a copy.
        return mSkus;
    }

    /**
     * Reads the products and the owned purchases, reports them, then hands the in-app items paid
     * earlier to the server for the signed-in user.
     */
    @Override
    public void startSetup() {
        Inventory inv = new Inventory();
        // A SKU Google Play gives no price for is left out, so hasDetails is false for it.
        for (String sku : mSkus) {
            String price = Billing.getPrice(sku);
            if (price != null) {
                inv.addSkuDetails(new SkuDetails(sku, price, Billing.getPriceAmountMicros(sku)));
            }
        }
        // Purchases read here carry an empty signature, and the server gets "" for it.
        for (String data : Billing.getPurchases(ITEM_TYPE_INAPP)) {
            inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data, ""));
        }
        for (String data : Billing.getPurchases(ITEM_TYPE_SUBS)) {
            inv.addPurchase(new Purchase(ITEM_TYPE_SUBS, data, ""));
        }
        mInventory = inv;

        // Reset first, so the lists hold only what this setup read.
        mUnhandlePurchases.clear();
        mSubPurchase = null;
        mOtherSubPurchase = null;
        // Each slot keeps one subscription; with several, the last one read wins.
        for (Purchase p : inv.getAllPurchases()) {
            if (ITEM_TYPE_SUBS.equals(p.getItemType())) {
                if (isBoughtByUser(p)) {
                    mSubPurchase = p;
                } else {
                    mOtherSubPurchase = p;
                }
            } else {
                // An in-app item still owned has not been consumed, so it counts as paid but
                // unconfirmed.
                mUnhandlePurchases.add(p);
            }
        }

        // Reported before confirming, so the listener still sees the waiting items.
        PaymentInfo info = new PaymentInfo(PAYMENT_STYLE_GOOGLE, STATUS_INVENTORY_READY);
        info.obj = inv;
        if (mListener != null) {
            mListener.onObtainInfoFinished(info);
        }
        // Only the shared instance hands them on, so each is sent once.
        if (this == sInstance && !TextUtils.isEmpty(RestClient.pathWithSession())) {
            for (Purchase p : getUnhandlePurchases()) {
                // false: a failure here is reported as STATUS_CONFIRM_DEFERRED, since no one waits
                // on it.
                confirm(p, false);
            }
        }
    }

    private boolean isBoughtByUser(Purchase p) {
        IABExtraData extraData = null;
        try {
            // A missing or malformed payload leaves extraData null, so the subscription counts as
            // another member's.
            extraData = JSON.parseObject(p.getDeveloperPayload(), IABExtraData.class);
        } catch (Exception e) {
            // a payload that is not ours
        }
        return extraData != null && extraData.username != null
                && extraData.username.equals(App.getUser_2().getUsername());
    }

    @Override
    public void release() {
        // Confirmations still under way after this find no listener and no inventory, and report
        // nothing.
        mListener = null;
        mPurchaseListener = null;
        mInventory = null;
        mUnhandlePurchases.clear();
        mSubPurchase = null;
        mOtherSubPurchase = null;
        synchronized (GooglePlayServiceImpl.class) {
            // Only the shared instance clears sInstance, so getInstance then builds a fresh one.
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    @Override
    public boolean isUnhandPayment() {
        // True while in-app items paid earlier are waiting for the server.
        return isUnhandPurchases();
    }

    public boolean isUnhandPurchases() {
        return !mUnhandlePurchases.isEmpty();
    }

    public List<Purchase> getUnhandlePurchases() {
        return new ArrayList<>(mUnhandlePurchases);
    }

    public boolean isOwnSubPurchase() {
        return mSubPurchase != null;
    }

    public Purchase getSubPurchase() {
        return mSubPurchase;
    }

    /**
     * Buys the plan at the SKU position index; itemType 2 buys it as a subscription, 1 as a
     * one-off item.
     */
    @Override
    public void launchPSPurchaseFlow(Activity activity, int index, int itemType, int requestCode, String extraData) {
        // Any itemType but 2 buys an in-app item. index must lie within getSkus().
        String type = itemType == 2 ? ITEM_TYPE_SUBS : ITEM_TYPE_INAPP;
        launchPurchaseFlow(activity, mSkus.get(index), type, requestCode, this, extraData);
    }

    /**
     * Buys one in-app item.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    /**
     * Google Play's purchase screen answers through the activity's result; Billing answers at
     * once, and its answer goes the same way through handleActivityResult.
     */
    private void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData) {
        // Set before buying, because handleActivityResult is called from within this method and
        // checks them.
        mRequestCode = requestCode;
        mPurchasingItemType = itemType;
        mPurchaseListener = listener;
        String purchaseData = Billing.buy(activity.getPackageName(), sku, itemType, extraData);
        Intent data = new Intent();
        // A null answer counts as cancelled. The listener gets IABHELPER_USER_CANCELLED (-1005),
        // not 1, because the result code is RESULT_CANCELED.
        if (purchaseData == null) {
            data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
            handleActivityResult(requestCode, Activity.RESULT_CANCELED, data);
        } else {
            data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, purchaseData);
            // No signature comes with the answer. "" keeps the extra present.
            data.putExtra(RESPONSE_INAPP_SIGNATURE, "");
            handleActivityResult(requestCode, Activity.RESULT_OK, data);
        }
    }

    /**
     * Takes the purchase screen's result; false when it is not the result of this service's flow.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also false for a second result of the same flow, because the listener is cleared below.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // Cleared before the call, so a listener that starts another flow keeps that flow's state.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mRequestCode = -1;
        if (data == null) {
            listener.onIabPurchaseFinished(IABHELPER_BAD_RESPONSE, null);
            return true;
        }
        // A missing response code counts as OK. Missing purchase data then gives
        // IABHELPER_BAD_RESPONSE.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null) {
                listener.onIabPurchaseFinished(IABHELPER_BAD_RESPONSE, null);
            } else {
                // The item type comes from the flow that was started, not from the purchase data.
                listener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_OK, new Purchase(mPurchasingItemType,
                        purchaseData, data.getStringExtra(RESPONSE_INAPP_SIGNATURE)));
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Google Play's own failure code is passed on as it is.
            listener.onIabPurchaseFinished(response, null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(IABHELPER_USER_CANCELLED, null);
        } else {
            listener.onIabPurchaseFinished(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, null);
        }
        return true;
    }

    @Override
    public void onIabPurchaseFinished(int response, Purchase purchase) {
        // A failure goes out with its code as resultStatus, and nothing is sent to the server.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            notifyPlayFinished(new PaymentInfo(PAYMENT_STYLE_GOOGLE, response));
            return;
        }
        // Paid, but the user is gold only once the server has confirmed the purchase.
        if (ITEM_TYPE_SUBS.equals(purchase.getItemType())) {
            // A subscription is never consumed, so it is not queued with the in-app items.
            mSubPurchase = purchase;
        } else {
            // Queued before confirming. If the server fails, the item stays unconsumed and the
            // next setup sends it again.
            mUnhandlePurchases.add(purchase);
        }
        if (mInventory != null) {
            mInventory.addPurchase(purchase);
        }
        notifyPlayFinished(new PaymentInfo(PAYMENT_STYLE_GOOGLE, STATUS_CONFIRMING));
        confirm(purchase, true);
    }

    /**
     * Hands the purchase to the server; a confirmed in-app item is consumed.
     */
    public void confirmFromMasonServer(Purchase purchase) {
        // userWaits is true here, so a failure is reported as STATUS_CONFIRM_FAILED.
        confirm(purchase, true);
    }

    /**
     * A failure is reported as STATUS_CONFIRM_FAILED when the user waits for it, otherwise as
     * STATUS_CONFIRM_DEFERRED.
     */
    private void confirm(final Purchase purchase, final boolean userWaits) {
        Map<String, Object> params = new HashMap<>();
        params.put("package", mContext.getPackageName());
        params.put("sku", purchase.getSku());
        params.put("item_type", purchase.getItemType());
        params.put("order_id", purchase.getOrderId());
        params.put("purchase_token", purchase.getToken());
        params.put("purchase_data", purchase.getOriginalJson());
        // Retrofit rejects a null field value, so a missing signature goes as "".
        params.put("signature", purchase.getSignature() == null ? "" : purchase.getSignature());
        getClient().confirmGooglePurchase(RestClient.pathWithSession(), params).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                boolean isSub = ITEM_TYPE_SUBS.equals(purchase.getItemType());
                // Consumed only after the server has confirmed it. A consumed item is no longer
                // owned, so setup would not find it again.
                if (!isSub) {
                    // A token consumed already was confirmed through another path.
                    Billing.consume(purchase.getToken());
                    removeUnhandled(purchase);
                }
                PaymentInfo info = new PaymentInfo(PAYMENT_STYLE_GOOGLE, isSub ? STATUS_SUB_CONFIRMED : STATUS_ITEM_CONFIRMED);
                info.itemType = purchase.getItemType();
                info.sku = purchase.getSku();
                // The inventory is null after release, and a SKU may not be listed. In either case
                // price is "".
                SkuDetails details = mInventory == null ? null : mInventory.getSkuDetails(purchase.getSku());
                info.price = details == null ? "" : findPrice(details.getPrice());
                notifyPlayFinished(info);
            }

            @Override
            public void onError(BaseBean errorBean) {
                // The server's own message reaches the user through msg.
                failed(errorBean.getErrmsg());
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
                // A network failure brings no message, so msg is null.
                failed(null);
            }

            // Either way an in-app item stays queued and unconsumed, so the next setup sends it
            // again.
            private void failed(String msg) {
                PaymentInfo info = new PaymentInfo(PAYMENT_STYLE_GOOGLE,
                        userWaits ? STATUS_CONFIRM_FAILED : STATUS_CONFIRM_DEFERRED);
                info.msg = msg;
                info.sku = purchase.getSku();
                notifyPlayFinished(info);
            }
        });
    }

    private void removeUnhandled(Purchase purchase) {
        // Matched by token. The loop walks backwards so removals do not skip entries.
        for (int i = mUnhandlePurchases.size() - 1; i >= 0; i--) {
            if (mUnhandlePurchases.get(i).getToken().equals(purchase.getToken())) {
                mUnhandlePurchases.remove(i);
            }
        }
        if (mInventory != null) {
            // Erased by SKU, so any purchase of that SKU leaves the inventory.
            mInventory.erasePurchase(purchase.getSku());
        }
    }

    private void notifyPlayFinished(PaymentInfo info) {
        if (mListener != null) {
            mListener.onPlayFinished(info);
        }
    }

    private static HttpApiService getClient() {
        if (sHttpApiService == null) {
            // Double-checked, so only the first callers wait for the lock.
            synchronized (RestClient.class) {
                if (sHttpApiService == null) {
                    sHttpApiService = RestClient.createHttpService(HttpApiService.class, RestClient.builder);
                }
            }
        }
        return sHttpApiService;
    }

    /**
     * The amount of a price text as a plain number, e.g. "$1,234.56" gives "1234.56".
     */
    public static String findPrice(String priceInfo) {
        Matcher m = PRICE_NUM.matcher(priceInfo);
        // With no number in the text, the amount is "0".
        return m.find() ? m.group().replace(",", "") : "0";
    }

    /**
     * The amount of a price text as written, e.g. "$1,234.56" gives "1,234.56".
     */
    public static String findPrice2(String priceInfo) {
        Matcher m = PRICE_NUM.matcher(priceInfo);
        // Unlike findPrice, no number gives "" here, and commas stay.
        return m.find() ? m.group() : "";
    }
}
