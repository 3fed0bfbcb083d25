package com.norrovel.dating.spark.http;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface HttpApiService {

    /**
     * Same endpoint as the settings' privacy read; the raw JSON is returned.
     */
    @GET("{session}/5.0/get_profile_privacy")
    Call<String> getProfilePrivacy(@Path("session") String session, @QueryMap Map<String, Object> params);
}
