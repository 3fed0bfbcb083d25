/*
 * Retrofit interface for the message module's server endpoints, each under a session path segment
 * substituted at call time. User info is fetched by GET with query parameters. The mail,
 * connections and wink-reminder calls post form-encoded fields, and image upload posts a multipart
 * body.
 */
package com.norrovel.dating.message.http;

import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.message.model.ConnectionsBean;
import com.norrovel.dating.message.model.EmailBean;
import com.norrovel.dating.message.model.ImageBean;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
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
     * Map entries become URL query parameters on this GET request.
     */
    @GET("{session}/5.0/user_info")
    Call<UserInfoXMPPBean> getIMUserInfo(@Path("session") String session, @QueryMap Map<String, Object> params);

    /**
     * With FormUrlEncoded, each entry of the FieldMap is sent as a form field in the POST body.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/show_mail")
    Call<EmailBean> showMail(@Path("session") String session, @FieldMap Map<String, Object> params);

    // 图片上传
    @Multipart
    @POST("{session}/5.0/upload_with_p")
    Call<ImageBean> uploadImage(@Path("session") String session,
                                @PartMap Map<String, Object> params,
                                @Part MultipartBody.Part file);

    /**
     * Takes the same from and offset map built by HttpApiClient.getConnections, sent as form
     * fields.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/connections")
    Call<ConnectionsBean> getConnections(@Path("session") String session, @FieldMap Map<String, Object> params);

    /**
     * The response body is read as a plain String rather than parsed into a model bean.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/reminder_of_delete_wink")
    Call<String> reminderOfDeleteWink(@Path("session") String session, @FieldMap Map<String, Object> params);


}
