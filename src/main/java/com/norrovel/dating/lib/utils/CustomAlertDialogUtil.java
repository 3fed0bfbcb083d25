/*
 * Builds CustomAlertDialog instances through their fluent builder, each with a single themed
 * button that closes when the user taps outside. The gold-upgrade dialog's button opens the
 * "Upgrade" page through ActivityUtils. The unblock dialog runs a listener that the caller
 * supplies. The hidden-profile dialog's button makes a privacy request through RestClient. When
 * that request succeeds, the local hide flags are cleared, an OpenProfileEvent is posted and an
 * optional follow-up Runnable runs.
 */
package com.norrovel.dating.lib.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.OpenProfileEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;

import retrofit2.Call;

public class CustomAlertDialogUtil {

    public static CustomAlertDialog getGoldenUpgradeDialog(Context context) {
        // The default text is the payment_note string with the payment_business_years string put
        // into its format placeholder; the title is left empty.
        String years = String.format(context.getResources().getString(R.string.payment_note), context.getResources().getString(R.string.payment_business_years));
        return getGoldenUpgradeDialog(context, "", years);
    }

    /*
     * 获取开通黄金会员的弹窗
     */
    public static CustomAlertDialog getGoldenUpgradeDialog(final Context context, String title, String content) {
        CustomAlertDialog goldenUpgradeDialog = new CustomAlertDialog(context);
        goldenUpgradeDialog.builder()
                .setCanceledOnTouchOutside(true)
                .setIcon(ContextCompat.getDrawable(context, R.drawable.golden_icon))
                .setIconSize(ScreenUtils.dip2px(context, 100.0F), ScreenUtils.dip2px(context, 100.0F))
                .setIsThemeSingleButton(true)
                .setTitle(title)
                .setMsg(content)
                .setPositiveButton(R.string.UPGRADE_BUTTON, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ActivityUtils.getInstance().openPage(context, "Upgrade");
                    }
                });
        return goldenUpgradeDialog;
    }

    public static CustomAlertDialog getUnblockedDialog(Context context, View.OnClickListener positiveButtonListener) {
        // 提示解除拉黑的dialog
        CustomAlertDialog unblockedDialog = new CustomAlertDialog(context);
        unblockedDialog.builder()
                .setTitle(R.string.member_blocked_by_you)
                .setMsg(R.string.you_must_unblock_this_user)
                .setIsThemeSingleButton(true)
                .setCanceledOnTouchOutside(true)
                .setPositiveButton(R.string.unblock_member, positiveButtonListener);
        return unblockedDialog;
    }


    /**
     * 取消隐藏个人资料的弹窗
     *
     * @param context 上下文
     */
    public static CustomAlertDialog getOpenProfileDialog(final Context context, final @Nullable Runnable runnable) {
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.builder()
                .setTitle(R.string.Your_profile_is_hidden)
                .setMsg(R.string.open_profile_to_use_feature)
                .setIsThemeSingleButton(true)
                .setCanceledOnTouchOutside(true)
                .setPositiveButton(R.string.unhide_profile, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(context, runnable);
                    }
                });
        return dialog;
    }

    /**
     * 取消隐藏个人资料
     *
     * @param mContext 上下文
     */
    private static void openProfile(final Context mContext, final @Nullable Runnable runnable) {

        // A progress dialog is built only when the context is a BaseActivity. For any other
        // context pDialog stays null, and every callback below passes that null to
        // Utils.cancelDialog.
        final CustomProgressDialog pDialog = (mContext instanceof BaseActivity)
                ? ProgressDialogUtil.getCustomProgressDialog(mContext) : null;

        if (pDialog != null) {
            BaseActivity activity = (BaseActivity) mContext;
            // The progress dialog is not shown over an Activity that has already finished.
            if (!activity.isFinished()) {
                pDialog.show();
            }
        }
        RestClient.changeProfilePrivacy(null, "0", "0", null)
                .enqueue(new CustomCallBack<BaseBean>() {

                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        Utils.cancelDialog(pDialog);
                        // Both local privacy flags are reset only after the server has accepted
                        // the change, so a failed request leaves them untouched.
                        LockSharedpreferences.saveHideToAll(mContext, false);
                        LockSharedpreferences.saveShowtofavoriteonly(mContext, false);
                        EventUtils.post(new OpenProfileEvent());
                        if (null != runnable) {
                            // The optional follow-up runs last, after the event has been posted,
                            // and only on success.
                            runnable.run();
                        }
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        Utils.cancelDialog(pDialog);
                        // An error shows a toast only when the server gave a non-empty message;
                        // the runnable does not run.
                        if (!TextUtils.isEmpty(errorBean.getErrmsg())) {
                            ToastUtils.textToast(errorBean.getErrmsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        Utils.cancelDialog(pDialog);
                        // Closes the progress dialog first and then lets CustomCallBack handle the
                        // transport failure in its usual way.
                        super.onFailure(call, t);
                    }
                });
    }

}
