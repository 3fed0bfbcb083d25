package com.norrovel.dating.lib.event;

/**
 * The user finished the profile completion steps.
 */
public class CompletedProfileEvent implements BaseEvent {
}
