package com.norrovel.dating.question.listener;

import com.norrovel.dating.lib.bean.question.QuestionResBean;

/**
 * Host of the question pages: the user wants to answer an answered question again.
 */
public interface QuestionEventListener {

    /**
     * questionResBean is the answered question the user wants to answer again.
     */
    public void onQuestionAnswerAgain(QuestionResBean questionResBean);
}
