package com.norrovel.dating.payment.http;

import com.norrovel.dating.lib.bean.BaseBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The session goes into the path as its first segment. The params are sent as form fields.
 */
public interface HttpApiService {

    /**
     * Hands a Google Play purchase to the server, which checks it and makes the buyer gold.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/google_purchase")
    Call<BaseBean> confirmGooglePurchase(@Path("session") String session, @FieldMap Map<String, Object> params);
}
