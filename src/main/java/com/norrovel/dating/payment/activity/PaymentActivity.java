/*
 * Concrete payment screen that hosts one of two plan fragments, chosen by a boolean resource, and
 * swaps between that fragment and a network loading view. initUI adds the fragment hidden, adds
 * the request view and calls init to start service setup. The base class then calls setItemData to
 * fill the fragment and showContent to remove the loading view and reveal the fragment.
 */
package com.norrovel.dating.payment.activity;

import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.NetworkRequestView;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.fragment.BasePaymentFragment;
import com.norrovel.dating.payment.fragment.aries.PaymentFramementAries;
import com.norrovel.dating.payment.fragment.taurus.PaymentFramementTaurus;
import com.norrovel.dating.payment.model.ItemInfo;

import java.util.List;

@BindLayoutById(layoutId = "activity_payment_aries")
public class PaymentActivity extends BasePaymentActivity {
    @BindViewById(id = "payment_aries_container")
    private ViewGroup paymentContainer;

    private NetworkRequestView mRequestView;

    private BasePaymentFragment mPaymentFramement;


    @Override
    protected NetworkRequestView getRequestView() {
        return mRequestView;
    }

    @Override
    protected void setContentBefore() {
        // initUI picks the fragment type from this flag, so it must be set before initUI runs.
        isSpecialToolBar = getResources().getBoolean(R.bool.app_is_truly_mm);
    }

    @Override
    protected void showContent() {
        // Skipped once the activity is finished; commitAllowingStateLoss lets the swap go through
        // even after the activity state has been saved.
        if (!isFinished()) {
            paymentContainer.removeView(mRequestView);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(mPaymentFramement);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void hideContent() {
        if (!isFinished()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(mPaymentFramement);
            transaction.commitAllowingStateLoss();
            // The reverse of showContent: the request view is added back after the fragment is
            // hidden.
            paymentContainer.addView(mRequestView);
        }
    }

    @Override
    protected void setItemData(List<ItemInfo> data) {
        mPaymentFramement.setItemList(data);
    }

    @Override
    protected void initUI() {
        super.initUI();
        if (isSpecialToolBar) {
            mPaymentFramement = new PaymentFramementTaurus();
        } else {
            mPaymentFramement = new PaymentFramementAries();
        }
        // The fragment receives the activity's intent extras as its arguments.
        mPaymentFramement.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.payment_aries_container, mPaymentFramement);
        transaction.hide(mPaymentFramement);
        transaction.commitAllowingStateLoss();

        mRequestView = new NetworkRequestView(this);
        paymentContainer.addView(mRequestView);
        // Runs last, so the request view already exists when init styles and animates it.
        init();
    }

}
