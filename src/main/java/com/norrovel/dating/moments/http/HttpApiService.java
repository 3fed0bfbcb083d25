/*
 * Declares the moments endpoints for Retrofit. Every path begins with a {session} segment the
 * caller supplies; reads send their parameters as a query string built from the map, writes send
 * them as a form-encoded body, which @FieldMap requires through @FormUrlEncoded.
 */
package com.norrovel.dating.moments.http;

import com.norrovel.dating.lib.bean.ActivityBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.moments.model.MomentCommentListBean;
import com.norrovel.dating.moments.model.MomentLikeListBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface HttpApiService {

    /**
     * Each map entry becomes one query parameter.
     */
    @GET("{session}/5.0/activity_details")
    Call<ActivityBean> getActivityDetails(@Path("session") String session, @QueryMap Map<String, Object> params);

    @GET("{session}/5.0/activity_comments")
    Call<MomentCommentListBean> getMomentComments(@Path("session") String session, @QueryMap Map<String, Object> params);

    /**
     * The raw JSON is returned; the caller reads the new comment_id from it.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/post_activity_comment")
    Call<String> postActivityComment(@Path("session") String session, @FieldMap Map<String, Object> params);

    @GET("{session}/5.0/activity_like_list")
    Call<MomentLikeListBean> getActivityLikeList(@Path("session") String session, @QueryMap Map<String, Object> params);

    /**
     * Unlike post_activity_comment, the answer here is parsed into a BaseBean.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/delete_activity")
    Call<BaseBean> deleteMoments(@Path("session") String session, @FieldMap Map<String, Object> params);
}
