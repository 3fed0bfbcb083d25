/*
 * Declares the dating API endpoints for Retrofit, which generates the implementation. Each method
 * returns a Call that performs the request when executed or enqueued and converts the response
 * body to the declared type. Paths are relative, so they resolve against the Retrofit base URL,
 * and most begin with a {session} segment filled from the session argument. Form endpoints send a
 * map as url-encoded fields, GET endpoints send a map as query parameters, and multipart endpoints
 * send a RequestBody map plus file parts. Several paths are shared by overloads that differ only
 * in encoding or result type.
 */
package com.norrovel.dating.lib.http;

import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.lib.bean.ActivityBean;
import com.norrovel.dating.lib.bean.ActivityBlogNotificationListBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.BrowseBean;
import com.norrovel.dating.lib.bean.CommonArraylistBean;
import com.norrovel.dating.lib.bean.LocationStateBean;
import com.norrovel.dating.lib.bean.MomentTextResultBean;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.bean.PicturesBean;
import com.norrovel.dating.lib.bean.PpSaBean;
import com.norrovel.dating.lib.bean.QuestionBean;
import com.norrovel.dating.lib.bean.ResultBean;
import com.norrovel.dating.lib.bean.VersionListBean;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.bean.profile.NoticeBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.UsersProfileItemBean;
import com.norrovel.dating.lib.bean.profile.WinkBean;
import com.norrovel.dating.lib.bean.usercenter.CityBean;
import com.norrovel.dating.lib.bean.usercenter.TokenBean;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Retrofit API definitions.
 */
public interface ApiService {
	/**
	 * Map values are sent through their string conversion. A null key or value makes Retrofit
	 * throw IllegalArgumentException when it builds the request.
	 */
	@FormUrlEncoded
	@POST("5.0/login")
	Call<UserBean> login(@FieldMap Map<String, Object> params);

	/**
	 * Same endpoint as above, plus a "randomstr" header. Retrofit leaves the header out when the
	 * value is null.
	 */
	@FormUrlEncoded
	@POST("5.0/login")
	Call<UserBean> login(@FieldMap Map<String, Object> params, @Header("randomstr") String randomStr);

	/**
	 * Each map entry becomes a URL-encoded query parameter. As with field maps, a null key or
	 * value is rejected.
	 */
	@GET("5.0/get_city_by_state")
	Call<CityBean> getCityByState(@QueryMap Map<String, Object> params);

	@GET("5.0/app_version_countrol")
	Call<VersionListBean> getAppInfo(@QueryMap Map<String, Object> params);

	/**
	 * Takes no parameters, and the body is converted into a fastjson JSONObject rather than a bean
	 * class.
	 */
	@POST("5.0/site_constants")
	Call<JSONObject> requestRegisterCount();

	/**
	 * The session value is substituted into the first path segment and URL-encoded, so a "/"
	 * inside it becomes %2F instead of adding a segment.
	 */
	@FormUrlEncoded
	@POST("{session}/5.0/logout")
	Call<BaseBean> logOut(@Path("session") String session, @FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("5.0/forget_password")
	Call<BaseBean> forgotPassword(@FieldMap Map<String, Object> params);


	/**
	 * Search, moments, token and IM user-info lookups are session-scoped GETs. Their whole filter
	 * set comes from the query map.
	 */
	@GET("{session}/5.0/search_username")
	Call<BrowseBean> getUserNameSearchList(@Path("session") String session, @QueryMap Map<String, Object> params);

	@GET("{session}/5.0/activity")
	Call<ActivityBean> getMoments(@Path("session") String session, @QueryMap Map<String, Object> params);

	/**
	 * Same path as report below, but the response body is handed back as a raw String.
	 */
	@GET("{session}/5.0/report_new")
	Call<String> reportMoments(@Path("session") String session, @QueryMap Map<String, Object> params);

	@GET("{session}/5.0/get_sig")
	Call<TokenBean> getSig(@Path("session") String session, @QueryMap Map<String, Object> params);

	@GET("{session}/5.0/user_info")
	Call<UserInfoXMPPBean> getIMUserInfo(@Path("session") String session, @QueryMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("{session}/5.0/refresh_notice")
	Call<NoticeBean> getNewMessages(@Path("session") String session, @FieldMap Map<String, Object> params);

	/**
	 * Only the session is sent; this call has no query or form parameters.
	 */
	@GET("{session}/5.0/get_notifications")
	Call<ActivityBlogNotificationListBean> getNotifications(@Path("session") String session);

	@FormUrlEncoded
	@POST("{session}/5.0/remove_notification")
	Call<BaseBean> removeNotification(@Path("session") String session, @FieldMap Map<String, Object> params);

	@GET("{session}/5.0/user_profile")
	Call<UserProfileBean> getUserProfile(@Path("session") String session, @QueryMap Map<String, Object> params);

	@GET("{session}/5.0/reported_connection_time")
	Call<BaseBean> imLinkAnalysis(@Path("session") String session, @QueryMap Map<String, Object> params);

	@GET("{session}/5.0/block")
	Call<BaseBean> block(@Path("session") String session, @QueryMap Map<String, Object> params);

	/**
	 * Shares report_new with reportMoments, with the response parsed as a BaseBean.
	 */
	@GET("{session}/5.0/report_new")
	Call<BaseBean> report(@Path("session") String session, @QueryMap Map<String, Object> params);

    //report a image that is sent as a message
    @GET("{session}/5.0/report_message_photo")
    Call<BaseBean> report_message_photo(@Path("session") String session, @QueryMap Map<String, Object> params);

	/**
	 * Like login, forgotPassword and enableAccount, this endpoint has no session segment, so the
	 * request carries only the form fields.
	 */
	@FormUrlEncoded
	@POST("5.0/check_zip")
	Call<LocationStateBean> checkZipCode(@FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("5.0/enable_account")
	Call<UserBean> enableAccount(@FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("{session}/5.0/disable_account")
	Call<BaseBean> disableAccount(@Path("session") String session, @FieldMap Map<String, Object> params);

	/**
	 * The two photo-from-URL endpoints take form fields only. Both parse into the same
	 * NewAllPhotosBean.
	 */
	@FormUrlEncoded
	@POST("{session}/5.0/upload_photo_from_url")
	Call<NewAllPhotosBean> uploadPhotoFromUrl(@Path("session") String session, @FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("{session}/5.0/upload_extra_photo_from_url")
	Call<NewAllPhotosBean> uploadExtraPhotoFromUrl(@Path("session") String session, @FieldMap Map<String, Object> params);

	@GET("{session}/5.0/pp_sa_pop")
	Call<PpSaBean> checkServiceAndPrivacy(@Path("session") String session, @QueryMap Map<String, Object> params);

	/**
	 * The text-only variant of feedback, with String values only. The multipart overload below
	 * posts to the same path.
	 */
	@FormUrlEncoded
	@POST("{session}/5.0/feedback")
	Call<BaseBean> feedbackSuggestion(@Path("session") String session, @FieldMap Map<String, String> params);

	/**
	 * Each PartMap key names a form part. Each MultipartBody.Part in the list must carry its own
	 * name and filename, since the annotation gives none, and every list element becomes a
	 * separate part.
	 */
	@Multipart
	@POST("{session}/5.0/feedback")
	Call<BaseBean> feedbackSuggestion(@Path("session") String session, @PartMap Map<String, RequestBody> params,
			@Part List<MultipartBody.Part> files);


	@FormUrlEncoded
	@POST("{session}/5.0/update_profile")
	Call<UserProfileBean> updateProfile(@Path("session") String session, @FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("{session}/5.0/update_device_id")
	Call<BaseBean> updateDeviceId(@Path("session") String session, @FieldMap Map<String, Object> params);

	/**
	 * Photo, avatar, moment and extra-picture uploads send one file part, built by the caller with
	 * its form name, next to the RequestBody map.
	 */
	@Multipart
	@POST("{session}/5.0/upload_photo")
	Call<PicturesBean> uploadPhoto(@Path("session") String session, @PartMap Map<String, RequestBody> params,
			@Part MultipartBody.Part file);

	@Multipart
	@POST("{session}/5.0/upload_main_photo")
	Call<PicturesBean> uploadAvatar(@Path("session") String session, @PartMap Map<String, RequestBody> params,
			@Part MultipartBody.Part file);

	/**
	 * Three methods share upload_moment. This one and uploadMomentText send the same String fields
	 * but parse the reply as different beans, and the multipart overload adds a file.
	 */
	@FormUrlEncoded
	@POST("{session}/5.0/upload_moment")
	Call<PicturesBean> uploadMoment(@Path("session") String session, @FieldMap Map<String, String> params);
	@Multipart
	@POST("{session}/5.0/upload_moment")
	Call<PicturesBean> uploadMoment(@Path("session") String session, @PartMap Map<String, RequestBody> params,
			@Part MultipartBody.Part file);
	@FormUrlEncoded
	@POST("{session}/5.0/upload_moment")
	Call<MomentTextResultBean> uploadMomentText(@Path("session") String session, @FieldMap Map<String, String> params);
	@Multipart
	@POST("{session}/5.0/upload_extra_picture")
	Call<PicturesBean> uploadExtraPhoto(@Path("session") String session, @PartMap Map<String, RequestBody> params,
			@Part MultipartBody.Part file);

	@FormUrlEncoded
	@POST("{session}/5.0/import_facebook_photo")
	Call<BaseBean> importFacebookPhotos(@Path("session") String session, @FieldMap Map<String, Object> params);

	@GET("{session}/5.0/add_favor")
	Call<BaseBean> addFavor(@Path("session") String session, @QueryMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("{session}/5.0/remove_favor")
	Call<BaseBean> removeFavor(@Path("session") String session, @Field("prof_id") String prof_id);

	@FormUrlEncoded
	@POST("{session}/5.0/remove_visitor")
	Call<BaseBean> removeVisitor(@Path("session") String session, @Field("prof_id") String prof_id);

	@FormUrlEncoded
	@POST("{session}/5.0/remove_interested_in_me")
	Call<BaseBean> removeInterestedInMe(@Path("session") String session, @Field("prof_id") String prof_id);

	@FormUrlEncoded
	@POST("{session}/5.0/remove_winked_me")
	Call<BaseBean> removeWinkedMe(@Path("session") String session, @Field("prof_id") String prof_id);


	/**
	 * The two privacy settings post to separate paths but share the same form-map shape.
	 */
	@FormUrlEncoded
	@POST("{session}/5.0/profile_privacy")
	Call<BaseBean> changeProfilePrivacy(@Path("session") String session, @FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("{session}/5.0/profile_privacy_set_anonymous")
	Call<BaseBean> changeAnonymousBrowse(@Path("session") String session, @FieldMap Map<String, Object> params);

	@GET("{session}/5.0/notify_low_quality")
	Call<BaseBean> notify_Low_quality(@Path("session") String session, @QueryMap Map<String, Object> params);

	/**
	 * Returns a ResultBean, as does approvePrivateAlbumRequest, rather than the BaseBean most
	 * actions use.
	 */
	@FormUrlEncoded
	@POST("{session}/5.0/can_upload_photo")
	Call<ResultBean> canUploadPhoto(@Path("session") String session, @FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("{session}/5.0/send_wink")
	Call<WinkBean> sendWink(@Path("session") String session, @FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("{session}/5.0/post_activity_like")
	Call<BaseBean> postActivityLike(@Path("session") String session, @FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("{session}/5.0/approve_private_album_request")
	Call<ResultBean> approvePrivateAlbumRequest(@Path("session") String session, @FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("{session}/5.0/request_private_album")
	Call<BaseBean> requestPrivateAlbum(@Path("session") String session, @FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("{session}/5.0/open_private_album_to_user")
	Call<BaseBean> openPrivateAlbumToUser(@Path("session") String session, @FieldMap Map<String, Object> params);

	/**
	 * Listing requests for my photos is a form POST, not a GET, and the list comes back as a
	 * CommonArraylistBean.
	 */
	@FormUrlEncoded
	@POST("{session}/5.0/requested_my_photo_list")
	Call<CommonArraylistBean> getPhotoRequest(@Path("session") String session,  @FieldMap Map<String, Object> params);

	@FormUrlEncoded
	@POST("{session}/5.0/send_photo_request")
	Call<BaseBean> sendPhotoRequest(@Path("session") String session, @FieldMap Map<String, Object> params);

	/**
	 * users_profile, in the plural, is a separate endpoint from user_profile above, and its reply
	 * parses into UsersProfileItemBean.
	 */
	@GET("{session}/5.0/users_profile")
	Call<UsersProfileItemBean> usersProfile(@Path("session") String session, @QueryMap Map<String, Object> params);

	/**
	 * Profile questions go as form fields, and the reply parses into a QuestionBean.
	 */
	@FormUrlEncoded
	@POST("{session}/5.0/profile_question")
	Call<QuestionBean> question(@Path("session") String session, @FieldMap Map<String, Object> params);

}
