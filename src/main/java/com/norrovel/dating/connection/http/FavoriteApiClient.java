package com.norrovel.dating.connection.http;

import com.norrovel.dating.connection.model.FavoriteBean;
import com.norrovel.dating.lib.http.RestClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class FavoriteApiClient {

    private static FavoriteApiService favoriteApiService;

    /**
     * Built once on first use. It locks on RestClient.class, the same lock HttpApiClient uses.
     */
    public static FavoriteApiService getClient() {
        if (favoriteApiService == null) {
            synchronized (RestClient.class) {
                if (favoriteApiService == null) {
                    favoriteApiService = RestClient.createHttpService(FavoriteApiService.class, RestClient.builder);
                }
            }
        }
        return favoriteApiService;
    }

    /**
     * Who added me to their favourites: page page_num (from 0) of offset members, in res; a
     * member not seen yet comes with seen false.
     */
    public static Call<FavoriteBean> getFavoritedMeList(int page_num, int offset) {
        // The keys are sent as the query parameter names.
        Map<String, Object> params = new HashMap<>();
        params.put("page_num", page_num);
        params.put("offset", offset);
        return getClient().getFavoritedMeList(RestClient.pathWithSession(), params);
    }
}
