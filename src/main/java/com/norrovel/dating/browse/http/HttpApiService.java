/*
 * Declares the three browse endpoints for Retrofit. Each sits under a session path segment that
 * HttpApiClient fills with RestClient.pathWithSession(), and each returns a BrowseBean body.
 */
package com.norrovel.dating.browse.http;

import com.norrovel.dating.lib.bean.BrowseBean;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface HttpApiService {

    /**
     * Each of the four List parameters is expanded into one repeated query key per element.
     */
    @GET("{session}/5.0/match_filter")
    Call<BrowseBean> getBrowserList(@Path("session") String path, @QueryMap Map<String, String> params, @Query("match_ethnicity") List<String> ethnicitys, @Query("match_body") List<String> bodyTypes, @Query("match_smoker") List<String> smokers, @Query("match_personality") List<String> personalitys);

    @GET("{session}/5.0/search_username")
    Call<BrowseBean> getUserNameSearchList(@Path("session") String path, @QueryMap Map<String, Object> params);

    @GET("{session}/5.0/certified_millionaires")
    Call<BrowseBean> getVerifyMillionaireList(@Path("session") String path, @QueryMap Map<String,String> params);
}
