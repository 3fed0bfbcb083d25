package com.norrovel.dating.lib.event;

/**
 * The user's gold membership state is known or changed.
 */
public class UserGoldServiceEvent implements BaseEvent {
    /**
     * This stays false until the poster sets it.
     */
    public boolean isGold;
}
