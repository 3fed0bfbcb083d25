/*
 * Builds the spark HttpApiService lazily, once, and wraps its profile privacy read. getClient
 * checks twice around a lock on RestClient.class, and getProfilePrivacy sends an empty query map
 * under the session path.
 */
package com.norrovel.dating.spark.http;

import com.norrovel.dating.lib.http.RestClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class HttpApiClient {

    /**
     * Created on the first getClient call and reused afterwards.
     */
    private static HttpApiService httpApiService;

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
     * Reads hidden_from_all and the photo_hidden flag of each album from the raw answer.
     */
    public static Call<String> getProfilePrivacy() {
        Map<String, Object> params = new HashMap<>();
        return getClient().getProfilePrivacy(RestClient.pathWithSession(), params);
    }
}
