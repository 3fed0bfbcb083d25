package com.norrovel.dating.message.im;

import com.norrovel.dating.message.model.Msg;

/**
 * Told when a message of the open conversation was stored.
 */
public interface MsgChangedListener {
    /**
     * Gets the message just stored for the open conversation.
     */
    void onMsgChanged(Msg msg);
}
