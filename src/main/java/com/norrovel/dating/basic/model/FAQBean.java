/*
 * Response body built on BaseBean holding FAQ entries in res. Each entry is a Serializable
 * question and answer pair, so a single entry can be passed wherever Serializable is needed. The
 * getters return the stored references, and unset fields read as null.
 */
package com.norrovel.dating.basic.model;

import com.norrovel.dating.lib.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * The frequently asked questions, in res.
 */
public class FAQBean extends BaseBean {

    private List<FAQDataBean> res;

    /**
     * One question with its answer.
     */
    public static class FAQDataBean implements Serializable {

        private String question;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }

    public List<FAQDataBean> getRes() {
        return res;
    }

    public void setRes(List<FAQDataBean> res) {
        this.res = res;
    }
}
