/*
 * Declares the app's server endpoints for Retrofit, which builds the implementation from the
 * annotations. Each method only returns a Call; no request is sent until the caller executes or
 * enqueues it. Every path except register starts with the session value, filled in by @Path and
 * followed by the "5.0" segment, so callers must pass the current session. Form POSTs take their
 * fields from a map, GETs take query maps, and upload_verify is the one multipart request. Each
 * reply is read into the type named in its Call.
 */
package com.norrovel.dating.basic.http;

import com.norrovel.dating.basic.model.AutoRenewalStatusBean;
import com.norrovel.dating.basic.model.BlockBean;
import com.norrovel.dating.basic.model.FAQBean;
import com.norrovel.dating.basic.model.SettingNotificationBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.HttpWinkResBean;
import com.norrovel.dating.lib.bean.PhotoRequestResBean;
import com.norrovel.dating.lib.bean.profile.ProfileCommentListBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.spark.MatchBean;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface HttpApiService {

    /**
     * Registration has no session yet, so its path has no session segment.
     */
    @FormUrlEncoded
    @POST("5.0/register")
    Call<UserBean> register(@FieldMap Map<String, Object> params);

    /**
     * Form POST whose fields come from the map. The reply carries only the common BaseBean fields.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/facebook_connect")
    Call<BaseBean> facebookConnect(@Path("session") String session, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{session}/5.0/add_online_time")
    Call<BaseBean> addUserOnlineTime(@Path("session") String session, @FieldMap Map<String, Object> params);

    /**
     * Plain GET with only the session in the path. The reply is read as HttpWinkResBean, the same
     * as special_wink_messages below.
     */
    @GET("{session}/5.0/wink_messages")
    Call<HttpWinkResBean> getWinkMessageList(@Path("session") String session);

    @GET("{session}/5.0/special_wink_messages")
    Call<HttpWinkResBean> getSpecialWinkMessage(@Path("session") String session);

    /**
     * With update=1 the given switches are saved; without it the current ones are read.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/notification_settings")
    Call<SettingNotificationBean> setNotification(@Path("session") String session, @FieldMap Map<String, Object> params);

    /**
     * The raw JSON is returned; callers read the keys they need.
     */
    @GET("{session}/5.0/get_profile_privacy")
    Call<String> getProfilePrivacy(@Path("session") String session, @QueryMap Map<String, Object> params);

    /**
     * QueryMap entries are added to the URL, so a map {k=v} requests block_list?k=v.
     */
    @GET("{session}/5.0/block_list")
    Call<BlockBean> getBlockList(@Path("session") String session, @QueryMap Map<String, Object> params);

    /**
     * Also a GET with query parameters; the reply is read as AutoRenewalStatusBean.
     */
    @GET("{session}/5.0/google_recurring_status")
    Call<AutoRenewalStatusBean> checkGoogleRecurringStatus(@Path("session") String session, @QueryMap Map<String, Object> params);

    /**
     * The account edits below (reset_email, reset_password, change_username) share one shape: form
     * fields in, BaseBean out.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/reset_email")
    Call<BaseBean> resetEmail(@Path("session") String session, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{session}/5.0/reset_password")
    Call<BaseBean> resetPSW(@Path("session") String session, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{session}/5.0/change_username")
    Call<BaseBean> changeUsername(@Path("session") String session, @FieldMap Map<String, Object> params);

    /**
     * Takes no parameters: the session in the path is the only input, and the body is empty.
     */
    @POST("{session}/5.0/disconnect_facebook")
    Call<BaseBean> disconnectFacebook(@Path("session") String session);

    /**
     * A null file part is left out, so either photo may be missing.
     */
    @Multipart
    @POST("{session}/5.0/upload_verify")
    Call<BaseBean> uploadVerify(@Path("session") String session, @PartMap Map<String, RequestBody> params,
                                @Part MultipartBody.Part file0, @Part MultipartBody.Part file1);

    /**
     * The photo edits from delete_photo to set_album_order all send form fields and expect a
     * BaseBean. Which fields each one needs is up to the caller's map.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/delete_photo")
    Call<BaseBean> deletePhoto(@Path("session") String session, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{session}/5.0/change_photo_album")
    Call<BaseBean> changePhotoAlbum(@Path("session") String session, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{session}/5.0/set_photo_order")
    Call<BaseBean> setPhotoOrder(@Path("session") String session, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{session}/5.0/update_photo_desc")
    Call<BaseBean> updatePhotoDesc(@Path("session") String session, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{session}/5.0/update_extra_photo_desc")
    Call<BaseBean> updateExtraPhotoDesc(@Path("session") String session, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{session}/5.0/set_album_order")
    Call<BaseBean> setAlbumOrder(@Path("session") String session, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{session}/5.0/comment_user")
    Call<BaseBean> commentUser(@Path("session") String session, @FieldMap Map<String, Object> params);

    /**
     * A POST even though it reads a list. The reply is parsed as PhotoRequestResBean, like
     * private_photo_request_list and requested_my_photo_list.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/private_photo_access_list")
    Call<PhotoRequestResBean> whoAccessPrivatePhoto(@Path("session") String session, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{session}/5.0/private_photo_request_list")
    Call<PhotoRequestResBean> whoRequestPrivatePhoto(@Path("session") String session, @FieldMap Map<String, Object> params);

    /**
     * Same list as ApiService.getPhotoRequest, read into PhotoRequestResBean.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/requested_my_photo_list")
    Call<PhotoRequestResBean> getPhotoRequest(@Path("session") String session, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{session}/5.0/delete_photo_request")
    Call<BaseBean> deletePhotoRequest(@Path("session") String session, @FieldMap Map<String, Object> params);

    /**
     * The reply is read as MatchBean, not BaseBean.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/meet_action")
    Call<MatchBean> meetAction(@Path("session") String session, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{session}/5.0/unlike")
    Call<BaseBean> unLike(@Path("session") String session, @FieldMap Map<String, Object> params);

    /**
     * action is "add_friend" or "accept_friend_request".
     */
    @FormUrlEncoded
    @POST("{session}/5.0/friend_request")
    Call<BaseBean> requestFriendAction(@Path("session") String session, @Field("action") String action, @Field("prof_id") String userID);

    /**
     * Same form-in, BaseBean-out shape as unlike above.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/user_less_like")
    Call<BaseBean> userLessLike(@Path("session") String session, @FieldMap Map<String, Object> params);

    /**
     * GET with query parameters, read as ProfileCommentListBean. hide_profile_comment below is its
     * form POST counterpart.
     */
    @GET("{session}/5.0/profile_comments")
    Call<ProfileCommentListBean> profileComments(@Path("session") String session, @QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{session}/5.0/hide_profile_comment")
    Call<BaseBean> hideProfileComments(@Path("session") String session, @FieldMap Map<String, Object> params);

    /**
     * Needs only the session.
     */
    @GET("{session}/5.0/faq")
    Call<FAQBean> getFAQ(@Path("session") String session);

    /**
     * Form POST, like the other account edits.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/verify_email")
    Call<BaseBean> verifyEmail(@Path("session") String session, @FieldMap Map<String, Object> params);
}
