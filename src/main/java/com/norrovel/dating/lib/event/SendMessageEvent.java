/*
 * Event holding only a flag for whether a message send succeeded.
 */
package com.norrovel.dating.lib.event;

public class SendMessageEvent{

    public boolean isSucceed;
}
