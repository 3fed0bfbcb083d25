package com.norrovel.dating.basic.settings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.utils.PackageUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautyTextView;

public class AboutFragment extends BaseFragment implements IntentExtraDataKeyConfig, PageConfig {
    @BindViewById
    private TextView tvVersion;
    @BindViewById
    private TextView tvCopyright;
    @BindViewById
    BeautyTextView btvServiceAgreement;
    @BindViewById
    BeautyTextView btvPrivacyPolicy;

    private OnPageChangeListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnPageChangeListener. A failed cast is rethrown as
            // a RuntimeException naming the context.
            mListener = (OnPageChangeListener) context;
        } catch (Exception e) {
            throw new RuntimeException(
                    context.toString() + " must implement OnPageChangeListener");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_about, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        tvVersion.setText("Version " + PackageUtils.getVersionName(mContext));
        String copyRight = ViewUtils.getString(R.string.copy_right_years);
        if (mResources.getBoolean(R.bool.is_payment_page_need_tips)) {
            copyRight += " " + mResources.getString(R.string.made_in_silicon_valley);
        }
        tvCopyright.setText(copyRight);
    }

    @OnClickEvent(ids = "tvVersion")
    public void onVersionClickEvent(View view) {
        if (mActivity == null || ViewUtils.isFastClick()) {
            return;
        }
        showVersion();
    }

    // Shows the version code after seven taps on the version label
    private void showVersion() {
        // A one-element array lets the anonymous listener change the count. The count starts at
        // zero each time showVersion runs and returns to zero after every seventh tap, so the
        // toast can appear again.
        int[] clickNum = {0};
        tvVersion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickNum[0]++;
                if (clickNum[0] == 7) {
                    clickNum[0] = 0;
                    ToastUtils.textToast(mContext, "" + PackageUtils.getVersionCode(mContext));
                }
            }
        });
    }


    @OnClickEvent(ids = {"btvServiceAgreement", "btvPrivacyPolicy"})
    public void onClickEvent(View view) {
        if (mActivity == null || ViewUtils.isFastClick()) {
            return;
        }
        // Only the two bound labels reach here. The clicked view picks the target page value put
        // in the bundle, and the listener receives fixed page values along with it.
        Bundle bundle = new Bundle();
        int id = view.getId();
        if (id == R.id.btvServiceAgreement) {
            bundle.putInt("extra_target_page", 272);
        } else if (id == R.id.btvPrivacyPolicy) {
            bundle.putInt("extra_target_page", 273);
        }
        mListener.onPageChange(261, 274, bundle);
    }
}
