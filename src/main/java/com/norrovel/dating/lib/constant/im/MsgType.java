package com.norrovel.dating.lib.constant.im;

/**
 * Types of chat messages. A message stores TYPE.toString() as its type.
 */
public class MsgType {

    /**
     * These names are stored on messages, so renaming one breaks messages already saved.
     */
    public enum TYPE {
        CHAT,
        IMAGE,
        EMAIL,
        WINK,
        WINK_BEEN_DELETED,
        MATCH_SUCCESS,
        ALBUM_REQUEST,
        ALBUM_ACCEPT,
        SYSINFO,
        LOCAL_GC_CREATE_INFO
    }
}
