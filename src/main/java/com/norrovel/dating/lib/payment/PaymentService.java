/*
 * Declares a payment backend whose instances come from newInstance. An instance takes a listener
 * and launches purchases with a price, a pay price and an order id. Its handleActivityResult
 * returns a boolean.
 */
package com.norrovel.dating.lib.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface PaymentService {

    void startSetup();

    void release();

    void launchPSPurchaseFlow(Activity activity, int requestCode, int price, int payPrice, String orderId) ;

    boolean handleActivityResult(int requestCode, int resultCode, Intent data) ;

    void setServiceListener(PaymentServiceListener listener);

    PaymentService newInstance(Context context);

    boolean isUnhandPayment();
}
