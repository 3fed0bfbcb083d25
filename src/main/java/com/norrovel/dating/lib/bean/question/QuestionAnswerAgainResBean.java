package com.norrovel.dating.lib.bean.question;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * Answer to changing the answer of a question already answered; success is 1 when it was saved.
 */
public class QuestionAnswerAgainResBean extends BaseBean {

    /**
     * Compare with 1; other values mean the change was not saved.
     */
    public int success;

}
