package com.norrovel.dating.lib.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Thin wrapper over the default EventBus.
 */
public class EventUtils {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Registering twice would throw, so an object that is already registered is left as it is.
     */
    public static void registerEventBus(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * An object never registered is skipped, so this can run from every teardown path without the
     * bus throwing.
     */
    public static void unregisterEventBus(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
