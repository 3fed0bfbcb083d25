package com.norrovel.dating.spark.event;

/**
 * Which spark menu items to show: the last round and the undo.
 */
public class LetsMeetMenuEvent {
    /**
     * The two flags are independent, and both are set together in the constructor.
     */
    public boolean showLastRound;
    public boolean showUndo;

    public LetsMeetMenuEvent(boolean showLastRound, boolean showUndo) {
        this.showLastRound = showLastRound;
        this.showUndo = showUndo;
    }
}
