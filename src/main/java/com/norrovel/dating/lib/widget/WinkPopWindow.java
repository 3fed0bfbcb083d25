/*
 * Builds one tappable row per preset message, in list order, and shows them in a focusable popup.
 * A tap calls sendWink, which sets isSent, closes the window and posts the user id and message id
 * through RestClient; the answer reaches WinkCallback as success, server error or network failure.
 * The dismiss listener reports a cancel only while isSent is still false, so closing by the cancel
 * button or from outside counts as cancelling.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.HttpWinkResBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.bean.profile.WinkBean;
import com.norrovel.dating.lib.callback.WinkCallback;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Lists the preset wink messages; tapping one sends it as a wink to the user and reports the
 * answer to WinkCallback. Closing the window without sending tells CancelListener.
 */
public class WinkPopWindow extends PopupWindow {

    private final Context mContext;
    private final String mUserId;
    private final WinkCallback mWinkCallback;
    private final TextView tvPhotoVerified;
    private CancelListener mCancelListener;
    /**
     * Set before the window is closed on send and never cleared, so no later close of this window
     * reports a cancel.
     */
    private boolean isSent = false;

    public interface CancelListener {
        void cancel();
    }

    public WinkPopWindow(Context context, List<HttpWinkResBean.WinkResBean> winkMessages,
                         UserProfileItemBean user, WinkCallback callback) {
        this(context, winkMessages, user.getUsr_id(), callback);
    }

    public WinkPopWindow(Context context, List<HttpWinkResBean.WinkResBean> winkMessages,
                         UserProfileBean user, WinkCallback callback) {
        // A profile without an account gives a null user id, which sendWink puts into its
        // parameters as it is.
        this(context, winkMessages, user.getAccount() == null ? null : user.getAccount().getUsr_id(), callback);
    }

    private WinkPopWindow(Context context, List<HttpWinkResBean.WinkResBean> winkMessages,
                          String userId, WinkCallback callback) {
        super(context);
        mContext = context;
        mUserId = userId;
        mWinkCallback = callback;

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_wink, null);
        tvPhotoVerified = (TextView) contentView.findViewById(R.id.tvWinkPhotoVerified);
        LinearLayout lnlMessages = (LinearLayout) contentView.findViewById(R.id.lnlWinkMessages);
        // An empty list leaves no message rows.
        for (final HttpWinkResBean.WinkResBean winkMessage : winkMessages) {
            lnlMessages.addView(createMessageView(winkMessage));
        }
        Button btnCancel = (Button) contentView.findViewById(R.id.btnWinkCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(contentView);
        // 32dp margin on each side: at density 3 on a 1080 px wide screen, the margin is 96 px and
        // the window is 888 px wide.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                context.getResources().getDisplayMetrics());
        setWidth(context.getResources().getDisplayMetrics().widthPixels - 2 * margin);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        // Focusable and outside-touchable, so a tap outside closes the window and runs the dismiss
        // listener, like the cancel button.
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!isSent && mCancelListener != null) {
                    mCancelListener.cancel();
                }
            }
        });
    }

    private View createMessageView(final HttpWinkResBean.WinkResBean winkMessage) {
        TextView tvMessage = new TextView(mContext);
        // 12dp padding, e.g. 24 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                mContext.getResources().getDisplayMetrics());
        tvMessage.setPadding(padding, padding, padding, padding);
        tvMessage.setText(winkMessage.getMessage());
        tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.widget_title_text));
        tvMessage.setBackgroundResource(R.drawable.textbox_background);
        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWink(winkMessage);
            }
        });
        return tvMessage;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.mCancelListener = cancelListener;
    }

    /**
     * "1" marks the user's photo as verified in the window.
     */
    public void setPhotoVerified(String photoVerified) {
        // Null, or any value other than "1", hides it.
        tvPhotoVerified.setVisibility("1".equals(photoVerified) ? View.VISIBLE : View.GONE);
    }

    private void sendWink(HttpWinkResBean.WinkResBean winkMessage) {
        // isSent must be set before dismiss, since dismiss runs the listener that would otherwise
        // report a cancel.
        isSent = true;
        dismiss();
        Map<String, Object> params = new HashMap<>();
        params.put("prof_id", mUserId);
        params.put("wink_id", winkMessage.getId());
        // The request runs after the window is already gone, so its answer goes only to the
        // callback.
        RestClient.getClient().sendWink(RestClient.pathWithSession(), params).enqueue(new CustomCallBack<WinkBean>() {
            @Override
            public void onSuccess(Call<WinkBean> call, WinkBean response) {
                // The callback may be null, so each answer checks it before passing the result on.
                if (mWinkCallback != null) {
                    mWinkCallback.onSuccess();
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (mWinkCallback != null) {
                    mWinkCallback.onError(errorBean);
                }
            }

            @Override
            public void onFailure(Call<WinkBean> call, Throwable t) {
                // The base class's failure handling runs first, then the callback hears of a
                // network error.
                super.onFailure(call, t);
                if (mWinkCallback != null) {
                    mWinkCallback.onNetworkError();
                }
            }
        });
    }
}
