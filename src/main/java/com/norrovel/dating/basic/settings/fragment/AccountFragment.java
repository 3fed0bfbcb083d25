/*
 * Settings page where the signed-in user either disables (holds) or deletes the account after
 * entering the password. The account-operation spinner switches isDeleteAccount and shows or hides
 * the leaving-reason list and the comment box. Picking a reason fills livingReason, livingCode and
 * hasSelectOption. Confirming checks the password; deletion also requires a reason and may check
 * the Google Play auto-renewal status before the shared confirm dialog. That dialog's positive
 * button sends the request, and on success a thank-you dialog's OK logs the user out.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.AutoRenewalStatusBean;
import com.norrovel.dating.basic.settings.adapter.LivingReasonAdapter;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.clickable.MasonClickableSpan;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.dialog.SpinnerDialogFragment;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.mustache.MustacheBean;
import com.norrovel.dating.lib.payment.PaymentService;
import com.norrovel.dating.lib.utils.PackageUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.RateUsUtil;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.EditTextWithScrollView;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautyEditText;
import com.facebook.FacebookSdk;
import com.google.android.gcm.GCMRegistrar;

import retrofit2.Call;

public class AccountFragment extends BaseFragment {
    @BindViewById()
    private BeautyEditText betPassword;
    @BindViewById()
    private ThemeImageView ivClearPassword;
    @BindViewById()
    private ThemeImageView ivSeeLoginPd;

    @BindViewById()
    private TextView tvAction;
    @BindViewById()
    private TextView tvPrompt;
    @BindViewById()
    private EditText etHideFocus;
    @BindViewById()
    private ListView lvLivingReason;
    @BindViewById()
    private EditTextWithScrollView etComments;

    /**
     * Host activity, cast in onAttach. Used to go back and to change pages.
     */
    private OnPageChangeListener mListener;
    @BindViewById()
    private LinearLayout lnlLeavingReason;
    @BindViewById()
    private LinearLayout lnlComment;
    private LivingReasonAdapter livingReasonAdapter;

    /**
     * False means the disable (hold) operation. Only the spinner choice in changeAccount changes
     * it.
     */
    private boolean isDeleteAccount = false;// 是否删除帐号
    private boolean hasSelectOption = false;        // 是否选择了离开理由
    /**
     * Empty until a reason is picked, and empty again after clearLeavingReason.
     */
    private String livingCode = "";   // 离开理由的编码
    /**
     * Holds the code string the adapter reports for the chosen option. It is sent to the server
     * together with livingCode.
     */
    private String livingReason = "";
    private boolean isShowPassword;           // 是否显示密码
    /**
     * The last disable or delete request, kept after it is enqueued.
     */
    private Call disableCall;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not an OnPageChangeListener fails here at attach time, before any
            // click can reach mListener.
            mListener = (OnPageChangeListener) context;
        } catch (Exception e) {
            throw new RuntimeException(
                    context.toString() + " must implement OnPageChangeListener");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_account, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {

        // Shows the clear icon only while the password has text. INVISIBLE rather than GONE keeps
        // the icon's space in the layout.
        betPassword.setOnTextChangedListener(new BeautyEditText.onTextChangedListener(){
            @Override
            public void onTextChanged() {
                String s = betPassword.getText().toString();
                if (s.length()>0){
                    ivClearPassword.setVisibility(View.VISIBLE);
                }else {
                    ivClearPassword.setVisibility(View.INVISIBLE);
                }
            }
        });

        livingReasonAdapter = new LivingReasonAdapter(mContext);
        livingReasonAdapter.setListener(new LivingReasonAdapter.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, String code) {
                // Moving focus to the hidden field takes focus away from the comment or password
                // box when a reason is tapped.
                etHideFocus.requestFocus();
                hasSelectOption = true;
                livingReason = code;
                // The code is a bit flag taken from the list position: position 3 gives "8".
                livingCode = "" + (int) Math.pow(2, position);
                // Only the first option can also prompt a rate-us dialog, and only when RateUsUtil
                // allows it.
                if (position == 0 && RateUsUtil.shouldShow(mContext)) {
                    RateUsUtil.showRateUsDialog(mContext, getString(R.string.tips_rate_us_for_match));
                }
            }
        });
        lvLivingReason.setAdapter(livingReasonAdapter);
        lvLivingReason.setFocusable(false);
    }

    @OnClickEvent(ids = {"tvAction", "btnForgotPassword", "btnConfirm", "btnCancel", "ivClearPassword", "ivSeeLoginPd"})
    public void onClickEvent(View view) {
        // Ignores clicks once the fragment has no activity, or when taps come too fast.
        if (mActivity == null || ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tvAction) {
            changeAccount();
        } else if (id == R.id.btnForgotPassword) {
            etHideFocus.requestFocus();
            Bundle bundle = new Bundle();
            // The forgot-password page gets the current user's username under the "username" key.
            bundle.putString("username", App.getUser_2().getUsername());
            openPage("ForgotPsw", bundle);
        } else if (id == R.id.btnConfirm) {
            doConfirm();
        } else if (id == R.id.btnCancel) {
            mListener.back();
        } else if (id == R.id.ivClearPassword) {
            betPassword.setText("");
        } else if (id == R.id.ivSeeLoginPd) {
            // Toggles between masked and plain text. The eye icon's selected state mirrors
            // isShowPassword.
            if (isShowPassword) {
                ivSeeLoginPd.setSelected(false);
                betPassword.getEditText().setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                isShowPassword = false;
            } else {
                ivSeeLoginPd.setSelected(true);
                betPassword.getEditText().setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                isShowPassword = true;
            }
            // Puts the cursor back at the end of the text after the transformation method is
            // switched.
            betPassword.getEditText().setSelection(betPassword.getEditText().getText().length());
        }
    }

    private void changeAccount() {
        FragmentManager fm = getFragmentManager();
        // Keys "0" and "1" are what onItemClick checks to choose disable or delete.
        MustacheBean[] mOptions = new MustacheBean[2];
        mOptions[0] = new MustacheBean();
        mOptions[0].setValue("Disable account");
        mOptions[0].setKey("0");

        mOptions[1] = new MustacheBean();
        mOptions[1].setValue("Delete account");
        mOptions[1].setKey("1");

        // Preselects "0" only when the label reads exactly "Disable account"; any other label text
        // preselects "1".
        new SpinnerDialogFragment.Builder(fm).setTitle(getString(R.string.label_account_operate)).setData(mOptions)
                .setValue(tvAction.getText().toString().equals("Disable account") ? "0" : "1")
                .setItemSelected(new SpinnerDialogFragment.ItemSelected() {
                    @Override
                    public void onItemClick(MustacheBean mustacheBean) {
                        tvAction.setText(mustacheBean.getValue());
                        if (mustacheBean.getKey().equals("0")) { // 冻结 ---- 0
                            isDeleteAccount = false;
                            // Switching back to disable clears the chosen reason and code, so a
                            // later switch to delete asks for a reason again.
                            clearLeavingReason();
                            tvPrompt.setText(getResources().getString(R.string.summary_hold_account));
                            lnlLeavingReason.setVisibility(View.GONE);
                            lnlComment.setVisibility(View.GONE);
                        } else {
                            // In delete mode, doConfirm will refuse to continue until a leaving
                            // reason is picked.
                            isDeleteAccount = true;
                            tvPrompt.setText(getResources().getString(R.string.summary_delete_account));
                            lnlLeavingReason.setVisibility(View.VISIBLE);
                            lnlComment.setVisibility(View.VISIBLE);
                        }

                    }
                }).show();
    }

    private void clearLeavingReason() {
        // Resets the adapter's visible selection and the three fields together, so the UI and the
        // values that are sent stay in step.
        livingReasonAdapter.clearSelection();
        hasSelectOption = false;
        livingReason = "";
        livingCode = "";
    }

    private void doConfirm() {
        // The password must be non-empty and at least six characters long. "abc12" (5 characters)
        // stops here with a toast; "abc123" passes.
        if (TextUtils.isEmpty(betPassword.getContent())|| betPassword.getContent() .length() < 6) {
            ToastUtils.textToast(mContext, R.string.tips_password_less);
            return;
        }
        // Deletion needs a leaving reason and goes through the auto-renewal check. Disabling goes
        // straight to the confirm dialog with the hold button text.
        if (isDeleteAccount) {
            if (!hasSelectOption) {
                ToastUtils.textToast(mContext, R.string.tips_leaving_reason_request);
                return;
            }
            checkGoogleRecurringStatus();
        } else {
            String title = ViewUtils.getString(R.string.confirm_dialog_title);
            String btnStr = ViewUtils.getString(R.string.label_hold);
            showConfirmDialog(title, btnStr);
        }
    }

    public void showConfirmDialog(String title, String btnStr) {
        // Used for both disable and delete. Only the title and the positive button text differ.
        CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
        final CustomAlertDialog finalConfirmDialog = confirmDialog;
        confirmDialog.builder().setTitle(title)
                .setNegativeButton("Cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalConfirmDialog.dismiss();
                    }
                })
                .setPositiveButton(btnStr, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalConfirmDialog.dismiss();
                        // The cached user name is cleared before the request is sent, whatever the
                        // request's result.
                        ACache.get(App.getInstance()).put("acache_user_name", "");
                        disableAccount();
                    }
                })
                .setCanceledOnTouchOutside(true).show();
    }

    public void disableAccount() {
        PaymentService service = Utils.getPaymentService();
        // While the payment service reports an unhandled payment, no request is sent. Instead a
        // one-button notice is shown and the service's setup is started.
        if (service != null && service.isUnhandPayment()) {
            show1BtnDialog(R.string.tips_paying);
            service.startSetup();
        } else {
            final CustomProgressDialog dialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
            dialog.show();
            // Sends the password, the push registration id, the user id as a string, the comment
            // text, the delete flag, and the chosen reason and code. The reason and code are
            // cleared to empty each time disable is chosen in the spinner.
            disableCall = RestClient.disableAccount(betPassword.getContent(),
                    GCMRegistrar.getRegistrationId(App.getInstance()),
                    App.getUser_2().getUsr_id() + "", etComments.getText().toString(), isDeleteAccount,
                    livingReason, livingCode);
            disableCall.enqueue(new CustomCallBack() {
                @Override
                public void onSuccess(Call call, BaseBean bean) {
                    // The cached password is cleared on success even when the fragment has since
                    // left its activity; in that case only the thank-you dialog is skipped.
                    ACache.get(FacebookSdk.getApplicationContext()).put("acache_pass_word", "");
                    if (mActivity == null) {
                        return;
                    }
                    showThankDialog();
                }

                @Override
                public void onError(BaseBean errorBean) {
                    ToastUtils.textToast(mContext, errorBean.getErrmsg());
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    super.onFailure(call, t);
                }

                @Override
                public void onFinish(Call call) {
                    // The progress dialog is closed here rather than in onSuccess or onError.
                    super.onFinish(call);
                    dialog.cancel();
                }
            });
        }
    }

    private void show1BtnDialog(int content) {
        CustomAlertDialog dialog = new CustomAlertDialog(mContext).builder();
        // Passes this fragment as the OK button's click handler.
        dialog.setMsg(content).setPositiveButton(R.string.label_ok,this).show();
    }

    private void showThankDialog() {
        CustomAlertDialog dialog = new CustomAlertDialog(mContext).builder();
        // The title depends on whether the action label equals the hold-account string resource.
        // Any other label gets the deletion title.
        if (tvAction.getText().equals(getResources().getString(R.string.label_hold_account))) {
            dialog.setTitle(getString(R.string.tips_hold_account_successful));
        } else {
            dialog.setTitle(getString(R.string.tips_delete_account_successful));
        }
        dialog.setMsg(ViewUtils.getString(R.string.tips_thanks_for_choose_us) + " " +
                PackageUtils.getAppLabel(App.getInstance()) +
                ViewUtils.getString(R.string.tips_confirm_account_delete)
        ).setPositiveButton(R.string.label_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing OK logs the user out. Touching outside only closes the dialog.
                Utils.logout(mContext);
            }
        }).setCanceledOnTouchOutside(true).show();
    }

    public void checkGoogleRecurringStatus() {
        PaymentService service = Utils.getPaymentService();
        // This is the same unhandled-payment check as in disableAccount, so a pending payment
        // stops deletion before any confirm dialog appears.
        if (service != null && service.isUnhandPayment()) {
            show1BtnDialog(R.string.tips_paying);
            service.startSetup();
        } else {
            String title;
            String confirmText;
            // The status request is made only for a golden user who is deleting the account. Every
            // other case goes straight to the confirm dialog.
            if (isDeleteAccount && getUser().isGolden()) {
                final CustomProgressDialog dialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
                dialog.show();
                final String packageName = App.getInstance().getPackageName();
                HttpApiClient.checkGoogleRecurringStatus(packageName).enqueue(new CustomCallBack<AutoRenewalStatusBean>() {
                    @Override
                    public void onSuccess(Call<AutoRenewalStatusBean> call, AutoRenewalStatusBean response) {
                        dialog.cancel();
                        // A positive autorenewing count means a subscription still renews. The
                        // user first sees a store link and must press OK before the delete
                        // confirmation appears.
                        if (response.autorenewing > 0) {
                            CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
                            final CustomAlertDialog finalConfirmDialog = confirmDialog;
                            MasonClickableSpan clickableSpan = new MasonClickableSpan(ViewUtils.getColor(R.color.text_theme), false, new MasonClickableSpan.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tries the Play Store app URI first. If starting it throws,
                                    // for example when nothing handles market links, the web page
                                    // for the same package is opened instead.
                                    try {
                                        String url = "market://details?id=" + packageName;
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        String url = "https://play.google.com/store/apps/details?id=" + packageName;
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            });
                            confirmDialog.builder().setMsg(MasonClickableSpan.getSpannableString(getString(R.string.tips_payment_auto_renewed),
                                    getString(R.string.label_google_play_store), clickableSpan))
                                    .setNegativeButton(R.string.label_ok, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finalConfirmDialog.dismiss();
                                                    String title = getResources().getString(R.string.Confirm_Deletion);
                                                    String confirmText = getResources().getString(R.string.btn_delete);
                                                    showConfirmDialog(title, confirmText);
                                                }
                                    }
                                    ).show();
                        } else {
                            String title = getResources().getString(R.string.Confirm_Deletion);
                            String confirmText = getResources().getString(R.string.btn_delete);
                            showConfirmDialog(title, confirmText);
                        }
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        ToastUtils.textToast(mContext, errorBean.getErrmsg());
                        dialog.cancel();
                    }
                });
            } else {
                title = getResources().getString(R.string.Confirm_Deletion);
                confirmText = getResources().getString(R.string.btn_delete);
                showConfirmDialog(title, confirmText);
            }
        }
    }

}
