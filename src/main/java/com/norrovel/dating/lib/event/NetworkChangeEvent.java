package com.norrovel.dating.lib.event;

/**
 * A request found the network available (true) or not (false).
 */
public class NetworkChangeEvent implements BaseEvent {
    public boolean networkAvailable;

    /**
     * The value comes from a single request's result, so it reflects the network only at that
     * moment.
     */
    public NetworkChangeEvent(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }
}
