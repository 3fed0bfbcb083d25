/*
 * Declares the question module's Retrofit endpoints. Each sits under a path whose first segment is
 * the session string supplied through @Path and whose next segment is 5.0. Answers are sent as
 * form fields by POST, and the other requests use GET query parameters.
 */
package com.norrovel.dating.question.http;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.question.NextQuestionResBean;
import com.norrovel.dating.lib.bean.question.QuestionAnswerAgainResBean;
import com.norrovel.dating.lib.bean.question.QuestionListResBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Description: 问题模块网络请求接口
 */
public interface HttpApiService {
    @GET("{session}/5.0/q_get_questions")
    Call<QuestionListResBean> getQuestionList(@Path("session") String session, @Query("status") int status, @Query("prof_id") String profId);

    /**
     * answerQuestion and questionAnswerAgain share this URL and these fields; they differ only in
     * the response type Retrofit parses the reply into.
     */
    @FormUrlEncoded
    @POST("{session}/5.0/q_answer_question")
    Call<NextQuestionResBean> answerQuestion(@Path("session") String session, @Field("question_id") String questionId, @Field(value = "answer_id") String answerId);

    @FormUrlEncoded
    @POST("{session}/5.0/q_answer_question")
    Call<QuestionAnswerAgainResBean> questionAnswerAgain(@Path("session") String session, @Field("question_id") String questionId, @Field(value = "answer_id") String answerId);

    /**
     * Query names come from the map keys, so an empty map requests the endpoint with no options.
     */
    @GET("{session}/5.0/q_get_question")
    Call<QuestionResBean> getQuestion(@Path("session") String session, @QueryMap Map<String, String> options);

    /**
     * Besides the session, only the question id is sent, as a query parameter.
     */
    @GET("{session}/5.0/q_reset_answered_question")
    Call<BaseBean> skipAnsweredQuestion(@Path("session") String session, @Query("question_id") String questionId);
}
