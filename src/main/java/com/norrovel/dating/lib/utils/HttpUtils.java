/*
 * Builds the extra HTTP headers the app attaches to its requests: a check string from the native
 * CheckCode helper computed over the URL host and path, a platform marker, the app build number, a
 * release version and a custom User-Agent. One makeHead variant runs inside an OkHttp interceptor
 * and returns a request builder with those headers replaced. The other takes a raw URL string and
 * returns the headers as a map for callers that set them themselves. Both join the URL path
 * segments into a slash-prefixed path before calling CheckCode, and both use getUserAgent.
 */
package com.norrovel.dating.lib.utils;

import android.os.Build;
import android.text.TextUtils;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.constant.HttpConstant;
import com.norrovel.dating.lib.jni.CheckCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

public class HttpUtils {
    public static final String HTTP_PARAM_DEVICE_ID = "device_id";
    public static final String HTTP_PARAM_APP_BUNDLE_ID = "app_bundleid";
    public static final String HTTP_PARAM_APP_VERSION = "app_version";
    public static final String HTTP_PARAM_APP_TYPE = "app_type";

    private static final String HEADER_BUILD = "app-build";
    private static final String HEADER_R_VERSION = "r-version";
    private static final String HEADER_RANDOM_STR = "randomstr";
    public static final String HEADER_PLATFORM = "platform";
    private static final String HEADER_USER_AGENT = "User-Agent";

    public static final String HEADER_PLATFORM_ANDROID = "2";

    /**
     * Interceptor variant: it always returns a builder carrying all five headers, even when no
     * check string could be computed.
     */
    public static Request.Builder makeHead(Interceptor.Chain chain) {

        // A new CheckCode is made on each call, using the application instance as its context.
        CheckCode checkCode = new CheckCode(App.getInstance());

        Request original = chain.request();
        HttpUrl httpUrl = original.url();
        List<String> paths = httpUrl.pathSegments();
        int pathLen = paths.size();
        String randomStr ;
        // A URL with no path segments skips CheckCode, and the randomstr header is then sent as an
        // empty string.
        if (pathLen > 0) {
            StringBuilder signCode = new StringBuilder("");
            for (String path : paths) {
                signCode.append("/");
                signCode.append(path);
            }
            randomStr = checkCode.getCheckCodeNoURL(httpUrl.host(), signCode.toString(), HttpConstant.APP_CHECK_ID);
        } else {
            randomStr = null;
        }

        // Request customization: add request headers
        Request.Builder requestBuilder = original.newBuilder()
                .removeHeader(HEADER_RANDOM_STR)
                .removeHeader(HEADER_PLATFORM)
                .removeHeader(HEADER_BUILD)
                .removeHeader(HEADER_R_VERSION)
                .removeHeader(HEADER_USER_AGENT);

        if (randomStr == null){
            randomStr = "";
        }
        // The old values were removed above because addHeader appends rather than replaces;
        // without that, a request that already carried one of these headers would send it twice.
        requestBuilder.addHeader(HEADER_RANDOM_STR, randomStr)
                .addHeader(HEADER_PLATFORM, HEADER_PLATFORM_ANDROID)
                .addHeader(HEADER_BUILD, "" + PackageUtils.getVersionCode(App.getInstance()))
                .addHeader(HEADER_R_VERSION, HttpConstant.RELEASE_VERSION)
                .addHeader(HEADER_USER_AGENT, getUserAgent());
        return requestBuilder;
    }

    /**
     * Map variant for callers outside OkHttp: it returns an empty map, never null, whenever the
     * headers are not built.
     */
    public static Map<String, String> makeHead(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        Map<String, String> head = new HashMap<>();
        // HttpUrl.parse returns null for strings it cannot parse, such as ones without an http or
        // https scheme.
        if (httpUrl == null) {
            return head;
        }
        List<String> paths = httpUrl.pathSegments();
        int pathLen = paths.size();


        // With no APP_CHECK_ID configured, no headers at all are produced, not even the platform
        // or User-Agent.
        if (TextUtils.isEmpty(HttpConstant.APP_CHECK_ID)) {
            return head;
        }

        // Only URLs under BASE_URL that have a path get headers, so requests to other hosts carry
        // none of these values.
        if (pathLen > 0 && url.startsWith(HttpConstant.BASE_URL) && pathLen > 0) {
            StringBuilder signCode = new StringBuilder("");
            for (String path : paths) {
                signCode.append("/");
                signCode.append(path);
            }
            CheckCode checkCode = new CheckCode(App.getInstance());
            String randomStr = checkCode.getCheckCodeNoURL(httpUrl.host(), signCode.toString(), HttpConstant.APP_CHECK_ID);
            if (randomStr == null){
                randomStr = "";
            }
            head.put(HEADER_RANDOM_STR, randomStr);
            head.put(HEADER_PLATFORM, HEADER_PLATFORM_ANDROID);
            head.put(HEADER_BUILD, "" + PackageUtils.getVersionCode(App.getInstance()));
            head.put(HEADER_R_VERSION, HttpConstant.RELEASE_VERSION);
            head.put(HEADER_USER_AGENT, getUserAgent());
        }

        return head;
    }

    /**
     * Produces name/versionName(model;Android release;versionCode;2;releaseVersion), for example
     * with app name X, version 1.2, model M and Android 13 the prefix is "X/1.2(M;Android 13;".
     */
    public static String getUserAgent() {
        StringBuilder useragent = new StringBuilder();
        useragent
                .append(ViewUtils.getString(R.string.mason_app_name))
                .append("/").append(PackageUtils.getVersionName(App.getInstance()))
                .append("(").append(Build.MODEL).append(";")
                .append("Android " + Build.VERSION.RELEASE).append(";")
                .append("" + PackageUtils.getVersionCode(App.getInstance())).append(";")
                .append(HEADER_PLATFORM_ANDROID).append(";")
                .append(HttpConstant.RELEASE_VERSION).append(")");

        // Newlines, which could come from the device model or app name, are turned into spaces
        // because HTTP header values cannot contain line breaks.
        return useragent.toString().replaceAll("\n", " ");
    }
}
