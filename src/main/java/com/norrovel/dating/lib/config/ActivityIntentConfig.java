/*
 * Holds the string names used for activity intents: mostly capitalized page names, with a few
 * lower-case values mixed in. Interface fields are implicitly public static final. String literals
 * are compile-time constants copied into each class that reads them, so a changed value reaches
 * that class only after it is recompiled.
 */
package com.norrovel.dating.lib.config;

public interface ActivityIntentConfig {


    /**
     * "UserProfile" and "UserProfileActivity" on the next line are separate strings, and an exact
     * string comparison never matches one against the other.
     */
    String ACTIVITY_INTENT_USER_PROFILE = "UserProfile";
    String ACTIVITY_INTENT_USERPROFILE_ACTIVITY = "UserProfileActivity";
    String ACTIVITY_INTENT_USERNAME = "intent_username";


    String ACTIVITY_INTENT_SPLASH = "Splash";
    String ACTIVITY_INTENT_LOGIN = "Login";
    String ACTIVITY_INTENT_SET_LOCK_PATTERN = "SetLockPattern";
    String ACTIVITY_INTENT_VALIDATE_LOCK_PATTERN = "ValidateLockPattern";
    String ACTIVITY_INTENT_START_PAGE = "StartPage";
    String ACTIVITY_INTENT_REGISTER = "Register";
    String ACTIVITY_INTENT_FORGOT_PSW = "ForgotPsw";

    String ACTIVITY_INTENT_PROFILE_QUESTION = "ProfileQuestion";
    String ACTIVITY_INTENT_QUESTION = "Question";
    String ACTIVITY_INTENT_IMAGE_SELECTOR = "ImageSelector";

    String ACTIVITY_INTENT_SETTINGS = "Settings";
    String ACTIVITY_INTENT_MANAGE_ACCESS = "ManageAccess";
    String ACTIVITY_INTENT_ACTIVITY_CHATROOMSETTING = "ChatroomSettingActivity";
    String ACTIVITY_INTENT_FAV = "Fav";
    String ACTIVITY_INTENT_PURCHASE = "Purchase";
    String ACTIVITY_INTENT_FEEDBACK = "Feedback";

    String ACTIVITY_INTENT_MAIN_INTERFACE = "Main";

    String ACTIVITY_INTENT_UPGRADE_WEB = "UpgradeWeb";
    String ACTIVITY_INTENT_UPGRADE = "Upgrade";

    // BLOG page
    String ACTIVITY_INTENT_BLOG_DETAILS = "BlogDetailsActivity";

    // message page
    String ACTIVITY_MESSAGE_CHAT = "Chat";
    String ACTIVITY_INTENT_COMMENTS = "ActivityCommentList";
    String ACTIVITY_INTENT_ACTIVITY_NOTIFICATIONS = "ActivityNotification";

    /**
     * From here on, several values are lower case with underscores, unlike the capitalized page
     * names above.
     */
    String ACTIVITY_INTENT_FEEDBACK_TOPIC = "feedback_topic";

    String ACTIVITY_INTENT_ISBELONG_ADVICE = "isbelong_advice";

    String ACTIVITY_INTENT_ABOUT_CONTENT = "SettingAboutContent";

    /**
     * Spelled "LetsmeetMatch", so a case-sensitive comparison does not match "LetsMeet" from
     * FragmentPageConfig or any other capitalization.
     */
    String ACTIVITY_INTENT_LETSMEET_MATCH = "LetsmeetMatch";
    // 跳转moment页面的意图
    String ACTIVITY_INTENT_MOMENTS_ACTIVITY = "MomentsActivity";
    // other user blog 页面的意图
    String ACTIVITY_INTENT_OTHER_USER_BLOG_ACTIVITY = "OtherUserBlogActivity";
    /**
     * "filter_bean" differs from the cache key "filter" in ACacheKeyConfig, so the two strings are
     * not interchangeable.
     */
    String ACTIVITY_INTENT_FILTER_BEAN = "filter_bean";

    // my profile页面的意图
    String ACTIVITY_INTENT_MY_PROFILE = "MyProfileActivity";
    // report 页面的意图
    String ACTIVITY_INTENT_REPORT = "ActivityReport";
    // verify preview 页面的意图
    String ACTIVITY_INTENT_VERIFY_PREVIEW = "ActivityVerifyPreview";

    // 是否同意允许使用其他身份使用Facebook
    String ACTIVITY_INTENT_IS_AGREED_USE_FACEBOOK_LOGIN = "is_use_facebook_login";

    String ACTIVITY_INTENT_IS_EMAIL_REQUESTED = "is_email_requested";
}
