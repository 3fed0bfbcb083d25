/*
 * Lets the signed-in user change their account email: it shows the current address partly masked,
 * collects a new email, its confirmation and the password, and submits them through
 * HttpApiClient.resetEmail. Each of the three text listeners recomputes the non-empty flags and
 * invalidates the options menu, so onPrepareOptionsMenu can re-apply isSaveEnable to the save
 * button. The save button, the keyboard Done action and the menu item all funnel into
 * httpRestEmail, which checks the inputs, shows a progress dialog and sends the request. On
 * success it updates the cached user's email and returns through back().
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
import android.widget.ImageView;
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
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautyEditText;
import com.norrovel.dating.lib.widget.BeautyEmailEditText;

import retrofit2.Call;

/**
 * Hosted inside an activity that implements OnPageChangeListener and does the page switching.
 */
public class EmailResetFragment extends BaseFragment {

    private OnPageChangeListener mListener;
    /**
     * These three flags record only that each field is non-empty; email format is not checked
     * here.
     */
    private boolean isEmailRight = false;
    private boolean isConfirmEmailRight = false;
    private boolean isPasswordRight = false;
    private MenuItem saveMenuItem;
    /**
     * True only when all three fields hold text; it enables the save button and is the first gate
     * in httpRestEmail.
     */
    private boolean isSaveEnable = false;
    private CustomProgressDialog mLoadingNormalDialog;
    /**
     * Tracks whether the password is shown in plain text, toggled by the eye icon.
     */
    private boolean isShowPassword;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails if the host activity does not implement OnPageChangeListener, and the
        // rethrown error names the host.
        try {
            mListener = (OnPageChangeListener) context;
        } catch (Exception e) {
            throw new RuntimeException(context.toString() + " must implement OnPageChangeListener");
        }
    }

    @BindViewById
    private TextView tvCurrentEmail;
    @BindViewById
    private BeautyEditText betOldEmail;
    @BindViewById
    private BeautyEmailEditText betNewEmail;
    @BindViewById
    private BeautyEmailEditText betConfirmEmail;
    @BindViewById
    private TextView tvPrompt;
    @BindViewById
    private BeautyEditText betPassword;
    @BindViewById
    private ImageView ivClearPassword;
    @BindViewById
    private ThemeImageView ivSeeLoginPd;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_setting, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // This runs again after every supportInvalidateOptionsMenu call from the text listeners,
        // so the button's enabled state follows isSaveEnable.
        saveMenuItem = menu.findItem(R.id.action_setting_ok);
        saveMenuItem.setVisible(true);
        menu.findItem(R.id.action_message).setVisible(false);
        // The save item uses a custom action view, so its first child gets its own enabled state
        // and click listener instead of relying only on onOptionsItemSelected.
        View view = MenuItemCompat.getActionView(saveMenuItem);
        ((ViewGroup) view).getChildAt(0).setEnabled(isSaveEnable);
        ((ViewGroup) view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpRestEmail();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_setting_ok) {
            return httpRestEmail();
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Always returns true, so the menu event counts as handled even when nothing is sent because
     * isSaveEnable is false or a check fails.
     */
    private boolean httpRestEmail() {
        if (isSaveEnable) {
            final String newEmail = betNewEmail.getContent();
            String confirmEmail = betConfirmEmail.getContent();
            // The checks run in order: the two emails must match, the password must be non-empty,
            // then it must be at least 6 characters. The first failure shows its prompt and stops.
            if (!confirmEmail.equals(newEmail)) {
                showErrorPrompt(ViewUtils.getString(R.string.tips_confirm_email_not_same));
            } else {
                String confirmPwd = betPassword.getContent();
                if (TextUtils.isEmpty(confirmPwd)) {
                    showErrorPrompt(ViewUtils.getString(R.string.tips_new_email_required));
                } else if (confirmPwd.length()<6){
                    showErrorPrompt(ViewUtils.getString(R.string.tips_password_less));
                }
                else {
                    // The dialog is shown before the call and dismissed in onFinish, which runs
                    // after success, failure and error alike.
                    mLoadingNormalDialog.show();
                    if (ScreenUtils.isImeShow(mContext)) {
                        ScreenUtils.hideSoftKeyboardIfShow(mActivity);
                    }
                    HttpApiClient.resetEmail(newEmail, confirmPwd).enqueue(new CustomCallBack<BaseBean>() {
                        @Override
                        public void onSuccess(Call<BaseBean> call, BaseBean response) {
                            // Update the locally cached user so the masked current email is right
                            // the next time this page is built.
                            App.getUser_2().setEmail(newEmail);
                            ToastUtils.textToast(ViewUtils.getString(R.string.tips_update_successful));
                            back();
                        }

                        @Override
                        public void onFailure(Call<BaseBean> call, Throwable t) {
                            super.onFailure(call, t);
                            showErrorPrompt(ViewUtils.getString(R.string.network_offline));
                        }

                        @Override
                        public void onFinish(Call<BaseBean> call) {
                            super.onFinish(call);
                            mLoadingNormalDialog.dismiss();
                        }

                        @Override
                        public void onError(BaseBean errorBean) {
                            showErrorPrompt(errorBean.getErrmsg());
                        }
                    });
                }
            }
        }
        return true;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_email_reset, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        mLoadingNormalDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        // With no stored email, only the prompt text is set and the current-email row keeps its
        // layout visibility.
        if(TextUtils.isEmpty(App.getUser_2().getEmail())){
            tvPrompt.setText(R.string.tips_current_email_wrong);
        }else {
            tvCurrentEmail.setText(encryptEmail(App.getUser_2().getEmail()));
            tvCurrentEmail.setVisibility(View.VISIBLE);
        }
        //email
        betNewEmail.setOnTextChangedListener(new BeautyEmailEditText.onTextChangedListener() {
            @Override
            public void onTextChanged() {
                //过滤空格
                String content = betNewEmail.getText().toString();
                String temp = StringUtils.StringFilterNameSpace(content);
                // Text is written back only when filtering changed it. If setText fires this
                // listener again, the filtered text equals itself, so the loop stops.
                if (!content.equals(temp)) {
                    betNewEmail.setText(temp);
                }
                String email = betNewEmail.getText().toString();
                isEmailRight = !TextUtils.isEmpty(email.toString());
                isConfirmEmailRight = !TextUtils.isEmpty(betConfirmEmail.getText().toString());
                isPasswordRight = !TextUtils.isEmpty(betPassword.getText().toString());
                isSaveEnable = isEmailRight && isConfirmEmailRight && isPasswordRight;
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        //confirm
        betConfirmEmail.setOnTextChangedListener(new BeautyEmailEditText.onTextChangedListener() {
            @Override
            public void onTextChanged() {
                //过滤空格
                String content = betConfirmEmail.getText().toString();
                String temp = StringUtils.StringFilterNameSpace(content);
                if (!content.equals(temp)) {
                    betConfirmEmail.setText(temp);
                }
                String confirmEmail = betConfirmEmail.getText().toString();
                isConfirmEmailRight = !TextUtils.isEmpty(confirmEmail.toString());
                isEmailRight = !TextUtils.isEmpty(betNewEmail.getText().toString());
                isPasswordRight = !TextUtils.isEmpty(betPassword.getText().toString());
                isSaveEnable = isEmailRight && isConfirmEmailRight && isPasswordRight;
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        betNewEmail.setEditViewIMOption(EditorInfo.IME_ACTION_NEXT);
        //password
        betPassword.setOnTextChangedListener(new BeautyEditText.onTextChangedListener() {
            @Override
            public void onTextChanged() {
                //过滤非数字字母字符
                String content = betPassword.getText().toString();
                String temp = StringUtils.StringFilterNumAndChar(content);
                if (!content.equals(temp)) {
                    betPassword.setText(temp);
                }
                String password = betPassword.getText().toString();
                isPasswordRight = !TextUtils.isEmpty(password);
                // The clear icon uses INVISIBLE rather than GONE, so the row keeps its layout
                // space while the password is empty.
                ivClearPassword.setVisibility(password.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                isEmailRight = !TextUtils.isEmpty(betNewEmail.getText().toString());
                isConfirmEmailRight = !TextUtils.isEmpty(betConfirmEmail.getText().toString());
                isSaveEnable = isEmailRight && isConfirmEmailRight && isPasswordRight;
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        betPassword.setEditViewIMOption(EditorInfo.IME_ACTION_DONE);
        betPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard submits the same way as the save button, and the same
                // isSaveEnable check applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    httpRestEmail();
                    return true;
                }
                return false;
            }
        });
    }

    private String encryptEmail(String email) {
        int position = email.indexOf("@");
        if (position == -1) {
            return null;
        }
        String before = email.substring(0, position);
        // The '@' stays in the domain part, so joining before and after rebuilds the full address.
        String after = email.substring(position, email.length());
        char[] chars = before.toCharArray();
        if (chars.length > 3) {
            for (int i = 0; i < 4; i++) {
                if (i + 3 < chars.length) {
                    chars[i + 3] = '*';
                } else {
                    break;
                }
            }
        }
        before = String.valueOf(chars);
        return before + after;
    }

    @Override
    public boolean back() {
        // The page is cleared before the switch to the target page is requested.
        mListener.clearPage(263);
        mListener.onPageChange(263, 257);
        return true;
    }

    @OnClickEvent(ids = {"btnForgotPassword", "ivClearPassword", "ivSeeLoginPd"})
    public void onClickEvent(View view) {
        // Clicks are ignored once the fragment has no activity, and also for rapid repeats.
        if (mActivity == null || ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.ivClearPassword) {
            betPassword.setText("");
        } else if (id == R.id.ivSeeLoginPd) {
            if (isShowPassword) {
                ivSeeLoginPd.setSelected(false);
                betPassword.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivSeeLoginPd.setSelected(true);
                betPassword.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }
            // The cursor goes back to the end of the text after the transformation method is
            // swapped.
            betPassword.getEditText().setSelection(betPassword.getEditText().getText().length());
        } else if (id == R.id.btnForgotPassword) {
            openPage("ForgotPsw");
        }
    }
}
