package com.norrovel.dating.spark.http;

import com.norrovel.dating.spark.model.LetsMeetGameListBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface MeetApiService {

    /**
     * The cards of a new spark round: members I have not liked or passed yet.
     */
    @GET("{session}/5.0/meet_games")
    Call<LetsMeetGameListBean> getMeetGames(@Path("session") String session, @QueryMap Map<String, Object> params);

    /**
     * One of the spark lists (who likes me, matches, who I like), one page at a time.
     */
    @GET("{session}/5.0/meet_list")
    Call<LetsMeetGameListBean> getMeetList(@Path("session") String session, @QueryMap Map<String, Object> params);
}
