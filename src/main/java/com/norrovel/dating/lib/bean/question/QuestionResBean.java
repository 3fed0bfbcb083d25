package com.norrovel.dating.lib.bean.question;

import com.norrovel.dating.lib.bean.BaseBean;

import java.util.List;

/**
 * A question with its answer options; selectedAnswerId is the answer the user picked, if any.
 */
public class QuestionResBean extends BaseBean {

    public String question_id;
    public String question;
    public int qorder;
    public List<AnswersBean> answers;
    /**
     * Stays null until an answer is picked. The getter and setter below cover only question_id.
     */
    public String selectedAnswerId;

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }
}
