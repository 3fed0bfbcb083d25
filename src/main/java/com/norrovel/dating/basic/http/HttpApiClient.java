/*
 * Builds and starts the app's HTTP requests to its backend. Most methods pack their arguments into
 * a key/value map, leaving out empty optional values, and pass it with
 * RestClient.pathWithSession() to one shared HttpApiService proxy. They return the unstarted
 * Retrofit Call so the caller chooses when to enqueue or execute it. register and loginFB send app
 * and device details instead and use no session path. login and loginConflict also drive UI: a
 * progress dialog, a location lookup and an async login chain, or a modal re-login prompt.
 */
package com.norrovel.dating.basic.http;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.model.AutoRenewalStatusBean;
import com.norrovel.dating.basic.model.BlockBean;
import com.norrovel.dating.basic.model.FAQBean;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.basic.model.SettingNotificationBean;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.HttpWinkResBean;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.bean.PhotoRequestResBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.bean.profile.ProfileCommentListBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserSerializeBean;
import com.norrovel.dating.lib.bean.spark.MatchBean;
import com.norrovel.dating.lib.db.UniversalDao;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.manager.LocationCustomManager;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.PackageUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class HttpApiClient {

    /**
     * Created lazily by getClient() and then reused by every request method in this class, so all
     * calls share one Retrofit proxy.
     */
    private static HttpApiService httpApiService;
    private static String time_format9 = "M/d, yyyy h:mma";
    private static SimpleDateFormat sdf9 = new SimpleDateFormat(time_format9);

    /**
     * Uses double-checked creation: the outer null test skips locking once the service exists, and
     * the inner test stops a second thread that waited on the lock from building another proxy.
     * The lock object is RestClient.class, so creation is serialized with any other code that
     * synchronizes on that class.
     */
    public static HttpApiService getClient() {
        if (httpApiService == null) {
            synchronized (RestClient.class) {
                if (httpApiService == null) {
                    httpApiService = RestClient.createHttpService(HttpApiService.class, RestClient.builder);
                }
            }
        }
        return httpApiService;
    }

    /**
     * Reads the signup answers held in the RegisterBean singleton and the Facebook identity in
     * FacebookBean, and returns the register call without starting it. Fill in RegisterBean before
     * calling, because values are read at call time.
     */
    public static Call<UserBean> register() {
        final Map<String, Object> httpParams = new HashMap<>();//请求参数
        httpParams.put("app_type", "2");
        // Sent only when the push registration id is non-empty, so a device that has not finished
        // push registration still registers, just without device_id.
        String deviceId = GCMRegistrar.getRegistrationId(App.getInstance());
        if (!TextUtils.isEmpty(deviceId))
            httpParams.put("device_id", deviceId);
        httpParams.put("app_bundleid", ViewUtils.getString(R.string.app_bundleid));
        httpParams.put("app_version", PackageUtils.getVersionName(App.getInstance()));
        if (!TextUtils.isEmpty(FacebookBean.getInstance().getFacebook_id()))
            httpParams.put("facebook_id", FacebookBean.getInstance().getFacebook_id());
        if (!TextUtils.isEmpty(FacebookBean.getInstance().getFacebook_token()))
            httpParams.put("facebook_token", FacebookBean.getInstance().getFacebook_token());
        checkAndPut(httpParams, "username", RegisterBean.getInstance().getUsername());
        checkAndPut(httpParams, "password", RegisterBean.getInstance().getPassword());
        checkAndPut(httpParams, "email", RegisterBean.getInstance().getEmail());
        //gender
        checkAndPut(httpParams, "gender", "" + RegisterBean.getInstance().getGender());
        //looking for
        checkAndPut(httpParams, "match_gender", "" + RegisterBean.getInstance().getLookingfor());
        //min age
        checkAndPut(httpParams, "match_age_min", "" + RegisterBean.getInstance().getMinage());
        //max age
        checkAndPut(httpParams, "match_age_max", "" + RegisterBean.getInstance().getMaxage());
        //income
        checkAndPut(httpParams, "type", RegisterBean.getInstance().getIncome());
        //bodytype
        checkAndPut(httpParams, "body", RegisterBean.getInstance().getBodyType());
        //age
        checkAndPut(httpParams, "age", "" + RegisterBean.getInstance().getAge());
        //birth day
        checkAndPut(httpParams, "age_day", RegisterBean.getInstance().getAge_day());
        //birth month
        checkAndPut(httpParams, "age_month", RegisterBean.getInstance().getAge_month());
        //birth year
        checkAndPut(httpParams, "age_year", RegisterBean.getInstance().getAge_year());
        //m type
        checkAndPut(httpParams, "m_type", RegisterBean.getInstance().getM_type());
        //disability
        checkAndPut(httpParams, "disability", "" + RegisterBean.getInstance().liveWithTotal);
        // r_state_id and r_country below are always present, as an empty string when unknown. The
        // other location, ethnicity, height and custom fields are left out entirely when empty.
        httpParams.put("tid", "androidapp");
        //state
        if (!TextUtils.isEmpty(RegisterBean.getInstance().getState()))
            httpParams.put("r_state_id", RegisterBean.getInstance().getState());
        else
            httpParams.put("r_state_id", "");
        //country short name
        if (!TextUtils.isEmpty(RegisterBean.getInstance().getCountry()))
            httpParams.put("r_country", RegisterBean.getInstance().getCountry());
        else
            httpParams.put("r_country", "");
        //country name
        if (!TextUtils.isEmpty(RegisterBean.getInstance().getCountryName()))
            httpParams.put("r_country_name", RegisterBean.getInstance().getCountryName());
        //state name
        if (!TextUtils.isEmpty(RegisterBean.getInstance().getStateShortName()))
            httpParams.put("r_state", RegisterBean.getInstance().getStateShortName());
        //city name
        if (!TextUtils.isEmpty(RegisterBean.getInstance().getCityName()))
            httpParams.put("r_city", RegisterBean.getInstance().getCityName());
        //zip
        if (!TextUtils.isEmpty(RegisterBean.getInstance().getGps_zip()))
            httpParams.put("r_zip", RegisterBean.getInstance().getGps_zip());
        //longitude
        if (!TextUtils.isEmpty(RegisterBean.getInstance().getGps_lon()))
            httpParams.put("gps_lon", RegisterBean.getInstance().getGps_lon());
        //latitude
        if (!TextUtils.isEmpty(RegisterBean.getInstance().getGps_lat()))
            httpParams.put("gps_lat", RegisterBean.getInstance().getGps_lat());
        //ethnicity
        if (!TextUtils.isEmpty(RegisterBean.getInstance().getEthnicity()))
            httpParams.put("ethnicity", RegisterBean.getInstance().getEthnicity());
        //height
        if (!TextUtils.isEmpty(RegisterBean.getInstance().getHeight()))
            httpParams.put("height_all", RegisterBean.getInstance().getHeight());
        //custom_filed_first
        if (!TextUtils.isEmpty(RegisterBean.getInstance().getCustom_filed_first()))
            httpParams.put("custom_filed_first", RegisterBean.getInstance().getCustom_filed_first());
        // Returns the Call unexecuted; the caller must enqueue or execute it to actually send the
        // request.
        Call<UserBean> userBean = getClient().register(httpParams);
        return userBean;
    }

    /**
     * 向http请求参数中添加键值
     *
     * @param httpParams http请求的参数
     * @param key        键
     * @param value      值
     */
    public static void checkAndPut(Map<String, Object> httpParams, String key, String value) {
        // Drops both null and empty values, so the server sees the key as absent rather than
        // blank. A later put with the same key still replaces an earlier value.
        if (!TextUtils.isEmpty(value))
            httpParams.put(key, value);
    }

    /**
     * 登录.
     */
    public static void login(final Context context) {
        // The dialog is shown before any check so the user sees progress during the location
        // lookup and network login. It is closed in onFinish, or right away below when no
        // credentials are stored.
        final CustomProgressDialog loadingDialog = new CustomProgressDialog(context);
        loadingDialog.show();
        UniversalDao db = new UniversalDao(context);
        //直接从数据库中获取
        UserBean userBean = db.queryUser();
        // Only re-logs in when the stored user has both a username and a password. A missing user
        // or blank credential skips the network entirely.
        if (userBean != null && !TextUtils.isEmpty(userBean.getUsername())
                && !TextUtils.isEmpty(userBean.getPassword())) {
            // Copied into the shared UserSerializeBean first because the async callbacks below
            // read the credentials from there, not from this local bean.
            UserSerializeBean.userBean.setUserName(userBean.getUsername());
            UserSerializeBean.userBean.setPassword(userBean.getPassword());
            UserSerializeBean.userBean.setUserID(userBean.getUsr_id());
            // The login request waits for a fresh location so coordinates can go with it. Without
            // a location the callback still proceeds and sends empty lat/lon strings.
            LocationCustomManager.getInstance().updateJustLocation(new LocationCustomManager.onLocationCustomManagerInterface() {
                @Override
                public void onLocationCustomManagerCallBack(int state, LocationBean data) {
                    String gps_lat = "";
                    String gps_lon = "";
                    if (data != null) {
                        if (!TextUtils.isEmpty(data.getGps_latitude()))
                            gps_lat = data.getGps_latitude();
                        if (!TextUtils.isEmpty(data.getGps_longitude()))
                            gps_lon = data.getGps_longitude();
                    }
                    // Uses RestClient's own login call rather than HttpApiService, and enqueues
                    // it, so the result arrives on the callbacks below.
                    RestClient.login(UserSerializeBean.userBean.getUserName(), UserSerializeBean.userBean.getPassword(), gps_lat, gps_lon).enqueue(new CustomCallBack<UserBean>() {
                        @Override
                        public void onSuccess(Call<UserBean> call, UserBean userBean) {
                            // The password from the local state is put onto the returned bean
                            // before App.saveUser, so the saved user keeps credentials that the
                            // next automatic login can reuse.
                            userBean.setPassword(UserSerializeBean.userBean.getPassword());
                            App.saveUser(userBean);
                            // After the user is saved, a second RestClient.login is called with
                            // the LOGIN service type, then the Main page opens.
                            // Intent.FLAG_ACTIVITY_NEW_TASK is passed because the given context
                            // may not be an Activity.
                            RestClient.login(StartServiceType.TYPE.LOGIN.toString());
                            ActivityUtils.getInstance().openPage(context, "Main", Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        @Override
                        public void onError(BaseBean errorBean) {
                            // Server-reported errors are only shown as a toast. The dialog is
                            // still cancelled by onFinish.
                            ToastUtils.textToast(errorBean.getErrmsg());
                        }
                        @Override
                        public void onFinish(Call<UserBean> call) {
                            super.onFinish(call);
                            // Closes the progress dialog here so it goes away on success, error
                            // and failure alike, provided CustomCallBack calls onFinish in every
                            // case.
                            loadingDialog.cancel();
                        }
                        @Override
                        public void onFailure(Call<UserBean> call, Throwable t) {
                            // Defers entirely to CustomCallBack's failure handling and adds no
                            // behaviour of its own.
                            super.onFailure(call, t);
                        }
                    });
                }
            });
        } else
            loadingDialog.dismiss();
    }

    /**
     * facebook登陆
     *
     * @param facebookId
     * @param token
     * @param gps_lat
     * @param gps_lon
     */
    public static Call<UserBean> loginFB(final String facebookId, final String token, final String gps_lat, final String gps_lon) {
        // Unlike register, facebook_id, facebook_token and device_id are put even when empty, and
        // app_type goes as the integer 2 rather than the string "2".
        final Map<String, Object> httpParams = new HashMap<>();//请求参数
        httpParams.put("facebook_id", facebookId);
        httpParams.put("facebook_token", token);
        if (!TextUtils.isEmpty(gps_lat)) httpParams.put("gps_lat", gps_lat);
        if (!TextUtils.isEmpty(gps_lon)) httpParams.put("gps_lon", gps_lon);
        httpParams.put("app_type", 2);//默认android 为2
        httpParams.put("device_id", GCMRegistrar.getRegistrationId(App.getInstance()));
        httpParams.put("app_bundleid", App.getInstance().getString(R.string.app_bundleid));
        httpParams.put("app_version", PackageUtils.getVersionName(App.getInstance()));
        //初始化HTTP请求
        Call<UserBean> userBean = RestClient.getClient().login(httpParams);
        return userBean;
    }

    /**
     * 连接facebook
     *
     * @param facebookId       关联的facebookid
     * @param facebook_token   fb的token
     * @return
     */
    public static Call<BaseBean> facebookConnect(final String facebookId, final String facebook_token) {
        // Both ids are sent as given, without empty checks, to link the Facebook account to the
        // current session.
        final Map<String, Object> httpParams = new HashMap<>();//请求参数
        httpParams.put("facebook_id", facebookId);
        httpParams.put("facebook_token", facebook_token);
        Call<BaseBean> baseBean = HttpApiClient.getClient().facebookConnect(RestClient.pathWithSession(), httpParams);
        return baseBean;
    }

    /**
     * 账号在多个设备上登录冲突
     */
    public static void loginConflict(final Context context) {
        // Shows a modal prompt when the account has been signed in elsewhere, letting the user log
        // in again or be logged out locally.
        final Dialog alertDialog = new Dialog(context, R.style.Transparent);
        alertDialog.setContentView(R.layout.dialog_logout_view);
        TextView mContentTextView = (TextView) alertDialog.findViewById(R.id.relogin_title);
        String mContent = ViewUtils.getString(R.string.relogin_title);
        DateFormat mediumDateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM);
        String dateStr = mediumDateFormat.format(new Date());
        // The relogin_title string must contain one format placeholder, which is filled with the
        // current date and time in the device's medium format.
        mContent = String.format(mContent, dateStr);
        mContentTextView.setText(mContent);
        TextView mOKBtn = (TextView) alertDialog.findViewById(R.id.dialog_ok_btn);
        TextView mCancelBtn = (TextView) alertDialog.findViewById(R.id.dialog_cancel_btn);
        // Non-cancelable so back and outside taps cannot dismiss it, forcing one of the two
        // buttons.
        alertDialog.setCancelable(false);
        mOKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the stored-credential login using the button's own context, then closes
                // the prompt. The login runs asynchronously after the dialog is gone.
                login(v.getContext());
                alertDialog.cancel();
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                // Clears the saved user by storing null, so the stored-credential login will no
                // longer find credentials.
                App.saveUser(null);
            }
        });

        //隐藏通知
        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted before showing the prompt.
        notificationManager.cancelAll();
        //关闭 activity中的 软键盘
        if (context instanceof Activity) {
            // The dialog_logout_view layout must include an EditText with id edit, or this cast
            // and requestFocus fail with a null reference.
            EditText editText = (EditText) alertDialog.findViewById(R.id.edit);
            editText.requestFocus();
            Runtime runtime = Runtime.getRuntime();
            try {
                // Runs a shell "input keyevent" command. An IOException from starting it is only
                // printed, and the dialog is still shown.
                runtime.exec("input keyevent 4");
            } catch (IOException e) {
                e.printStackTrace();
            }
            ScreenUtils.hideSoftKeyboardIfShow((Activity) context);
        }
        // Shown last, after notifications are cleared and the keyboard is handled.
        alertDialog.show();
    }

    /**
     * 记录在线时长
     *
     * @param time
     * @param appver
     * @return
     */
    public static Call<BaseBean> addUserOnlineTime(String time, String appver) {
        Map<String, Object> params = new HashMap<>();
        // Prefixed with "" so a null time is sent as the text "null" rather than dropping the key.
        params.put("online_time", "" + time);
        params.put("app_ver", appver);
        return getClient().addUserOnlineTime(
                RestClient.pathWithSession(), params);
    }

    /**
     * 查看wink的消息列表
     *
     * @return
     */
    public static Call<HttpWinkResBean> getWinkMessageList() {
        return getClient().getWinkMessageList(
                RestClient.pathWithSession());
    }

    /**
     * 查看特殊wink消息
     *
     * @return
     */
    public static Call<HttpWinkResBean> getSpecialWinkMessage() {
        return getClient().getSpecialWinkMessage(
                RestClient.pathWithSession());
    }

    /**
     * 设置提醒
     *
     * @param msg_status
     * @param match_status
     * @param request_status
     * @return
     */
    public static Call<SettingNotificationBean> setNotification(String msg_status, String match_status, String request_status) {
        // Tracks whether any status was given, so the request is marked as an update only when it
        // changes something.
        boolean getStatus = false;
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(msg_status)) {
            params.put("message_notice_on", msg_status);
            getStatus = true;
        }
        if (!TextUtils.isEmpty(match_status)) {
            params.put("connection_notice_on", match_status);
            getStatus = true;
        }
        if (!TextUtils.isEmpty(request_status)) {
            params.put("private_album_req_notice_on", request_status);
            getStatus = true;
        }
        // With all three arguments empty the map stays empty and update is not sent. For example,
        // setNotification("1", "", null) sends message_notice_on=1 and update=1 only.
        if (getStatus)
            params.put("update", "1");
        return getClient().setNotification(
                RestClient.pathWithSession(), params);
    }

    /**
     * 查看 profile 的隐私设置
     *
     * @return
     */
    public static Call<String> getProfilePrivacy() {
        // Sends an empty map, so the request carries only the session path. The response comes
        // back as a raw String rather than a parsed bean.
        Map<String, Object> params = new HashMap<>();
        return getClient().getProfilePrivacy(
                RestClient.pathWithSession(), params);
    }

    /**
     * 获取屏蔽列表
     *
     * @return
     */
    public static Call<BlockBean> getBlockList(int page_num) {
        Map<String, Object> params = new HashMap<>();
        // Sent as an Integer; paging is driven by the caller incrementing page_num.
        params.put("page_num", page_num);
        return getClient().getBlockList(
                RestClient.pathWithSession(), params);
    }

    /**
     * Google 循环计费状态查询
     *
     * @return
     */
    public static Call<AutoRenewalStatusBean> checkGoogleRecurringStatus(String packageName) {
        Map<String, Object> params = new HashMap<>();
        params.put("package", packageName);
        return getClient().checkGoogleRecurringStatus(
                RestClient.pathWithSession(), params);
    }

    /**
     * modify email
     *
     * @return
     */
    public static Call<BaseBean> resetEmail(String email, String original_password) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("original_password", original_password);
        return getClient().resetEmail(
                RestClient.pathWithSession(), params);
    }

    /**
     * modify password
     *
     * @param password
     * @param password_repeat
     * @param original_password
     * @return
     */
    public static Call<BaseBean> resetPSW(String password, String password_repeat, String original_password) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        params.put("password_repeat", password_repeat);
        params.put("original_password", original_password);
        return getClient().resetPSW(
                RestClient.pathWithSession(), params);
    }

    /**
     * modify user name
     *
     * @param username
     * @param password
     * @return
     */
    public static Call<BaseBean> changeUsername(String username, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("new_username", username);
        params.put("password", password);
        return getClient().changeUsername(
                RestClient.pathWithSession(), params);
    }

    /**
     * 删除facebook
     */
    public static Call<BaseBean> disconnectFacebook() {
        return getClient().disconnectFacebook(
                RestClient.pathWithSession());
    }

    /**
     * 上传验证图片
     *
     * @param type  验证类型
     * @param file0 图片1
     * @param file1 图片2
     * @return
     */
    public static Call<BaseBean> uploadVerify(String type, Bitmap file0, Bitmap file1) {
        Map<String, RequestBody> params = new HashMap<>();
        // The verification type is wrapped as its own multipart form part keyed types, because
        // multipart requests need every field as a RequestBody.
        RequestBody request_body = RequestBody.create(MediaType.parse("multipart/form-data"), type);
        params.put("types", request_body);
        // Each image is optional: a null Bitmap leaves its part null, so one or both files can be
        // left out of the upload.
        MultipartBody.Part filePart0 = null;
        if (file0 != null) {
            // Bitmaps are converted to bytes by RestClient before becoming file parts named file0
            // and file1.
            byte[] b = RestClient.getBitmpaByte(file0);
            filePart0 = RestClient.createFilePart("file0", b);
        }
        MultipartBody.Part filePart1 = null;
        if (file1 != null) {
            byte[] b = RestClient.getBitmpaByte(file1);
            filePart1 = RestClient.createFilePart("file1", b);
        }
        return getClient().uploadVerify(
                RestClient.pathWithSession(), params, filePart0, filePart1);
    }

    /**
     * 删除图片或删除掩藏图片
     *
     * @param itemId   图片id
     * @param private_ 为空时不传private
     * @return
     */
    public static Call<BaseBean> deletePhoto(String itemId, String private_) {
        Map<String, Object> map = new HashMap<>();
        map.put("item_id", itemId);
        // private is omitted when empty, which lets the same endpoint delete a photo from either
        // album.
        if (!TextUtils.isEmpty(private_))
            map.put("private", private_);
        return getClient().deletePhoto(RestClient.pathWithSession(), map);
    }

    /**
     * 修改相片相册
     *
     * @param towhere  移动到哪里
     * @param itemId   Id
     * @param position 替换位置
     * @return
     */
    public static Call<BaseBean> changePhotoAlbum(String towhere, String itemId, String position) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", towhere);
        map.put("item_id", itemId);
        // Prefixed with "" so any position is sent as text, and a null position becomes "null".
        map.put("replace", "" + position);
        return getClient().changePhotoAlbum(RestClient.pathWithSession(), map);
    }

    /**
     * 更改照片顺序
     *
     * @param from_id 原始照片顺序ID
     * @return
     */
    public static Call<BaseBean> setPhotoOrder(String from_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("from_id", from_id);
        return getClient().setPhotoOrder(RestClient.pathWithSession(), map);
    }

    /**
     * 更新图片描述
     *
     * @param photo_id
     * @param desc
     * @return
     */
    public static Call<BaseBean> updatePhotoDesc(String photo_id, String desc) {
        Map<String, Object> map = new HashMap<>();
        map.put("photo_id", photo_id);
        map.put("desc", desc);
        return getClient().updatePhotoDesc(RestClient.pathWithSession(), map);
    }

    /**
     * 更新网络照片描述
     *
     * @param photo_id
     * @param desc
     * @return
     */
    public static Call<BaseBean> updateExtraPhotoDesc(String photo_id, String desc) {
        Map<String, Object> map = new HashMap<>();
        map.put("photo_id", photo_id);
        map.put("desc", desc);
        return getClient().updateExtraPhotoDesc(RestClient.pathWithSession(), map);
    }

    /**
     * 更改排序
     *
     * @param album_type 相册类型
     * @param order      排序，以JSON数组传递
     * @return
     */
    public static Call<BaseBean> setAlbumOrder(String album_type, String[] order) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("album_type", album_type);
        // The ids are sent as one JSON array string. For example, {"3","1","2"} becomes the value
        // ["3","1","2"]. A null or empty array leaves order out, sending only album_type.
        if (order != null && order.length > 0) {
            String json = JSON.toJSONString(Arrays.asList(order));
            requestParams.put("order", json);
        }

        return getClient().setAlbumOrder(RestClient.pathWithSession(), requestParams);
    }

    /**
     * 评论用户
     *
     * @param userId 用户id
     * @return
     */
    public static Call<BaseBean> commentUser(String userId, String comment) {
        Map<String, Object> params = new HashMap<>();
        params.put("about_id", userId);
        params.put("comment", comment);
        return getClient().commentUser(RestClient.pathWithSession(), params);
    }

    /**
     * 谁访问过我的私密照片
     *
     * @param from   列表中的起始位置，从哪里开始
     * @param offset 从指定的位置，返回几个
     * @return
     */
    public static Call<PhotoRequestResBean> whoAccessPrivatePhoto(int from, int offset) {
        Map<String, Object> params = new HashMap<>();
        params.put("from", from);
        params.put("offset", offset);
        // The first page (from 0) omits load_more. Any later offset adds load_more=1. For example,
        // from 20 with offset 10 sends from=20, offset=10 and load_more=1.
        if (from != 0)
            params.put("load_more", "1");
        return getClient().whoAccessPrivatePhoto(RestClient.pathWithSession(), params);
    }

    /**
     * 不是访问，而是请求 谁请求过我的私密照片
     *
     * @param from
     * @param offset
     * @return
     */
    public static Call<PhotoRequestResBean> whoRequestPrivatePhoto(int from, int offset) {
        Map<String, Object> params = new HashMap<>();
        params.put("from", from);
        params.put("offset", offset);
        // Same paging rule as whoAccessPrivatePhoto: load_more is added only when from is not 0.
        if (from != 0)
            params.put("load_more", "1");
        return getClient().whoRequestPrivatePhoto(RestClient.pathWithSession(), params);
    }

    /**
     * 获取私密照片请求列表
     *
     * @param page_num 列表中的起始位置，从哪里开始
     * @param off_set  从指定的位置，返回几个
     * @return
     */
    public static Call<PhotoRequestResBean> getPhotoRequest(int page_num, int off_set) {
        Map<String, Object> params = new HashMap<>();
        // page_num goes into the from key, so callers pass a list position, not a page index.
        // load_more is added for any non-zero position.
        params.put("from", page_num);
        params.put("offset", off_set);
        if (page_num != 0)
            params.put("load_more", "1");
        return getClient().getPhotoRequest(RestClient.pathWithSession(), params);
    }

    /**
     * 删除私密照片的访问请求
     *
     * @param profId
     * @return
     */
    public static Call<BaseBean> deletePhotoRequest(String profId) {
        Map<String, Object> params = new HashMap<>();
        params.put("prof_id", profId);
        return getClient().deletePhotoRequest(RestClient.pathWithSession(), params);
    }

    /**
     * 喜欢/跳过用户
     *
     * @param matchUserId 喜欢的用户id
     * @param pass_id     跳过的用户id
     * @return
     */
    public static Call<MatchBean> meetAction(String matchUserId, String pass_id) {
        Map<String, Object> params = new HashMap<>();
        // Either id may be empty. A like sends only match_id, a pass sends only pass_id, and both
        // empty sends no id at all.
        if (!TextUtils.isEmpty(matchUserId))
            params.put("match_id", matchUserId);
        if (!TextUtils.isEmpty(pass_id))
            params.put("pass_id", pass_id);
        return getClient().meetAction(RestClient.pathWithSession(), params);
    }

    /**
     * unlike
     *
     * @param profId
     * @return
     */
    public static Call<BaseBean> unLike(String profId) {
        Map<String, Object> params = new HashMap<>();
        params.put("prof_id", profId);
        return getClient().unLike(RestClient.pathWithSession(), params);
    }

    /**
     * add friend
     *
     * @param userID
     * @return
     */
    public static Call<BaseBean> addFriend(String userID) {
        // Add and accept share one endpoint, told apart only by the action string passed with the
        // user id.
        return getClient().requestFriendAction(
                RestClient.pathWithSession(), "add_friend", userID);
    }

    /**
     * accept friend request
     *
     * @param userID
     * @return
     */
    public static Call<BaseBean> acceptFriendRequest(String userID) {
        return getClient().requestFriendAction(
                RestClient.pathWithSession(), "accept_friend_request", userID);
    }


    /**
     * 喜欢数据
     *
     * @param prof_id 用户id
     */
    public static Call<BaseBean> userLessLike(String prof_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("prof_id", prof_id);
        return getClient().userLessLike(RestClient.pathWithSession(), params);
    }

    /**
     * Builds the comment-list request for one profile, using the same from/offset paging as the
     * photo lists.
     */
    public static Call<ProfileCommentListBean> profileComments(String userId, int from, int offset) {
        Map<String, Object> params = new HashMap<>();
        // A null or empty userId is sent as an empty about_id rather than being left out.
        params.put("about_id", TextUtils.isEmpty(userId) ? "" : userId);
        params.put("from", from);
        // An offset of 0 is sent as an empty string, and otherwise as the Integer, so the map can
        // hold either type under this key.
        params.put("offset", offset == 0 ? "" : offset);
        return getClient().profileComments(RestClient.pathWithSession(), params);
    }

    /**
     * Toggles a comment's visibility, with true sent as hide=1 and false as hide=0.
     */
    public static Call<BaseBean> hideProfileComments(String commentId, boolean isHide) {
        Map<String, Object> params = new HashMap<>();
        params.put("comment_id", commentId);
        params.put("hide", isHide ? "1" : "0");
        return getClient().hideProfileComments(RestClient.pathWithSession(), params);
    }

    /**
     * 获取FAQ列表
     *
     * @return
     */
    public static Call<FAQBean> getFAQ() {
        // Needs only the session path and sends no parameters.
        return getClient().getFAQ(
                RestClient.pathWithSession());
    }

    /**
     * 验证邮箱
     *
     * @return
     */
    public static Call<BaseBean> verifyEmail(String email) {
        Map<String, Object> params = new HashMap<>();
        // The email is sent as given, without an empty check, together with the session path.
        params.put("email", email);
        return getClient().verifyEmail(
                RestClient.pathWithSession(), params);
    }
}
