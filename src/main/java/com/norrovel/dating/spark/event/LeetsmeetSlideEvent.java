package com.norrovel.dating.spark.event;

/**
 * Asks the spark cards to slide the top card away; actionType is the slide to play.
 */
public class LeetsmeetSlideEvent {
    /**
     * Either LetsMeetFrameLayoutView.SLIDE_LIKE or SLIDE_PASS; slide() ignores any other value.
     */
    public int actionType;

    public LeetsmeetSlideEvent(int actionType) {
        this.actionType = actionType;
    }
}
