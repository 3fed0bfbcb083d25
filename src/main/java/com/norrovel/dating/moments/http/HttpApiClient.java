package com.norrovel.dating.moments.http;

import android.text.TextUtils;

import com.norrovel.dating.lib.bean.ActivityBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.MomentsFilterBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.moments.model.MomentCommentListBean;
import com.norrovel.dating.moments.model.MomentLikeListBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Builds the moments calls over one shared Retrofit service.
 */
public class HttpApiClient {

    private static HttpApiService httpApiService;

    /**
     * Builds the service on the first call with RestClient's shared builder; later calls reuse it.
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
     * The feed shares the activity endpoint with the profile's moments list.
     */
    public static Call<ActivityBean> getMoments(String profileId, String activityType, String activityTime, int commentLimit,
                                                int pageNum, int offset, MomentsFilterBean filter) {
        // Goes through RestClient rather than HttpApiService.
        return RestClient.getMoments(profileId, activityType, activityTime, commentLimit, pageNum, offset, filter);
    }

    /**
     * One moment with its comments. With a comment id the answer also tells, in
     * activity_comment_status, whether that comment still exists.
     */
    public static Call<ActivityBean> getActivityDetails(String activityId, String withComments, String commentId) {
        // Retrofit rejects a null value in a query or field map. Required values must be non-null,
        // and optional ids are left out rather than sent as null.
        Map<String, Object> params = new HashMap<>();
        params.put("activity_id", activityId);
        params.put("with_comments", withComments);
        // Left out when null or empty, so activity_comment_status is not asked for.
        if (!TextUtils.isEmpty(commentId)) {
            params.put("comment_id", commentId);
        }
        // pathWithSession fills the {session} segment that starts every path.
        return getClient().getActivityDetails(RestClient.pathWithSession(), params);
    }

    /**
     * Comments of a moment from position from, at most offset of them. lastCommentId, when
     * given, starts the list after that comment; ownerId is the moment's author.
     */
    public static Call<MomentCommentListBean> getMomentComments(String activityId, int from, int offset, String lastCommentId, String ownerId) {
        Map<String, Object> params = new HashMap<>();
        params.put("activity_id", activityId);
        // For example, from 20 and offset 10 ask for at most ten comments starting at position 20.
        params.put("from", from);
        params.put("offset", offset);
        if (!TextUtils.isEmpty(lastCommentId)) {
            params.put("last_comment_id", lastCommentId);
        }
        params.put("prof_id", ownerId);
        return getClient().getMomentComments(RestClient.pathWithSession(), params);
    }

    public static Call<String> postActivityComment(String activityId, String text) {
        Map<String, Object> params = new HashMap<>();
        params.put("activity_id", activityId);
        params.put("text", text);
        // The reply is raw JSON, from which the caller reads the new comment_id.
        return getClient().postActivityComment(RestClient.pathWithSession(), params);
    }

    /**
     * withUserInfo "1" asks for each liker's user_item.
     */
    public static Call<MomentLikeListBean> getActivityLikeList(String activityId, int pageNum, int offset, String withUserInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("activity_id", activityId);
        params.put("page_num", pageNum);
        params.put("offset", offset);
        params.put("with_user_info", withUserInfo);
        return getClient().getActivityLikeList(RestClient.pathWithSession(), params);
    }

    public static Call<BaseBean> deleteMoments(String activityId) {
        Map<String, Object> params = new HashMap<>();
        params.put("activity_id", activityId);
        return getClient().deleteMoments(RestClient.pathWithSession(), params);
    }
}
