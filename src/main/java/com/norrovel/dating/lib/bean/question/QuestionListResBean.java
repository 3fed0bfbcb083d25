package com.norrovel.dating.lib.bean.question;

import com.norrovel.dating.lib.bean.BaseBean;

import java.util.List;

/**
 * A list of questions in res.
 */
public class QuestionListResBean extends BaseBean {

    /**
     * Null until set, not empty, so check it before iterating.
     */
    public List<QuestionResBean> res;

}
