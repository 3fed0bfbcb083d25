package com.norrovel.dating.spark.event;

/**
 * Tells whether the next dislike is the user's first one (its tip is shown once).
 */
public class LetsmeetIsfirstlikeEvent {
    /**
     * LetsMeetFrameLayoutView posts false right after it saves the first pass.
     */
    public boolean isFirstDislike;

    public LetsmeetIsfirstlikeEvent(boolean isFirstDislike) {
        this.isFirstDislike = isFirstDislike;
    }
}
