package com.norrovel.dating.lib.google.gcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Tells the server the push registration id of this device, so pushes for the signed-in user
 * reach it. Nothing is sent while nobody is signed in: login and register send the id themselves.
 */
public class GCMRegisterUtils {

    private static final String TAG = "GCMRegisterUtils";

    public static void register(Context context, String registrationId) {
        // The id is sent only while a session exists. Otherwise this call does nothing.
        updateDeviceId(registrationId);
    }

    /**
     * Clears the id on the server, so no more pushes are sent to this device.
     */
    public static void unregister(Context context, String registrationId) {
        updateDeviceId("");
    }

    private static void updateDeviceId(String deviceId) {
        // An empty session means nobody is signed in. Returning here avoids a request that the
        // server cannot tie to a user.
        String session = RestClient.pathWithSession();
        if (TextUtils.isEmpty(session)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("device_id", deviceId);
        // The call is queued and not awaited. Success needs no action, and an error is only
        // logged, so a failed update is not retried.
        RestClient.getClient().updateDeviceId(session, params).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
            }

            @Override
            public void onError(BaseBean errorBean) {
                Log.w(TAG, "update_device_id failed: " + errorBean.getErrmsg());
            }
        });
    }
}
