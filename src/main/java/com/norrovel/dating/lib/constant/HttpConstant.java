package com.norrovel.dating.lib.constant;

/**
 * Addresses and ids the HTTP layer reads. The addresses are settings (system properties), so runs
 * and tests can point the app at the API server on this machine.
 */
public class HttpConstant {

    /**
     * Root of the dating API and of its web pages; ends with "/". Set before the first request,
     * the Retrofit services are built from it on first use.
     */
    public static String BASE_URL = System.getProperty("dating.api.base", "http://127.0.0.1:18080/");

    /**
     * Reverse geocoding address (a Google Geocoding style reply). When empty, the API server's
     * own "maps/api/geocode/json" under BASE_URL is used.
     */
    public static String GEOCODE_URL = System.getProperty("dating.geocode.url", "");

    /**
     * Id handed to the request signer with each path. WebView pages get the client headers only
     * when it is set.
     */
    public static String APP_CHECK_ID = System.getProperty("dating.app.check.id", "");

    /**
     * Release number sent in the r-version header and the user agent; App sets it on start.
     */
    public static String RELEASE_VERSION = "";
}
