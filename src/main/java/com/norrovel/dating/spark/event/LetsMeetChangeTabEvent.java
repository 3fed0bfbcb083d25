package com.norrovel.dating.spark.event;

/**
 * Selects a tab of the spark match screen: 0 likes you, 1 matches, 2 you like.
 */
public class LetsMeetChangeTabEvent {
    /**
     * Set only by the constructor and read through getPosition.
     */
    private int position;

    public LetsMeetChangeTabEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
