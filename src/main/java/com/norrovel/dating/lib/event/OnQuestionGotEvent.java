package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.question.QuestionResBean;

/**
 * The next unanswered question was loaded; null when there is none left.
 */
public class OnQuestionGotEvent implements BaseEvent {
    /**
     * Null means no unanswered question is left, so check for it before use.
     */
    public QuestionResBean mQuestionResBean;

    public OnQuestionGotEvent(QuestionResBean questionResBean) {
        this.mQuestionResBean = questionResBean;
    }
}
