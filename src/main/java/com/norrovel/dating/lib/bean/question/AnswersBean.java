package com.norrovel.dating.lib.bean.question;

import java.io.Serializable;

/**
 * One answer option of a question.
 */
public class AnswersBean implements Serializable {

    /**
     * Public fields with no accessors, read and set directly.
     */
    public String answer_id;
    public String text;

}
