/*
 * Base screen for buying gold membership through the Google Play payment service. It registers
 * itself as the service listener, starts setup and turns the returned inventory into three plan
 * items for a subclass to show. Setup results arrive in onObtainInfoFinished, which calls
 * setGoogleInfo and then showContent. Purchases start in pay2Gold, and their results come back
 * through onActivityResult to the service and then to onPlayFinished. The shared mPaymentService
 * reference and mLoadingDialog tie these callbacks together; initUI creates the reference, so it
 * must run before init, pay2Gold or any callback, and finish unregisters and drops it.
 */
package com.norrovel.dating.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.appsflyer.AppsFlyerLib;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.payment.PaymentService;
import com.norrovel.dating.lib.payment.PaymentServiceListener;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.widget.NetworkRequestView;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.norrovel.dating.payment.R;
import com.norrovel.dating.payment.google.Inventory;
import com.norrovel.dating.payment.google.Purchase;
import com.norrovel.dating.payment.model.IABExtraData;
import com.norrovel.dating.payment.model.ItemInfo;
import com.norrovel.dating.payment.model.PaymentInfo;
import com.norrovel.dating.payment.service.GooglePlayServiceImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public abstract class BasePaymentActivity extends ToolbarActivity implements PaymentServiceListener, NetworkRequestView.ReloadOnClickListener,
        ActivityIntentConfig {
    /**
     * Request code passed to every purchase flow launched here; onActivityResult hands all
     * results, whatever their code, back to the service.
     */
    protected static final int ACITIVY_REQUEST_CODE = 806;

    /**
     * Set in initUI and nulled in finish; the other methods dereference it without a null check,
     * so they depend on running between those two points.
     */
    protected WeakReference<PaymentService> mPaymentService;

    /**
     * Progress dialog shared by pay2Gold and onPlayFinished; each path that dismisses it also sets
     * it to null, so a later cancel is skipped.
     */
    protected CustomProgressDialog mLoadingDialog = null;

    /**
     * Matches the numeric part of a price string: digits, an optional comma, more digits, an
     * optional dot and decimals. Removing it from "$9.99" leaves "$".
     */
    private final String mMarkNum = "\\d+,?\\d*\\.?\\d*";

    /**
     * Read only by pay2Gold when the index is negative, where it is passed to launchPurchaseFlow
     * as the product to buy.
     */
    protected String __mSKU = null;

    /**
     * Selects the alternate look: a blank title, the wrapped toolbar layout, a dark request view
     * and the _mm button strings. PaymentActivity sets it from a boolean resource.
     */
    public boolean isSpecialToolBar = false;

    public boolean isprocess=false;

    protected abstract NetworkRequestView getRequestView();

    protected abstract void hideContent();

    protected abstract void showContent();

    protected abstract void setItemData(List<ItemInfo> bean);

    @Override
    protected void initTopBar() {
        if (!isSpecialToolBar) {
            setCenterTitle(R.string.payment_title);
        } else {
            setCenterTitle(" ");
        }
    }

    @Override
    protected void initUI() {
        // Wraps the shared service instance and registers this activity, so setup and purchase
        // results come back through onObtainInfoFinished and onPlayFinished.
        mPaymentService = new WeakReference<>(GooglePlayServiceImpl.getInstance(App.getInstance()));
        mPaymentService.get().setServiceListener(this);
    }

    /**
     * Call after initUI. It styles and starts the loading view, routes reload to onClickListener,
     * then starts service setup, whose result arrives in onObtainInfoFinished.
     */
    protected void init() {
        if (isSpecialToolBar && getRequestView() != null) {
            getRequestView().setBackgroundColor(0xFF212121);
            getRequestView().loadingFailedTextView.setTextColor(getResources().getColor(R.color.white));
        }
        if (getRequestView() != null) {
            getRequestView().setReloadOnClickListener(this);
            getRequestView().startAnimation();
        }
        mPaymentService.get().startSetup();
    }

    @Override
    protected View setToolbarContent(View contentView) {
        if (isSpecialToolBar) {
            // Inflates a wrapper layout, makes the content fill its container and loads the
            // toolbar from the wrapper; the returned wrapper replaces the default toolbar frame.
            mContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_payment_tool_bar, null, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            contentView.setLayoutParams(lp);
            FrameLayout container = (FrameLayout) mContentView.findViewById(R.id.payment_toolbar_container);
            container.addView(contentView);
            loadToolBar(mContentView);
            return mContentView;
        } else {
            return super.setToolbarContent(contentView);
        }
    }

    /**
     * Marks the local user as a non-guest, saves it and posts a gold event. The profile callback
     * in pay2Gold treats an isGuest of "0" as gold, which matches this.
     */
    protected void update2Gold() {
        getUser_2().setIsGuest(0);
        saveUser();
        UserGoldServiceEvent event = new UserGoldServiceEvent();
        event.isGold = true;
        EventUtils.post(event);
    }

    /**
     * Expects an Inventory and at least three SKUs from the service, at positions 0, 1 and 2 for
     * the 1, 3 and 6 month plans. The loop stops at the first SKU without details, and any missing
     * one marks the load as failed.
     */
    private void setGoogleInfo(Object info) {
        Inventory inv = (Inventory) info;
        GooglePlayServiceImpl googlePlayService = (GooglePlayServiceImpl) mPaymentService.get();
        final ArrayList<String> skus = googlePlayService.getSkus();
        boolean OK = true;
        for (String sku : skus) {
            if (OK)
                OK = inv.hasDetails(sku);
            else break;
        }
        if (!OK) {
            if (getRequestView() != null) {
                getRequestView().loadFailed();
            }
        } else {
            String baseBtnStr;
            String basesBtnStr;
            if (isSpecialToolBar) {
                baseBtnStr = getString(R.string.payment_item_content_mm);
                basesBtnStr = getString(R.string.payment_item_content_mms);
            } else {
                baseBtnStr = getString(R.string.payment_item_content);
                basesBtnStr = getString(R.string.payment_item_contents);
            }
            String baseDetailStr = getString(R.string.paymenm_item_detail);
            String baseSave = getString(R.string.paymenm_item_save);

            // The one-month price is the base for the savings figures of the longer plans.
            String priceInfo1 = inv.getSkuDetails(skus.get(0)).getPrice();

            inv.getSkuDetails(skus.get(0)).getPriceAmountMicros();

            String _priceNum1 = GooglePlayServiceImpl.findPrice2(priceInfo1);
            String priceNum1 = GooglePlayServiceImpl.findPrice(priceInfo1);
            float monthPrice1 = Float.parseFloat(priceNum1);
            // currency mark left after stripping the amount
            String priceInfo2Mark = priceInfo1.replaceAll(mMarkNum, "");
            String m1BtnStr = String.format(baseBtnStr, 1, priceInfo2Mark, monthPrice1);
            String detailStr1 = String.format(baseDetailStr, priceInfo1);
            ItemInfo itemInfo1 = new ItemInfo(
                    m1BtnStr,
                    "",
                    ""
            );
            itemInfo1.index = 0;
            itemInfo1.isSub = getResources().getBoolean(R.bool.payment_item_three);
            itemInfo1.price = priceInfo1;
            itemInfo1.num = _priceNum1;
            itemInfo1.month = 1;

            String priceInfo3 = inv.getSkuDetails(skus.get(1)).getPrice();
            String priceNum3 = GooglePlayServiceImpl.findPrice(priceInfo3);
            String _priceNum3 = GooglePlayServiceImpl.findPrice2(priceInfo3);
            float monthPrice3 = Float.parseFloat(priceNum3);
            // Percent saved against paying monthly. With a monthly price of 10 and a 3-month price
            // of 24, (30 - 24) / 30 * 100 = 20.
            float saveVal3 = ((monthPrice1 * 3 - monthPrice3) / (monthPrice1 * 3)) * 100;
            String detailStr3 = String.format(baseDetailStr, priceInfo3);
            String saveStr3 = String.format(baseSave, saveVal3, "%");
            String m3BtnStr;
            if (isSpecialToolBar) {
                m3BtnStr = String.format(basesBtnStr, 3, priceInfo2Mark, monthPrice3);
            } else {
                // The default layout shows the per-month price, so a 3-month price of 24 is shown
                // as 8; the special layout shows the full price.
                m3BtnStr = String.format(basesBtnStr, 3, priceInfo2Mark, monthPrice3 / 3);
            }
            ItemInfo itemInfo3 = new ItemInfo(
                    m3BtnStr,
                    detailStr3,
                    ""
            );
            itemInfo3.index = 1;
            itemInfo3.isSub = getResources().getBoolean(R.bool.payment_item_two);
            itemInfo3.price = priceInfo3;
            itemInfo3.month = 3;
            itemInfo3.num = _priceNum3;

            String priceInfo6 = inv.getSkuDetails(skus.get(2)).getPrice();
            String priceNum6 = GooglePlayServiceImpl.findPrice(priceInfo6);
            String _priceNum6 = GooglePlayServiceImpl.findPrice2(priceInfo6);
            float monthPrice6 = Float.parseFloat(priceNum6);
            // Same savings formula over six months: a monthly price of 10 and a 6-month price of
            // 45 give (60 - 45) / 60 * 100 = 25.
            float saveVal6 = ((monthPrice1 * 6 - monthPrice6) / (monthPrice1 * 6)) * 100;
            String detailStr6 = String.format(baseDetailStr, priceInfo6);
            String saveStr6 = String.format(baseSave, saveVal6, "%");
            String m6BtnStr;
            if (isSpecialToolBar) {
                m6BtnStr = String.format(basesBtnStr, 6, priceInfo2Mark, monthPrice6);
            } else {
                m6BtnStr = String.format(basesBtnStr, 6, priceInfo2Mark, monthPrice6 / 6);
            }
            // Only the six-month item is built with savings text.
            ItemInfo itemInfo6 = new ItemInfo(
                    m6BtnStr,
                    detailStr6,
                    saveStr6
            );
            itemInfo6.index = 2;
            itemInfo6.isSub = getResources().getBoolean(R.bool.payment_item_one);
            itemInfo6.price = priceInfo6;
            itemInfo6.num = _priceNum6;
            itemInfo6.month = 6;

            // Passed with the longest plan first; each item's index still matches the SKU position
            // it was priced from.
            setItemData(Arrays.asList(itemInfo6, itemInfo3, itemInfo1));
        }
    }

    @Override
    public void onClickListener() {
        // The reload button retries service setup, and the result again lands in
        // onObtainInfoFinished.
        mPaymentService.get().startSetup();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase flows started with ACITIVY_REQUEST_CODE return here, and the service interprets
        // each result.
        mPaymentService.get().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onObtainInfoFinished(Object obj) {
        PaymentInfo result = (PaymentInfo) obj;
        // Only payment style 0 is handled; other styles are ignored.
        switch (result.paymentStyle) {
            case 0:
                // Status 11005 builds the plan list and then reveals the content. setGoogleInfo
                // may itself mark the load failed when an SKU lacks details.
                if (result.resultStatus == 11005) {
                    setGoogleInfo(result.obj);
                    if (getRequestView() != null) {
                        getRequestView().loadFailed();
                    }
                    showContent();
                } else {
                    // Any other status shows the service's message, or a generic failure text when
                    // there is none, and leaves the retry view in place.
                    if (result.msg != null) {
                        if (getRequestView() != null) {
                            getRequestView().setLoadingFailedTextView(result.msg);
                        }
                    } else {
                        if (getRequestView() != null) {
                            getRequestView().setLoadingFailedTextView(getString(R.string.request_failed));
                        }
                    }
                    if (getRequestView() != null) {
                        getRequestView().loadFailed();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void show1BtnDialog(String content) {
        final CustomAlertDialog dialog = new CustomAlertDialog(this).builder();
        dialog.setMsg(content)
                .setPositiveButton(R.string.payment_button_ok, this).show();
    }

    /**
     * Extra data sent with a purchase: the username and the chosen item index, serialized as JSON.
     */
    protected String payJsonInfo(int index) {
        GooglePlayServiceImpl googlePlayService = (GooglePlayServiceImpl) mPaymentService.get();
        ArrayList<String> skus = googlePlayService.getSkus();
        IABExtraData extraData = new IABExtraData();
        extraData.username = getUser_2().getUsername();
        extraData.index = index;
        String extraDataStr = JSON.toJSONString(extraData);
        return extraDataStr;
    }

    /**
     * Refuses to buy when existing purchases already cover it; otherwise it checks the server
     * profile before launching Google Play. A negative index buys __mSKU directly. A non-negative
     * index buys the item at that index, passing 2 when isSub is set and 1 otherwise.
     */
    protected void pay2Gold(final int index, final boolean isSub) {
        if (!(mPaymentService.get() instanceof GooglePlayServiceImpl)) {
            return;
        }
        final GooglePlayServiceImpl googlePlayService = (GooglePlayServiceImpl) mPaymentService.get();
        // A subscription cannot be bought while the service holds another subscription purchase.
        if (isSub && (googlePlayService.mOtherSubPurchase != null)) {
            show1BtnDialog(getString(R.string.payment_own_this_item));
        } else if (googlePlayService.isUnhandPurchases() ||
                (googlePlayService.isOwnSubPurchase() && googlePlayService.getSubPurchase().isAutoRenewing())) {
            // pending purchases are confirmed with the server first
            show1BtnDialog(getString(R.string.payment_has_charged_wait_all_ok));
            // The two checks run separately, so unhandled purchases and an owned subscription are
            // each confirmed. No purchase flow starts on this path.
            if (googlePlayService.isUnhandPurchases()) {
                for (Purchase p : googlePlayService.getUnhandlePurchases()) {
                    googlePlayService.confirmFromMasonServer(p);
                }
            }
            if (googlePlayService.isOwnSubPurchase()) {
                googlePlayService.confirmFromMasonServer(googlePlayService.getSubPurchase());
            }
        } else {
            final int myindex = index;
            final boolean myISSubscribe = isSub;
            // The loading dialog is shown only for indexed items; a negative index still fetches
            // the profile, but without the dialog.
            if (index > -1) {
                mLoadingDialog = ProgressDialogUtil.getCustomProgressDialog(BasePaymentActivity.this);
                mLoadingDialog.show();
            }

            // The server profile is fetched first, so a user who is already gold gets a toast and
            // the screen closes instead of being charged again.
            RestClient.getUserProfile(getUser_2().getUsr_id()).enqueue(new CustomCallBack<UserProfileBean>() {
                @Override
                public void onSuccess(Call<UserProfileBean> call, UserProfileBean userProfileBean) {
                    BasePaymentActivity.this.getUser_2().setComplete_profile_info(userProfileBean);
                    UserGoldServiceEvent event = new UserGoldServiceEvent();
                    // Gold state is refreshed from the server's isGuest flag before the purchase
                    // decision.
                    event.isGold = "0".equals(userProfileBean.getStatus().getIsGuest());
                    EventUtils.post(event);

                    Utils.cancelDialog(mLoadingDialog);
                    mLoadingDialog = null;
                    // Already gold: sync the local state and close instead of launching a
                    // purchase.
                    if (userProfileBean.getStatus().isGolden()) {
                        ToastUtils.textToast(App.getInstance(), R.string.payment_own_this_item);
                        update2Gold();
                        finish();
                    } else {
                        String extraDataStr = payJsonInfo(myindex);
                        if (myindex < 0) {
                            googlePlayService.launchPurchaseFlow(BasePaymentActivity.this, __mSKU, ACITIVY_REQUEST_CODE, googlePlayService, extraDataStr);
                        } else {
                            if (myISSubscribe) {
                                googlePlayService.launchPSPurchaseFlow(BasePaymentActivity.this, myindex, 2, ACITIVY_REQUEST_CODE, extraDataStr);
                            } else {
                                googlePlayService.launchPSPurchaseFlow(BasePaymentActivity.this, myindex, 1, ACITIVY_REQUEST_CODE, extraDataStr);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserProfileBean> call, Throwable t) {
                    super.onFailure(call, t);
                    if (getRequestView() != null) {
                        getRequestView().loadFailed();
                    }
                    Utils.cancelDialog(mLoadingDialog);
                    mLoadingDialog = null;
                    SnackTopPopup popup = new SnackTopPopup(BasePaymentActivity.this, getString(R.string.network_offline));
                    popup.showAsDropDown(mToolbar);
                }

                @Override
                public void onFinish(Call<UserProfileBean> call) {
                    super.onFinish(call);
                }

                @Override
                public void onError(BaseBean errorBean) {
                    if (getRequestView() != null) {
                        getRequestView().loadFailed();
                    }
                    Utils.cancelDialog(mLoadingDialog);
                    mLoadingDialog = null;
                }
            });


        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mPaymentService != null) {
            mPaymentService.get().setServiceListener(null);
            mPaymentService = null;
        }
    }

    @Override
    public void onPlayFinished(Object obj) {
        PaymentInfo result = (PaymentInfo) obj;
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
        switch (result.resultStatus) {
            // Status -1005 offers a dialog whose positive button opens the Feedback page with
            // topic 0.
            case -1005:
                final CustomAlertDialog customAlertDialog = new CustomAlertDialog(this);
                customAlertDialog.builder()
                        .setCancelable(true)
                        .setNegativeButton(R.string.Cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customAlertDialog.dismiss();
                            }
                        })
                        .setMsg(R.string.payment_alert_content)
                        .setCanceledOnTouchOutside(true)
                        .setPositiveButton(R.string.payment_alert_btn_send_back, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityIntentConfig intentConfig = BasePaymentActivity.this;
                                Bundle bundle = new Bundle();
                                bundle.putInt("feedback_topic", 0);
                                BasePaymentActivity.this.openPage("Feedback", bundle);
                            }
                        })
                        .show();
                break;
            // Status 10002 does nothing.
            case 10002:
                break;
            case 10000:
                mLoadingDialog = ProgressDialogUtil.getCustomProgressDialog(BasePaymentActivity.this);
                mLoadingDialog.show();
                break;
            // Both statuses grant gold locally, report the purchase to AppsFlyer with the price,
            // item type and SKU from the result and a fixed USD currency, then close the screen.
            case 10006:
            case 11007:
                update2Gold();
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", result.price);
                eventValue.put("af_content_type", result.itemType);
                eventValue.put("af_content_id", result.sku);
                eventValue.put("af_currency", "USD");
                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_purchase", eventValue);
                finish();
                break;
            // Any other status shows a payment failure toast.
            default:
                ToastUtils.textToast(this, R.string.payment_fail_2_pay);
        }
    }


}
