package com.norrovel.dating.spark.event;

/**
 * An action on the spark cooling screen: coolingType 2 opens the match screen, 4 opens it on
 * the matches tab when there are new ones; 1 (ignored while cooling) and others start a new round.
 */
public class LeetsmeetCoolingEvent {
    /**
     * Compared with the EVENT_ constants of LetsMeetCoolingView, so keep both in step.
     */
    public int coolingType;

    public LeetsmeetCoolingEvent(int coolingType) {
        this.coolingType = coolingType;
    }
}
