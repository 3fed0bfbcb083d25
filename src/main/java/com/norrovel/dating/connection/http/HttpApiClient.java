/*
 * Lazily builds one HttpApiService through RestClient and wraps its visitors request, adding the
 * session path and the page number as a query parameter.
 */
package com.norrovel.dating.connection.http;

import com.norrovel.dating.connection.model.VisitorBean;
import com.norrovel.dating.lib.http.RestClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class HttpApiClient {

    private static HttpApiService httpApiService;

    public static HttpApiService getClient() {
        // Double-checked creation: the outer check avoids the lock once the service exists, and
        // the inner one stops two threads that both saw null from each building one; it locks on
        // RestClient.class.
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
     * Who visited my profile, one page at a time from page 0; the answer splits them into
     * un_see and had_see.
     */
    public static Call<VisitorBean> getVisitorList(int page_num) {
        Map<String, Object> params = new HashMap<>();
        params.put("page_num", page_num);
        return getClient().getVisitorList(RestClient.pathWithSession(), params);
    }
}
