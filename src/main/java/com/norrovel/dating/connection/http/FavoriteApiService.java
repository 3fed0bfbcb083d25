package com.norrovel.dating.connection.http;

import com.norrovel.dating.connection.model.FavoriteBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Every path starts with the session part from RestClient.pathWithSession().
 */
public interface FavoriteApiService {

    /**
     * The members who added me to their favourites (less those I removed from this list),
     * newest first, one page at a time.
     */
    @GET("{session}/5.0/favorited_me")
    Call<FavoriteBean> getFavoritedMeList(@Path("session") String session, @QueryMap Map<String, Object> params);
}
