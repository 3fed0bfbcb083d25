package com.norrovel.dating.message.model;

import com.norrovel.dating.lib.bean.BaseBean;

/**
 * Answer of "show_mail": the mail as HTML and whether it has an attachment ("1").
 */
public class EmailBean extends BaseBean {

    /**
     * The mail body as HTML, ready to display; left null until set.
     */
    private String email_html;
    /**
     * Text flag: "1" means an attachment, so compare with "1" instead of parsing it as a boolean.
     */
    private String has_attachment;

    public String getEmail_html() {
        return email_html;
    }

    public void setEmail_html(String email_html) {
        this.email_html = email_html;
    }

    public String getHas_attachment() {
        return has_attachment;
    }

    public void setHas_attachment(String has_attachment) {
        this.has_attachment = has_attachment;
    }
}
