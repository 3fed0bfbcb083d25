/*
 * Builds the plan list from the item_payment_plan layout, one row per ItemInfo, each time
 * BasePaymentFragment hands items over. Each row shows the item's title, detail and savings lines.
 * A click on a row buys that row's plan at once through pay.
 */
package com.norrovel.dating.payment.fragment.aries;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.fragment.BasePaymentFragment;
import com.norrovel.dating.payment.model.ItemInfo;

import java.util.List;

/**
 * Default payment page: one row per plan, and tapping a row buys it.
 */
public class PaymentFramementAries extends BasePaymentFragment {

    @BindViewById
    private LinearLayout llPaymentPlans;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_aries, container, false);
    }

    @Override
    protected void showItems(List<ItemInfo> itemList) {
        // Clears the old rows so a second list replaces the first instead of adding to it.
        llPaymentPlans.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (final ItemInfo item : itemList) {
            // Inflated with the container as parent but not attached, so its layout params fit the
            // LinearLayout; addView below attaches it.
            View row = inflater.inflate(R.layout.item_payment_plan, llPaymentPlans, false);
            setText((TextView) row.findViewById(R.id.tvPlanTitle), item.title);
            setText((TextView) row.findViewById(R.id.tvPlanDetail), item.detail);
            setText((TextView) row.findViewById(R.id.tvPlanSave), item.save);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap that ViewUtils.isFastClick flags is ignored, so a quick double tap
                    // does not start two purchases.
                    if (!ViewUtils.isFastClick()) {
                        pay(item);
                    }
                }
            });
            llPaymentPlans.addView(row);
        }
    }

    // An empty line is hidden.
    private void setText(TextView textView, String text) {
        textView.setText(text);
        // GONE, not INVISIBLE, so the row closes up when an item has no detail or savings text; a
        // null text counts as empty.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
