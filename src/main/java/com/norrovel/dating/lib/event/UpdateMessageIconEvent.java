package com.norrovel.dating.lib.event;

/**
 * A conversation with userId was started, or deleted (isDelete).
 */
public class UpdateMessageIconEvent implements BaseEvent {
    public String userId;
    /**
     * true when the conversation was deleted, and false when it was started.
     */
    public boolean isDelete;

    public UpdateMessageIconEvent(String userId, boolean isDelete) {
        this.userId = userId;
        this.isDelete = isDelete;
    }
}
