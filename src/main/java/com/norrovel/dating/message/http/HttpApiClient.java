/*
 * Static wrappers that build request parameter maps and hand them to a single, lazily created
 * Retrofit service for the message module. Every call puts the session path from RestClient in
 * front of its endpoint and returns an unexecuted Call, leaving it to the caller to run it.
 */
package com.norrovel.dating.message.http;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.message.model.ConnectionsBean;
import com.norrovel.dating.message.model.EmailBean;
import com.norrovel.dating.message.model.ImageBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class HttpApiClient {

    private static HttpApiService httpApiService;

    /**
     * Double-checked lazy creation under a lock on RestClient.class, so concurrent first callers
     * end up sharing one service instance.
     */
    public static HttpApiService getClient() {
        if (httpApiService == null) {
            synchronized (RestClient.class) {
                if (httpApiService == null) {
                    httpApiService = RestClient.createHttpService(HttpApiService.class, RestClient.builder);
                }
            }
        }
        return httpApiService;
    }

    public static Call<EmailBean> showMail(String message_id, String is_receiver) {
        Map<String, Object> requestParams = new HashMap<>();
        // Empty or null values are left out, so the request simply lacks that field instead of
        // sending a blank one.
        if (!TextUtils.isEmpty(message_id)) {
            requestParams.put("message_id", message_id);
        }
        if (!TextUtils.isEmpty(is_receiver)) {
            requestParams.put("is_receiver", is_receiver);
        }
        return getClient().showMail(RestClient.pathWithSession(), requestParams);
    }

    public static Call<ImageBean> uploadImage(@NonNull Bitmap photo) {
        Map<String, Object> params = new HashMap<>();
        // A null bitmap yields null instead of a Call; otherwise the image goes as a multipart
        // part named "file0" with an empty parameter map.
        return photo != null ? getClient().uploadImage(RestClient.pathWithSession(), params, RestClient.createFilePart("file0", photo)) : null;
    }

    public static Call<ConnectionsBean> getConnections(int from, int offset) {
        Map<String, Object> params = new HashMap<>();
        // Paging values are sent as the from and offset form fields, exactly as passed in.
        params.put("from", from);
        params.put("offset", offset);
        return getClient().getConnections(RestClient.pathWithSession(), params);
    }

    public static Call<String> reminderOfDeleteWink(String userID) {
        Map<String, Object> params = new HashMap<>();
        params.put("prof_id", userID);
        return getClient().reminderOfDeleteWink(RestClient.pathWithSession(), params);
    }
}
