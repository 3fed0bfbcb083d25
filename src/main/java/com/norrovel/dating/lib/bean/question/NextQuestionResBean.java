package com.norrovel.dating.lib.bean.question;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * Answer to answering a question: success is 1 when it was saved, next_question is the next one to ask.
 */
public class NextQuestionResBean extends BaseBean {

    /**
     * Any value other than 1 means the answer was not saved.
     */
    public int success;
    public QuestionResBean next_question;

}
