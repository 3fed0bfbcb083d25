/*
 * Immutable: the moment id is set once by the constructor and only read back through the getter.
 */
package com.norrovel.dating.lib.event;

/**
 * The cached moment momentId finished uploading.
 */
public class MomentSuccessEvent implements BaseEvent {
    private String momentId;

    public MomentSuccessEvent(String momentId) {
        this.momentId = momentId;
    }

    public String getMomentId() {
        return momentId;
    }
}
