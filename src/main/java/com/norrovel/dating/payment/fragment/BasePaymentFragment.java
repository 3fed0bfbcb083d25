package com.norrovel.dating.payment.fragment;

import android.os.Bundle;
import android.view.View;

import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.payment.activity.BasePaymentActivity;
import com.norrovel.dating.payment.model.ItemInfo;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Content of the payment screen: shows the gold plans its host hands over and buys the one the
 * user picks through the host.
 */
public abstract class BasePaymentFragment extends BaseFragment {

    protected List<ItemInfo> mItemList;

    /**
     * The items may arrive before the view is built; they are shown once it is.
     */
    public void setItemList(List<ItemInfo> itemList) {
        mItemList = itemList;
        if (getView() != null) {
            showItems(itemList);
        }
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Also covers a rebuilt view, which gets the last list handed over.
        if (mItemList != null) {
            showItems(mItemList);
        }
    }

    protected abstract void showItems(List<ItemInfo> itemList);

    /**
     * Buys the plan through the host's pay2Gold, which checks the user's state and pending
     * purchases first. pay2Gold is protected in another package, so it is reached by reflection.
     */
    protected void pay(ItemInfo item) {
        // Any other host is ignored, and nothing is bought.
        if (!(mActivity instanceof BasePaymentActivity)) {
            return;
        }
        try {
            // invoke still dispatches to an override of pay2Gold in a subclass. Renaming pay2Gold
            // or changing its parameters is not caught by the compiler and fails only here, at run
            // time.
            Method method = BasePaymentActivity.class.getDeclaredMethod("pay2Gold", int.class, boolean.class);
            method.setAccessible(true);
            method.invoke(mActivity, item.index, item.isSub);
        } catch (Exception e) {
            // Every failure, including one thrown inside pay2Gold, is only printed; the user sees
            // nothing.
            e.printStackTrace();
        }
    }
}
