/*
 * Shows the plans as selectable rows and buys only through the Continue button. The choice lives
 * in mSelected, an index into the list last shown. showItems rebuilds the rows and reselects the
 * kept index if it still fits, otherwise row 0. It enables Continue only for a non-empty list. The
 * button's click passes the plan at mSelected in mItemList to pay.
 */
package com.norrovel.dating.payment.fragment.taurus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.fragment.BasePaymentFragment;
import com.norrovel.dating.payment.model.ItemInfo;

import java.util.List;

/**
 * Payment page of the special toolbar: the user picks a plan (the first, longest one to start
 * with), then buys it with the Continue button.
 */
public class PaymentFramementTaurus extends BasePaymentFragment {

    @BindViewById
    private LinearLayout llPaymentPlans;
    @BindViewById
    private Button btnPaymentContinue;

    /**
     * Kept across lists: with index 2 selected, a new 3-plan list keeps 2, but a 2-plan list falls
     * back to 0.
     */
    private int mSelected = 0;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_taurus, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        btnPaymentContinue.setOnClickListener(this);
        // Stays disabled until showItems gets a non-empty list.
        btnPaymentContinue.setEnabled(false);
        // Runs last so that showItems, which may run here for items set before the view existed,
        // finds the listener and disabled state already set and can enable the button.
        super.viewCreated(view, savedInstanceState);
    }

    @Override
    protected void showItems(List<ItemInfo> itemList) {
        llPaymentPlans.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < itemList.size(); i++) {
            ItemInfo item = itemList.get(i);
            View row = inflater.inflate(R.layout.item_payment_plan, llPaymentPlans, false);
            setText((TextView) row.findViewById(R.id.tvPlanTitle), item.title);
            setText((TextView) row.findViewById(R.id.tvPlanDetail), item.detail);
            setText((TextView) row.findViewById(R.id.tvPlanSave), item.save);
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            llPaymentPlans.addView(row);
        }
        // With an empty list this selects 0, which marks no row because there are none; the bounds
        // check in onClick then keeps pay from running.
        select(mSelected < itemList.size() ? mSelected : 0);
        btnPaymentContinue.setEnabled(!itemList.isEmpty());
    }

    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < llPaymentPlans.getChildCount(); i++) {
            // setSelected only flags the row; how a selected row looks is up to the row layout.
            llPaymentPlans.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onClick(View v) {
        // mItemList is set by setItemList before it calls showItems, so its indexes match the rows
        // and mSelected.
        if (v.getId() == R.id.btnPaymentContinue && mItemList != null && mSelected < mItemList.size()
                && !ViewUtils.isFastClick()) {
            pay(mItemList.get(mSelected));
        }
    }

    // An empty line is hidden.
    private void setText(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
