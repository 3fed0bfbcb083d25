/*
 * Turns app-level requests into calls on the shared ApiService. Each static method fills a
 * parameter map and, for session calls, passes the signed-in session from pathWithSession as the
 * first argument. It returns an unstarted Retrofit Call for the caller to enqueue, usually with a
 * CustomCallBack. getClient builds the service once from the shared builder, whose executor hands
 * every answer to the main thread. Photo uploads turn a Bitmap into a JPEG multipart part through
 * createFilePart. Chat sign-in is handed to IMManager, and reverse geocoding is the one request
 * outside Retrofit.
 */
package com.norrovel.dating.lib.http;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.google.android.gcm.GCMRegistrar;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.ActivityBean;
import com.norrovel.dating.lib.bean.ActivityBlogNotificationListBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.BrowseBean;
import com.norrovel.dating.lib.bean.LocationStateBean;
import com.norrovel.dating.lib.bean.MomentTextResultBean;
import com.norrovel.dating.lib.bean.MomentsFilterBean;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.bean.PicturesBean;
import com.norrovel.dating.lib.bean.QuestionBean;
import com.norrovel.dating.lib.bean.ResultBean;
import com.norrovel.dating.lib.bean.VersionListBean;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.bean.profile.NoticeBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.UsersProfileItemBean;
import com.norrovel.dating.lib.bean.usercenter.CityBean;
import com.norrovel.dating.lib.constant.HttpConstant;
import com.norrovel.dating.lib.utils.HttpUtils;
import com.norrovel.dating.lib.utils.PackageUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.message.im.IMManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services and the request parameters of the app-wide API calls. Every
 * service shares one OkHttp client that adds the client headers of HttpUtils to each request.
 */
public class RestClient {

    /**
     * Used for connect, read and write on the API client, and for connect and read on the
     * geocoding client; a call that waits longer fails and reaches onFailure.
     */
    private static final int TIMEOUT_SECONDS = 30;
    /**
     * Joins album types for getUserProfile, e.g. {"9", "11"} becomes "9,11".
     */
    private static final String ALBUM_TYPE_SEPARATOR = ",";
    // Moment filter gender meaning "anyone"; it is not sent.
    private static final String ANY_GENDER = "-10000";

    // Photo upload types: the main photo, the luxury album and a moment go to their own
    // endpoints; the rest (public 1, private 11) go to upload_photo with their type.
    private static final int PHOTO_TYPE_MAIN = 2;
    private static final int PHOTO_TYPE_LUXURY = 9;
    private static final int PHOTO_TYPE_MOMENT = 25;

    /**
     * Content type of the plain text parts (about, category, album_type, type, content) inside
     * multipart uploads.
     */
    private static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("multipart/form-data");
    /**
     * Content type of every file part; it matches the JPEG bytes that getBitmpaByte produces.
     */
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    /**
     * Built once for the class and shared by every Retrofit service, so all API calls use one
     * connection pool and the same timeouts.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The request built from makeHead's builder is what goes on down the chain, so
                    // anything makeHead leaves out of that builder is not sent; as an application
                    // interceptor it runs once per call.
                    return chain.proceed(HttpUtils.makeHead(chain).build());
                }
            })
            .build();

    // The geocoding server is not the API: its requests carry no app headers.
    private static OkHttpClient geocodeClient;

    /**
     * Shared by every service. Raw String answers go through the scalars converter, beans and
     * JSONObject through fastjson. The base URL is set from HttpConstant when a service is built.
     */
    public static final Retrofit.Builder builder = new Retrofit.Builder()
            .client(okHttpClient)
            // Answers are handled on the main thread, as Retrofit does by itself on a device
            .callbackExecutor(new Executor() {
                @Override
                public void execute(Runnable command) {
                    // Each answer is posted to the main looper, so the onSuccess, onError,
                    // onFailure and onFinish methods of a CustomCallBack may touch views directly.
                    new Handler(Looper.getMainLooper()).post(command);
                }
            })
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(new Retrofit2ConverterFactory());

    /**
     * Filled lazily by getClient; every API call in this class goes through this one instance.
     */
    private static ApiService apiService;

    public static synchronized <T> T createHttpService(Class<T> service, Retrofit.Builder builder) {
        // Synchronized because baseUrl changes the passed builder, and the public shared builder
        // could otherwise be changed by two callers building at once.
        return builder.baseUrl(HttpConstant.BASE_URL).build().create(service);
    }

    public static ApiService getClient() {
        // The outer check skips the lock once the service exists; the inner one keeps two threads
        // that both saw null from building two services.
        if (apiService == null) {
            synchronized (RestClient.class) {
                if (apiService == null) {
                    apiService = createHttpService(ApiService.class, builder);
                }
            }
        }
        return apiService;
    }

    /**
     * The session id of the signed-in user, the first path segment of session calls; "" when
     * nobody is signed in.
     */
    public static String pathWithSession() {
        // Read at call time, not cached, so a call built after a login or re-login carries the new
        // session; null becomes "" so callers can test it with TextUtils.isEmpty, as
        // GCMRegisterUtils does.
        String session = App.getUser_2().getSession_id();
        return TextUtils.isEmpty(session) ? "" : session;
    }

    public static MultipartBody.Part createFilePart(String name, Bitmap bitmap) {
        // The whole bitmap is compressed in memory first, then the part is built from those bytes.
        return createFilePart(name, getBitmpaByte(bitmap));
    }

    public static MultipartBody.Part createFilePart(String name, byte[] bytes) {
        // The file name is the part name plus ".jpg", e.g. "file0" gives "file0.jpg".
        return MultipartBody.Part.createFormData(name, name + ".jpg", RequestBody.create(MEDIA_TYPE_JPEG, bytes));
    }

    /**
     * JPEG bytes of the bitmap at full quality.
     */
    public static byte[] getBitmpaByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail and gives the largest upload; the whole JPEG is held
        // in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private static RequestBody textPart(String value) {
        return RequestBody.create(MEDIA_TYPE_TEXT, value);
    }

    /**
     * The device and app fields that identify this install to the server on login.
     */
    private static void putAppParams(Map<String, Object> params) {
        params.put(HttpUtils.HTTP_PARAM_APP_TYPE, HttpUtils.HEADER_PLATFORM_ANDROID);
        // The push registration id goes as the device id, so login-style calls bind pushes to this
        // install; this is why GCMRegisterUtils sends nothing while nobody is signed in.
        params.put(HttpUtils.HTTP_PARAM_DEVICE_ID, GCMRegistrar.getRegistrationId(App.getInstance()));
        params.put(HttpUtils.HTTP_PARAM_APP_BUNDLE_ID, ViewUtils.getString(R.string.app_bundleid));
        params.put(HttpUtils.HTTP_PARAM_APP_VERSION, PackageUtils.getVersionName(App.getInstance()));
    }

    /**
     * Needs no session, so it works while signed out; CustomCallBack.reLogin calls it with the
     * stored credentials and empty coordinates.
     */
    public static Call<UserBean> login(String account, String password, String gps_lat, String gps_lon) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", account);
        params.put("password", password);
        // Empty coordinates are still sent, so the server always sees both keys.
        params.put("gps_lat", gps_lat == null ? "" : gps_lat);
        params.put("gps_lon", gps_lon == null ? "" : gps_lon);
        putAppParams(params);
        return getClient().login(params);
    }

    /**
     * Signs the saved user in to the chat server, off the calling thread. LOGIN follows a fresh
     * sign-in, RESTART replaces a lost or stale connection.
     */
    public static void login(final String serviceType) {
        // Each call starts its own thread, so two quick calls run two chat logins at once; nothing
        // is returned to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IMManager.getInstance().login(serviceType);
            }
        }).start();
    }

    public static void closeIMConnection() {
        IMManager.getInstance().closeConnection(true);
    }

    /**
     * Sends the credentials with the same app fields as login and, like login, needs no session.
     */
    public static Call<UserBean> enableAccount(String account, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", account);
        params.put("password", password);
        putAppParams(params);
        return getClient().enableAccount(params);
    }

    public static Call<BaseBean> logOut() {
        Map<String, Object> params = new HashMap<>();
        // The device id tells the server which push registration to drop.
        params.put(HttpUtils.HTTP_PARAM_DEVICE_ID, GCMRegistrar.getRegistrationId(App.getInstance()));
        // The session is read when this is called, so it must be built before the stored user is
        // cleared, or "" goes as the session.
        return getClient().logOut(pathWithSession(), params);
    }

    public static Call<BaseBean> forgotPassword(String email) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        return getClient().forgotPassword(params);
    }

    /**
     * Sends only the app fields, with no session, so it works before sign-in.
     */
    public static Call<VersionListBean> getAppInfo() {
        Map<String, Object> params = new HashMap<>();
        putAppParams(params);
        return getClient().getAppInfo(params);
    }

    public static Call<JSONObject> requestRegisterCount() {
        return getClient().requestRegisterCount();
    }

    public static Call<CityBean> getCityByState(String countryId, String stateId) {
        Map<String, Object> params = new HashMap<>();
        params.put("country_id", countryId);
        params.put("state_id", stateId);
        return getClient().getCityByState(params);
    }

    public static Call<LocationStateBean> checkZipCode(String country, String zip) {
        Map<String, Object> params = new HashMap<>();
        params.put("country", country);
        params.put("zip", zip);
        return getClient().checkZipCode(params);
    }

    /**
     * Disables the account, or deletes it when isDeleteAccount is set; the leaving reason and
     * comments go along either way.
     */
    public static Call<BaseBean> disableAccount(String password, String deviceId, String usr_id, String comments,
                                                boolean isDeleteAccount, String livingReason, String livingCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        params.put(HttpUtils.HTTP_PARAM_DEVICE_ID, deviceId);
        params.put("usr_id", usr_id);
        params.put("comments", comments);
        // The flag goes as text: true sends "1" (delete), false sends "0" (disable only).
        params.put("delete_account", isDeleteAccount ? "1" : "0");
        params.put("reason", livingReason);
        params.put("reason_code", livingCode);
        return getClient().disableAccount(pathWithSession(), params);
    }

    public static Call<NewAllPhotosBean> uploadPhotoFromUrl(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        // Only the address is sent; the server fetches the photo from it.
        return getClient().uploadPhotoFromUrl(pathWithSession(), params);
    }

    public static Call<UserProfileBean> getUserProfile(String userId) {
        // Same as the full form with no extra albums and no nearby mark.
        return getUserProfile(userId, null, false);
    }

    public static Call<UserProfileBean> getUserProfile(String userId, String[] albumType) {
        return getUserProfile(userId, albumType, false);
    }

    /**
     * albumType names the extra albums to include (e.g. "9", the luxury album); needLoadFrom
     * marks a profile opened from the nearby list.
     */
    public static Call<UserProfileBean> getUserProfile(String userId, String[] albumType, boolean needLoadFrom) {
        Map<String, Object> params = new HashMap<>();
        params.put("prof_id", userId);
        // A null or empty array sends no album_type key; {"9"} sends album_type=9.
        if (albumType != null && albumType.length > 0) {
            params.put("album_type", TextUtils.join(ALBUM_TYPE_SEPARATOR, albumType));
        }
        if (needLoadFrom) {
            params.put("load_from", "nearby");
        }
        return getClient().getUserProfile(pathWithSession(), params);
    }

    /**
     * Uses the same service method as getUserProfile but names the user by username instead of
     * prof_id.
     */
    public static Call<UserProfileBean> getUserProfileByName(String userName) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", userName);
        return getClient().getUserProfile(pathWithSession(), params);
    }

    /**
     * userNames is a comma list, e.g. "anna,bob".
     */
    public static Call<UsersProfileItemBean> getUsersProfileByUserName(String userNames) {
        Map<String, Object> params = new HashMap<>();
        params.put("usernames", userNames);
        return getClient().usersProfile(pathWithSession(), params);
    }

    public static Call<UserInfoXMPPBean> getIMUserInfo(String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("prof_id", userId);
        return getClient().getIMUserInfo(pathWithSession(), params);
    }

    public static Call<UserProfileBean> updateProfile(String key, String value) {
        Map<String, Object> params = new HashMap<>();
        // Sends the one pair as given, e.g. ("k", "v") sends k=v; the map form below sends several
        // fields in one request.
        params.put(key, value);
        return updateProfile(params);
    }

    public static Call<UserProfileBean> updateProfile(Map<String, Object> params) {
        return getClient().updateProfile(pathWithSession(), params);
    }

    /**
     * Each value left null is not sent, so only the named settings change.
     */
    public static Call<BaseBean> changeProfilePrivacy(String hideLivingWith, String onlyFavoriteCanSee,
                                                      String hiddenFromAll, String hiddenOnline) {
        // Example: (null, "1", null, null) sends only only_favorite_cansee=1; all four null still
        // sends a request with an empty map.
        Map<String, Object> params = new HashMap<>();
        if (hideLivingWith != null) {
            params.put("is_hide_living_with", hideLivingWith);
        }
        if (onlyFavoriteCanSee != null) {
            params.put("only_favorite_cansee", onlyFavoriteCanSee);
        }
        if (hiddenFromAll != null) {
            params.put("hidden_from_all", hiddenFromAll);
        }
        if (hiddenOnline != null) {
            params.put("hidden_online", hiddenOnline);
        }
        return getClient().changeProfilePrivacy(pathWithSession(), params);
    }

    public static Call<BaseBean> changeAnonymousBrowse(String anonymous) {
        Map<String, Object> params = new HashMap<>();
        params.put("anonymous", anonymous);
        return getClient().changeAnonymousBrowse(pathWithSession(), params);
    }

    /**
     * action is "block" or "un_block".
     */
    public static Call<BaseBean> block(String action, String usr_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("prof_id", usr_id);
        return getClient().block(pathWithSession(), params);
    }

    public static Call<BaseBean> addFavor(String usr_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("prof_id", usr_id);
        return getClient().addFavor(pathWithSession(), params);
    }

    public static Call<BaseBean> removeFavor(String usr_id) {
        // The id goes straight to the service method rather than inside a parameter map.
        return getClient().removeFavor(pathWithSession(), usr_id);
    }

    public static Call<BaseBean> removeVisitor(String usr_id) {
        return getClient().removeVisitor(pathWithSession(), usr_id);
    }

    /**
     * remark is the reported user's id.
     */
    public static Call<BaseBean> report(String remark, int category, String text) {
        return getClient().report(pathWithSession(), reportParams(remark, category, text));
    }

    public static Call<String> report_moment(String remark, int category, String momentId, String text) {
        // Starts from the same three fields as report and adds the moment id; the answer is read
        // as a raw String by the scalars converter.
        Map<String, Object> params = reportParams(remark, category, text);
        params.put("activity_id", momentId);
        return getClient().reportMoments(pathWithSession(), params);
    }

    private static Map<String, Object> reportParams(String remark, int category, String text) {
        Map<String, Object> params = new HashMap<>();
        params.put("prof_id", remark);
        params.put("category", category);
        // A null text is sent as "", so the key is always present.
        params.put("text", text == null ? "" : text);
        return params;
    }

    public static Call<BaseBean> report_message_photo(String userId, String url, String reasonCode, String moreDetail) {
        Map<String, Object> params = new HashMap<>();
        params.put("prof_id", userId);
        params.put("url", url);
        // Here category is a String reason code, where report sends an int.
        params.put("category", reasonCode);
        params.put("text", moreDetail == null ? "" : moreDetail);
        return getClient().report_message_photo(pathWithSession(), params);
    }

    /**
     * forGroupChat narrows the search to users who can be invited to a group chat.
     */
    public static Call<BrowseBean> getUserNameSearchList(int hstId, String username, boolean forGroupChat, int page_num, int offset) {
        Map<String, Object> params = new HashMap<>();
        // A positive hstId is sent as text and anything else as "": 42 gives "42", 0 or -1 gives
        // "".
        params.put("hst_id", (hstId > 0 ? ("" + hstId) : ""));
        params.put("username", username);
        params.put("page_num", page_num);
        params.put("offset", offset);
        if (forGroupChat) {
            params.put("group_chat", "1");
        }
        return getClient().getUserNameSearchList(pathWithSession(), params);
    }

    /**
     * profileId null or empty asks for the whole feed; activityTime empty asks for the newest.
     * The filter, when given, narrows the feed by gender, age and photos.
     */
    public static Call<ActivityBean> getMoments(String profileId, String activityType, String activityTime, int commentLimit,
                                                int pageNum, int offset, MomentsFilterBean filter) {
        Map<String, Object> params = new HashMap<>();
        // Empty id, type or time leaves the key out, e.g. getMoments(null, null, "", 3, 1, 20,
        // null) asks for the newest whole feed with comment_limit 3, page_num 1 and offset 20.
        if (!TextUtils.isEmpty(profileId)) {
            params.put("prof_id", profileId);
        }
        if (!TextUtils.isEmpty(activityType)) {
            params.put("activity_type", activityType);
        }
        if (!TextUtils.isEmpty(activityTime)) {
            params.put("activity_time", activityTime);
        }
        params.put("comment_limit", commentLimit);
        params.put("page_num", pageNum);
        params.put("offset", offset);
        // A null filter sends no match or photo keys at all.
        if (filter != null) {
            // The "anyone" gender is left out, so gender "-10000" with minAge "20" sends only
            // match_age_min=20 from the filter.
            if (!TextUtils.isEmpty(filter.gender) && !ANY_GENDER.equals(filter.gender)) {
                params.put("match_gender", filter.gender);
            }
            if (!TextUtils.isEmpty(filter.minAge)) {
                params.put("match_age_min", filter.minAge);
            }
            if (!TextUtils.isEmpty(filter.maxAge)) {
                params.put("match_age_max", filter.maxAge);
            }
            if (!TextUtils.isEmpty(filter.photoOnly)) {
                params.put("search_photo", filter.photoOnly);
            }
        }
        return getClient().getMoments(pathWithSession(), params);
    }

    public static Call<NoticeBean> getNewMessages() {
        // An empty map, so only the session goes along.
        return getClient().getNewMessages(pathWithSession(), new HashMap<String, Object>());
    }

    public static Call<ActivityBlogNotificationListBean> getNotifications() {
        // No parameter map at all; only the session is passed.
        return getClient().getNotifications(pathWithSession());
    }

    public static Call<BaseBean> removeNotification(String notification_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("notification_id", notification_id);
        return getClient().removeNotification(pathWithSession(), params);
    }

    public static Call<BaseBean> postActivityLike(String activity_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("activity_id", activity_id);
        return getClient().postActivityLike(pathWithSession(), params);
    }

    public static Call<QuestionBean> question() {
        return getClient().question(pathWithSession(), new HashMap<String, Object>());
    }

    public static Call<ResultBean> approvePrivateAlbumRequest(String userId) {
        // Each private album call sends just prof_id, built by profIdParams.
        return getClient().approvePrivateAlbumRequest(pathWithSession(), profIdParams(userId));
    }

    public static Call<BaseBean> requestPrivateAlbum(String userId) {
        return getClient().requestPrivateAlbum(pathWithSession(), profIdParams(userId));
    }

    public static Call<BaseBean> openPrivateAlbumToUser(String userId) {
        return getClient().openPrivateAlbumToUser(pathWithSession(), profIdParams(userId));
    }

    public static Call<BaseBean> sendPhotoRequest(String userId) {
        return getClient().sendPhotoRequest(pathWithSession(), profIdParams(userId));
    }

    private static Map<String, Object> profIdParams(String userId) {
        // A fresh map for each call, so no two calls share one.
        Map<String, Object> params = new HashMap<>();
        params.put("prof_id", userId);
        return params;
    }

    public static Call<ResultBean> canUploadPhoto(int photoType) {
        Map<String, Object> params = new HashMap<>();
        // The type uses the same numbers as uploadPhoto.
        params.put("type", photoType);
        return getClient().canUploadPhoto(pathWithSession(), params);
    }

    public static Call<MomentTextResultBean> uploadMomentText(String about) {
        // A plain String map with no file part; a null text becomes "".
        Map<String, String> params = new HashMap<>();
        params.put("about", about == null ? "" : about);
        return getClient().uploadMomentText(pathWithSession(), params);
    }

    /**
     * Uploads the bitmap as the part "file0" with its description; the photo type picks the
     * endpoint. luxuryCategory is sent only for luxury photos that have one.
     */
    public static Call<PicturesBean> uploadPhoto(int photoType, String about, Bitmap bitmap, String luxuryCategory) {
        Map<String, RequestBody> params = new HashMap<>();
        params.put("about", textPart(about == null ? "" : about));
        // The check looks only at the text, not at the type, so any photo type with a non-empty
        // category sends it.
        if (!TextUtils.isEmpty(luxuryCategory)) {
            params.put("category", textPart(luxuryCategory));
        }
        // The bitmap is compressed once here, before the switch, whatever the endpoint.
        MultipartBody.Part file = createFilePart("file0", bitmap);
        // Worked cases: 2 goes to uploadAvatar with about only; 9 adds album_type "9" for
        // uploadExtraPhoto; 25 goes to uploadMoment; 1 or 11 add type "1" or "11" for uploadPhoto.
        switch (photoType) {
            case PHOTO_TYPE_MAIN:
                return getClient().uploadAvatar(pathWithSession(), params, file);
            case PHOTO_TYPE_LUXURY:
                params.put("album_type", textPart("" + photoType));
                return getClient().uploadExtraPhoto(pathWithSession(), params, file);
            case PHOTO_TYPE_MOMENT:
                return getClient().uploadMoment(pathWithSession(), params, file);
            default:
                params.put("type", textPart("" + photoType));
                return getClient().uploadPhoto(pathWithSession(), params, file);
        }
    }

    /**
     * Sends the user's feedback text; with a photo it goes as multipart with the photo as the
     * part "file0", without one as a plain form.
     */
    public static Call<BaseBean> feedbackSuggestion(String content, Bitmap photo) {
        String text = content == null ? "" : content;
        // Without a photo the plain form overload is used; with one, the multipart overload gets a
        // one-item file list.
        if (photo == null) {
            Map<String, String> params = new HashMap<>();
            params.put("content", text);
            return getClient().feedbackSuggestion(pathWithSession(), params);
        }
        Map<String, RequestBody> params = new HashMap<>();
        params.put("content", textPart(text));
        return getClient().feedbackSuggestion(pathWithSession(), params,
                java.util.Collections.singletonList(createFilePart("file0", photo)));
    }

    /**
     * Reverse geocoding of a position; the answer is a Google Geocoding reply read by
     * LocationCustomManager.
     */
    public static okhttp3.Call updateNewLocation(double gps_latitude, double gps_longitude) {
        // An empty GEOCODE_URL falls back to the geocode path on the API host.
        String geocodeUrl = TextUtils.isEmpty(HttpConstant.GEOCODE_URL)
                ? HttpConstant.BASE_URL + "maps/api/geocode/json" : HttpConstant.GEOCODE_URL;
        // Both numbers use Java's double text joined by a comma, e.g. 52.52 and 13.405 give
        // latlng=52.52,13.405; language is always en.
        HttpUrl url = HttpUrl.parse(geocodeUrl).newBuilder()
                .addQueryParameter("latlng", gps_latitude + "," + gps_longitude)
                .addQueryParameter("language", "en")
                .build();
        // Built lazily under the class lock, once, then reused by every later geocode call.
        synchronized (RestClient.class) {
            if (geocodeClient == null) {
                geocodeClient = new OkHttpClient.Builder()
                        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .build();
            }
        }
        // Returns the call unstarted, so the caller must execute or enqueue it; its callbacks do
        // not go through the main-thread executor that Retrofit answers use.
        return geocodeClient.newCall(new Request.Builder().url(url).get().build());
    }
}
