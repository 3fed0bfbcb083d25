/*
 * Reads the three notification flags from the server by calling HttpApiClient.setNotification with
 * every value empty. After that, it keeps the server in step with each SwitchCompat. The switches
 * stay disabled until the first read succeeds, so no change can be sent before the real values are
 * shown. Each switch has its own SwitchListener, whose index decides which of the three arguments
 * carries the new value; the other two are sent empty. isShowingSettings is raised around each
 * setChecked made in code, so the listeners skip those changes.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.SettingNotificationBean;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

import retrofit2.Call;

/**
 * Push notification switches: messages, connections and private album requests. The page reads
 * the server's settings first; each switch then saves its own value ("1" on, "0" off) and springs
 * back when the save fails.
 */
public class NotificationSettingsFragment extends BaseFragment {

    @BindViewById
    private SwitchCompat swMessageNotice;
    @BindViewById
    private SwitchCompat swConnectionNotice;
    @BindViewById
    private SwitchCompat swAlbumRequestNotice;

    /**
     * Set while the switches show the server's values, so those changes are not saved back.
     */
    private boolean isShowingSettings = false;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_notification, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // On error or network failure the switches stay disabled, because only onSuccess enables
        // them.
        setSwitchesEnabled(false);
        // The listeners are attached before the values arrive; showSettings stops them from
        // reacting to its own changes.
        swMessageNotice.setOnCheckedChangeListener(new SwitchListener(0));
        swConnectionNotice.setOnCheckedChangeListener(new SwitchListener(1));
        swAlbumRequestNotice.setOnCheckedChangeListener(new SwitchListener(2));
        // No value given: the call only reads the current settings.
        HttpApiClient.setNotification("", "", "").enqueue(new CustomCallBack<SettingNotificationBean>() {
            @Override
            public void onSuccess(Call<SettingNotificationBean> call, SettingNotificationBean bean) {
                // A null mActivity means the page closed before the answer came, so its views are
                // left alone.
                if (mActivity == null) {
                    return;
                }
                showSettings(bean);
                setSwitchesEnabled(true);
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (mActivity != null && !TextUtils.isEmpty(errorBean.getErrmsg())) {
                    showErrorPrompt(errorBean.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<SettingNotificationBean> call, Throwable t) {
                super.onFailure(call, t);
                if (mActivity != null) {
                    showErrorPrompt(getString(R.string.network_offline));
                }
            }
        });
    }

    private void setSwitchesEnabled(boolean enabled) {
        swMessageNotice.setEnabled(enabled);
        swConnectionNotice.setEnabled(enabled);
        swAlbumRequestNotice.setEnabled(enabled);
    }

    private void showSettings(SettingNotificationBean bean) {
        isShowingSettings = true;
        // Only exactly "1" turns a switch on; any other value, null included, leaves it off.
        swMessageNotice.setChecked("1".equals(bean.getMessage_notice_on()));
        swConnectionNotice.setChecked("1".equals(bean.getConnection_notice_on()));
        swAlbumRequestNotice.setChecked("1".equals(bean.getPrivate_album_req_notice_on()));
        // Reset right away, because setChecked calls the listener during the call itself.
        isShowingSettings = false;
    }

    private class SwitchListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * 0 messages, 1 connections, 2 private album requests.
         */
        private final int which;

        SwitchListener(int which) {
            this.which = which;
        }

        @Override
        public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
            // Skips changes made by showSettings or restore, so those are not sent back to the
            // server.
            if (isShowingSettings) {
                return;
            }
            String value = isChecked ? "1" : "0";
            // For example, turning connections off (which = 1) sends "", "0", "".
            Call<SettingNotificationBean> call = HttpApiClient.setNotification(which == 0 ? value : "",
                    which == 1 ? value : "", which == 2 ? value : "");
            call.enqueue(new CustomCallBack<SettingNotificationBean>() {
                // Nothing to do here, because the switch already shows the saved value.
                @Override
                public void onSuccess(Call<SettingNotificationBean> call, SettingNotificationBean bean) {
                }

                @Override
                public void onError(BaseBean errorBean) {
                    // Turns the switch back to the value it had before the tap.
                    restore(button, !isChecked);
                    if (mActivity != null && !TextUtils.isEmpty(errorBean.getErrmsg())) {
                        showErrorPrompt(errorBean.getErrmsg());
                    }
                }

                @Override
                public void onFailure(Call<SettingNotificationBean> call, Throwable t) {
                    super.onFailure(call, t);
                    restore(button, !isChecked);
                    if (mActivity != null) {
                        showErrorPrompt(getString(R.string.network_offline));
                    }
                }
            });
        }

        private void restore(CompoundButton button, boolean checked) {
            // Once the page is detached, the switch is left as it is.
            if (mActivity == null) {
                return;
            }
            // The guard stops this change back from starting another save.
            isShowingSettings = true;
            button.setChecked(checked);
            isShowingSettings = false;
        }
    }
}
