/*
 * Wraps the Retrofit HttpApiService for the question module. The service is created once through
 * RestClient, and every call fills the session path segment with RestClient.pathWithSession().
 * getQuestion turns its optional order and question id into a query map, while the other methods
 * pass their arguments straight through.
 */
package com.norrovel.dating.question.http;

import android.text.TextUtils;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.question.NextQuestionResBean;
import com.norrovel.dating.lib.bean.question.QuestionAnswerAgainResBean;
import com.norrovel.dating.lib.bean.question.QuestionListResBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;
import com.norrovel.dating.lib.http.RestClient;

import java.util.HashMap;

import retrofit2.Call;

/**
 * Description: 问题模块网络服务帮助类
 */
public class HttpApiClient {
    private static HttpApiService httpApiService;

    /**
     * Double-checked lazy creation: the second null test, made while holding the lock on
     * RestClient.class, stops two threads from each building a service.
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

    public static Call<QuestionListResBean> getQuestionList(int status, String profId) {
        return getClient().getQuestionList(RestClient.pathWithSession(), status, profId);
    }

    public static Call<NextQuestionResBean> answerQuestion(String questionId, String answerId) {
        return getClient().answerQuestion(RestClient.pathWithSession(), questionId, answerId);
    }

    /**
     * Posts to the same endpoint as answerQuestion, but the reply is read as a
     * QuestionAnswerAgainResBean.
     */
    public static Call<QuestionAnswerAgainResBean> questionAnswerAgain(String questionId, String answerId) {
        return getClient().questionAnswerAgain(RestClient.pathWithSession(), questionId, answerId);
    }

    public static Call<QuestionResBean> getQuestion(String order, String questionId) {
        // Only non-empty values are added, so getQuestion("", "") sends no query options, while
        // ("7", "") sends only skip=7.
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(order)) {
            map.put("skip", order);
        }
        if (!TextUtils.isEmpty(questionId)) {
            map.put("question_id", questionId);
        }
        return getClient().getQuestion(RestClient.pathWithSession(), map);
    }

    public static Call<BaseBean> skipAnsweredQuestion(String questionId) {
        return getClient().skipAnsweredQuestion(RestClient.pathWithSession(), questionId);
    }

}
