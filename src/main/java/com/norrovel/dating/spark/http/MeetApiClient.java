package com.norrovel.dating.spark.http;

import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.spark.model.LetsMeetGameListBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class MeetApiClient {

    /**
     * meet_list types: members who like me (and I have not answered yet), mutual likes, and
     * members I like who have not liked me back.
     */
    public static final String TYPE_LIKES_YOU = "likes_you";
    /**
     * These strings are sent as the type parameter of meet_list, one per MeetListFragment
     * subclass.
     */
    public static final String TYPE_MATCHES = "matches";
    public static final String TYPE_YOU_LIKE = "you_like";

    private static MeetApiService meetApiService;

    public static MeetApiService getClient() {
        // Built once under the lock on RestClient.class and shared by all callers.
        if (meetApiService == null) {
            synchronized (RestClient.class) {
                if (meetApiService == null) {
                    meetApiService = RestClient.createHttpService(MeetApiService.class, RestClient.builder);
                }
            }
        }
        return meetApiService;
    }

    /**
     * Up to offset cards for a round, in res; each card tells in like_me whether that member
     * already likes me.
     */
    public static Call<LetsMeetGameListBean> getMeetGames(int offset) {
        Map<String, Object> params = new HashMap<>();
        // The most cards asked for. The server may send fewer, or none.
        params.put("offset", offset);
        return getClient().getMeetGames(RestClient.pathWithSession(), params);
    }

    /**
     * Page page_num (from 0) of offset members of the given list type, in res.
     */
    public static Call<LetsMeetGameListBean> getMeetList(String type, int page_num, int offset) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        // page_num counts from 0, so offset 20 and page 2 ask for members 41 to 60.
        params.put("page_num", page_num);
        params.put("offset", offset);
        return getClient().getMeetList(RestClient.pathWithSession(), params);
    }
}
