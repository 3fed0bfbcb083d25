package com.norrovel.dating.lib.event;

/**
 * A field of the user's own profile was saved: action names the field (a question name or
 * "looking_for"), content is its new value.
 */
public class UpdateMyProfileEvent implements BaseEvent {
    public String action;
    public String content;

    /**
     * action is a question name or "looking_for". content is always carried as a String.
     */
    public UpdateMyProfileEvent(String action, String content) {
        this.action = action;
        this.content = content;
    }
}
