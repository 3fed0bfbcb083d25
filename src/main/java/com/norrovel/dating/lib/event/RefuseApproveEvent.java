package com.norrovel.dating.lib.event;

/**
 * Private photo sharing with a user changed: isSharePhotos 1 shares them, 0 stops sharing.
 */
public class RefuseApproveEvent implements BaseEvent {
    /**
     * This is an int flag: 1 shares the private photos, and 0 stops sharing.
     */
    public int isSharePhotos;
    private boolean block;

    public RefuseApproveEvent(int isSharePhotos) {
        this.isSharePhotos = isSharePhotos;
    }

    public boolean isBlock() {
        return block;
    }
}
