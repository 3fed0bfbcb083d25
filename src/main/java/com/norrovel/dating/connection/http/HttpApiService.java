/*
 * A Retrofit interface for the visitors endpoint: the session fills the path, and each map entry
 * becomes a query parameter.
 */
package com.norrovel.dating.connection.http;

import com.norrovel.dating.connection.model.VisitorBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface HttpApiService {

    @GET("{session}/5.0/visitors")
    Call<VisitorBean> getVisitorList(@Path("session") String session, @QueryMap Map<String, Object> params);
}
