/*
 * Carries three notification toggles, for messages, connections and private album requests, as
 * strings on a BaseBean, reachable either as public fields or through getters and setters that
 * neither convert nor check values.
 */
package com.norrovel.dating.basic.model;

import com.norrovel.dating.lib.bean.BaseBean;

public class SettingNotificationBean extends BaseBean {
    /**
     * Kept as a raw string; no parsing into an on or off state happens here.
     */
    public String message_notice_on;
    public String connection_notice_on;
    public String private_album_req_notice_on;

    public String getMessage_notice_on() {
        return message_notice_on;
    }

    public void setMessage_notice_on(String message_notice_on) {
        this.message_notice_on = message_notice_on;
    }

    public String getConnection_notice_on() {
        return connection_notice_on;
    }

    public void setConnection_notice_on(String connection_notice_on) {
        this.connection_notice_on = connection_notice_on;
    }

    public String getPrivate_album_req_notice_on() {
        return private_album_req_notice_on;
    }

    public void setPrivate_album_req_notice_on(String private_album_req_notice_on) {
        this.private_album_req_notice_on = private_album_req_notice_on;
    }
}
