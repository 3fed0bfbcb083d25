package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.question.QuestionResBean;

/**
 * The set of answered questions changed. With a question it was just answered; isAnswered false
 * means an answer was taken back.
 */
public class OnQuestionAnswerChangeEvent implements BaseEvent {
    public boolean isAnswered;
    public QuestionResBean mQuestionResBean;

    /**
     * This leaves mQuestionResBean null. Use it when no question is at hand, such as false for an
     * answer that was taken back.
     */
    public OnQuestionAnswerChangeEvent(boolean isAnswered) {
        this.isAnswered = isAnswered;
    }

    /**
     * This always sets isAnswered to true. Pass the question that was just answered.
     */
    public OnQuestionAnswerChangeEvent(QuestionResBean questionResBean) {
        this.isAnswered = true;
        this.mQuestionResBean = questionResBean;
    }
}
