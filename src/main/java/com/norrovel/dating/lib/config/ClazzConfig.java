package com.norrovel.dating.lib.config;

/**
 * Class names looked up by string, so they must match the simple name of the implementing class
 * exactly.
 */
public interface ClazzConfig {

    // config some special clazz name
    // Google Play Service Impl
    String CLAZZ_GOOGLE_PLAY_SERVICE = "GooglePlayServiceImpl";
    // Activity Adapter Class
    String CLAZZ_ACTIVITY_ADAPTER = "ActivityAdapter";
    // Message Manager
    String CLAZZ_MESSAGE_MANAGER="MessageManagerImp";
}
