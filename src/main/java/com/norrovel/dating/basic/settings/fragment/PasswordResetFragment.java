/*
 * Runs a change-password screen with fields for the current, new and confirmation passwords. Every
 * text change re-checks whether all three fields hold text, stores the answer in isSaveEnable and
 * invalidates the options menu, so that onPrepareOptionsMenu can re-enable or disable the save
 * action view. Three routes start a save: the save menu item, a click on that item's action view,
 * and the IME done action on the confirmation field. All of them call httpRestPassword, which
 * validates the input locally and then sends the reset request. On success it stores the new
 * password on the app user and calls back(), which asks the host activity, through
 * OnPageChangeListener, to switch pages.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautyEditText;
import com.norrovel.dating.lib.widget.SnackTopPopup;

import retrofit2.Call;

public class PasswordResetFragment extends BaseFragment {
    @BindViewById
    private BeautyEditText betOriginalPassword, betNewPassword, betConfirmPassword;
    @BindViewById
    private ThemeImageView ivSeeOriginalPd, ivSeeNewPd, ivSeeConfirmPd;
    @BindViewById
    private ThemeImageView ivClearOldPassword, ivClearConfirmPassword, ivClearNewPassword;
    /**
     * Created in viewCreated, shown just before the request is enqueued and dismissed in onFinish.
     */
    private CustomProgressDialog mLoadingNormalDialog;
    /**
     * Each flag is true while its field shows plain text, so the first tap on an eye icon reveals
     * the password.
     */
    private boolean isShowOriginalPassword, isShowNewPd, isShowConfirmPd;
    private OnPageChangeListener mListener;
    /**
     * Cached result of updateSaveMenu; onPrepareOptionsMenu uses it for the save view's enabled
     * state and httpRestPassword uses it as a gate.
     */
    private boolean isSaveEnable = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here with a message naming the
        // context, instead of failing later in back().
        try {
            mListener = (OnPageChangeListener) context;
        } catch (Exception e) {
            throw new RuntimeException(context.toString() + " must implement OnPageChangeListener");
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_setting, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared, the save item is forced visible and the message item
        // hidden.
        final MenuItem saveMenuItem = menu.findItem(R.id.action_setting_ok);
        saveMenuItem.setVisible(true);
        menu.findItem(R.id.action_message).setVisible(false);

        // Clicks on the action view's first child do not pass through onOptionsItemSelected, so
        // the same save call is wired here; its enabled state is refreshed on every invalidation.
        final View view = MenuItemCompat.getActionView(saveMenuItem);
        ((ViewGroup) view).getChildAt(0).setEnabled(isSaveEnable);
        ((ViewGroup) view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpRestPassword();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_setting_ok) {
            // httpRestPassword returns true on every path, so the selection is consumed even when
            // nothing is sent.
            return httpRestPassword();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean httpRestPassword() {
        if (!isSaveEnable) {
            // The event still counts as handled while any field is empty.
            return true;
        }
        final String originalPwd = betOriginalPassword.getContent();
        final String newPwd = betNewPassword.getContent();
        final String confirmPwd = betConfirmPassword.getContent();
        // Length is checked before equality: "abc"/"abc" gets the too-short message, while
        // "abcdef"/"abcdeg" gets the mismatch message. The current password is only required to be
        // non-empty.
        if (newPwd.length() < 6) {
            ToastUtils.textToast(mContext, R.string.tips_password_less);
            return true;
        }
        if (!newPwd.equals(confirmPwd)) {
            ToastUtils.textToast(mContext, R.string.tips_password_not_match);
            return true;
        }
        // Shown before the request; onFinish is the only place that dismisses it.
        mLoadingNormalDialog.show();
        if (ScreenUtils.isImeShow(mActivity)) {
            ScreenUtils.hideSoftKeyboardIfShow(mActivity);
        }
        // Arguments go in the order new, confirmation, original.
        HttpApiClient.resetPSW(newPwd, confirmPwd, originalPwd).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                ToastUtils.textToast(mContext, R.string.tips_update_successful);
                // The locally stored password changes only after the server reports success; it is
                // then persisted before leaving the page.
                App.getUser_2().setPassword(newPwd);
                App.saveUser();
                back();
            }

            @Override
            public void onFinish(Call<BaseBean> call) {
                super.onFinish(call);
                mLoadingNormalDialog.dismiss();
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
                // The fragment may be detached when the failure arrives, and then there is no
                // activity to host the popup.
                if (mActivity == null) {
                    return;
                }
                final SnackTopPopup popup = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                // The offline notice drops down beneath the toolbar.
                popup.showAsDropDown(mToolbar);
            }

            @Override
            public void onError(BaseBean errorBean) {
                // Shows the server's own error text.
                ToastUtils.textToast(mContext, errorBean.getErrmsg());
            }
        });
        return true;
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_password_reset, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Built before any listener is registered, so a save triggered by input always finds the
        // dialog in place.
        mLoadingNormalDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        betOriginalPassword.setOnTextChangedListener(new BeautyEditText.onTextChangedListener() {
            @Override
            public void onTextChanged() {
                updateSaveMenu(betOriginalPassword, ivClearOldPassword);
            }
        });
        // Next moves focus from the current password to the new password and then to the
        // confirmation; only the confirmation field's done action triggers a save.
        betOriginalPassword.setEditViewIMOption(EditorInfo.IME_ACTION_NEXT);
        betNewPassword.setOnTextChangedListener(new BeautyEditText.onTextChangedListener() {
            @Override
            public void onTextChanged() {
                updateSaveMenu(betNewPassword, ivClearNewPassword);
            }
        });
        betNewPassword.setEditViewIMOption(EditorInfo.IME_ACTION_NEXT);
        betConfirmPassword.setOnTextChangedListener(new BeautyEditText.onTextChangedListener() {
            @Override
            public void onTextChanged() {
                updateSaveMenu(betConfirmPassword, ivClearConfirmPassword);
            }
        });
        betConfirmPassword.setEditViewIMOption(EditorInfo.IME_ACTION_DONE);
        betConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other action returns false, leaving default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    httpRestPassword();
                    return true;
                }
                return false;
            }
        });
    }


    private void updateSaveMenu(BeautyEditText targetEditText, ThemeImageView targetImageView) {
        // INVISIBLE rather than GONE keeps the icon's space, so the field layout does not shift
        // while typing.
        if (targetEditText.getText().toString().length() > 0) {
            targetImageView.setVisibility(View.VISIBLE);
        } else {
            targetImageView.setVisibility(View.INVISIBLE);
        }
        // All three fields are re-read whichever one changed. Whitespace counts as content, so "
        // " enables save.
        final boolean isConfirmPwdRight = !TextUtils.isEmpty(betConfirmPassword.getText().toString());
        final boolean isOriginalPwdRight = !TextUtils.isEmpty(betOriginalPassword.getText().toString());
        final boolean isNewPwdRight = !TextUtils.isEmpty(betNewPassword.getText().toString());
        isSaveEnable = isConfirmPwdRight && isNewPwdRight && isOriginalPwdRight;
        // Makes onPrepareOptionsMenu run again so that the new isSaveEnable reaches the save view.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public boolean back() {
        // Hands navigation to the host with two fixed page codes; returning true marks back as
        // handled.
        mListener.onPageChange(262, 257);
        return true;
    }

    @Override
    @OnClickEvent(ids = {"btnForgotPassword", "ivClearOldPassword", "ivClearNewPassword",
            "ivClearConfirmPassword", "ivSeeOriginalPd", "ivSeeNewPd", "ivSeeConfirmPd"})
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.ivClearOldPassword) {
            betOriginalPassword.setText("");
        } else if (id == R.id.ivClearNewPassword) {
            betNewPassword.setText("");
        } else if (id == R.id.ivClearConfirmPassword) {
            betConfirmPassword.setText("");
        } else if (id == R.id.btnForgotPassword) {
            // Opens the forgot-password page by name.
            openPage("ForgotPsw");
        } else if (id == R.id.ivSeeOriginalPd) {
            // PasswordTransformationMethod masks the text and HideReturnsTransformationMethod
            // shows it plainly; the selected state switches the icon, and the flag records which
            // mode is current.
            if (isShowOriginalPassword) {
                ivSeeOriginalPd.setSelected(false);
                betOriginalPassword.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowOriginalPassword = false;
            } else {
                ivSeeOriginalPd.setSelected(true);
                betOriginalPassword.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowOriginalPassword = true;
            }
            // Places the cursor back at the end of the text after the display mode changes.
            betOriginalPassword.getEditText().setSelection(betOriginalPassword.getEditText().getText().length());
        } else if (id == R.id.ivSeeNewPd) {
            if (isShowNewPd) {
                ivSeeNewPd.setSelected(false);
                betNewPassword.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowNewPd = false;
            } else {
                ivSeeNewPd.setSelected(true);
                betNewPassword.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowNewPd = true;
            }
            // Same toggle as the current-password field, applied to the new password.
            betNewPassword.getEditText().setSelection(betNewPassword.getEditText().getText().length());
        } else if (id == R.id.ivSeeConfirmPd) {
            if (isShowConfirmPd) {
                ivSeeConfirmPd.setSelected(false);
                betConfirmPassword.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowConfirmPd = false;
            } else {
                ivSeeConfirmPd.setSelected(true);
                betConfirmPassword.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowConfirmPd = true;
            }
            // Same toggle again, for the confirmation field.
            betConfirmPassword.getEditText().setSelection(betConfirmPassword.getEditText().getText().length());
        }
    }
}
