package com.norrovel.dating.lib.event;

/**
 * A basic text of the user's own profile was saved: basicenum names the section, message is the
 * new text.
 */
public class ProfileBasicEvent implements BaseEvent {

    /**
     * Each basic text section has one value. A new section needs a value here before its saves can
     * be reported.
     */
    public enum ProfileBasicEnum {
        HeadLine, AboutMe, AboutMatch, FirstIdeas, Experience, Hobbies
    }

    private ProfileBasicEnum basicenum;
    private String message;

    /**
     * message is the full new text, not a change to apply.
     */
    public ProfileBasicEvent(ProfileBasicEnum basicenum, String message) {
        this.basicenum = basicenum;
        this.message = message;
    }

    public ProfileBasicEnum getBasicenum() {
        return basicenum;
    }

    public String getMessage() {
        return message;
    }
}
