/*
 * Collects string constants for data passed between screens, plus a few plain values that sit next
 * to them. Interface fields are implicitly public static final, and their values are copied into
 * every class that reads them. Lookups match the exact string, so a sender and a reader must share
 * the same value. Two keys with the same string would overwrite each other in one bundle; every
 * value shown here is distinct.
 */
package com.norrovel.dating.lib.config;

public interface IntentExtraDataKeyConfig {

    // common intent extra data key
    String EXTRA_MENU = "extra_menu";
    String EXTRA_OPEN_FROM = "extra_open_from";
    String EXTRA_TARGET_OPEN_PAGE = "extra_target_open_page";
    String EXTRA_TARGET_PAGE = "extra_target_page";
    /**
     * The value keeps the same spelling as the constant name, taeget, and it matches only that
     * exact string.
     */
    String EXTRA_TAEGET_MENU_ITEM = "extra_taeget_menu_item";

    String EXTRA_OLD_PHOTO_PATH = "oldPhotoUri";
    String EXTRA_PHOTO_PATH = "photoUri";
    String EXTRA_PHOTO_IS_CAPTURE = "photoIsCapture";
    String EXTRA_MESSAGE_USER_BEAN = "messageUser";
    /**
     * "messageUserID" is its own key, separate from "messageUser" above, so a bean and its id can
     * travel side by side.
     */
    String EXTRA_MESSAGE_USER_BEAN_ID = "messageUserID";
    String EXTRA_MESSAGE_USER_IS_BLOCK="messageUserIsBlock";
    String EXTRA_MESSAGE_USER_PROFILE_BEAN = "messageUserProfile";
    String EXTRA_MESSAGE_BODY = "message_body";
    String EXTRA_MESSAGE_SENT_STATUS = "sent_status";
    String EXTRA_MESSAGE_ID="message_id";

    String EXTRA_ENTER_FROM_NOTIFICATION = "enter_from_notification";
    String EXTRA_TARGET_TAB = "target_tab";
    String EXTRA_FROM_ME = "EXTRA_FROM_ME";
    String EXTRA_PROFILE_FROM = "profile_from";

    String EXTRA_USER_PROFILE_ID = "user_profile_id";

    String EXTRA_USER_PROFILE_BEAN = "user_profile";
    String EXTRA_USER_PROFILE_ITEM_BEAN = "user_profile_item";

    String EXTRA_OPEN_LOCK_FROM_DISPATHER = "open_validate_lock_from_disppatch";

    /**
     * The next two values differ in spelling and in underscores, so they are separate keys and
     * neither finds data stored under the other.
     */
    String PHOTO_UPLOAD_FROM_ADD_PHOTO_ACTIVITY = "photo_upload_from_add_photo_activity";
    String PHTOT_UPLOAD_FROM_ADDPHOTOACTIVITY = "phtot_upload_from_addphotoactivity";

    // File Downlaod
    String EXTRA_DOWNLOADURL = "EXTRA_DOWNLOADURL";
    String EXTRA_DOWNLOADURL_APPNAME = "EXTRA_DOWNLOADURL_APPNAME";
    String EXTRA_DOWNLOADURL_MD5 = "EXTRA_DOWNLOADURL_MD5";

    // IMAGE Selector
    String EXTRA_IMPORT_PHOTO_RETURNURL = "EXTRA_IMPORT_PHOTO_RETURNURL";
    /**
     * Its value, "ImageSelectorCallFrom", does not follow the constant's name the way its
     * neighbors' values do.
     */
    String EXTRA_IMPORT_PHOTO_TYPE = "ImageSelectorCallFrom";
    String EXTRA_IMPORT_PHOTO_ALBUMS = "EXTRA_IMPORT_PHOTO_ALBUMS";
    String EXTRA_IMPORT_PHOTO_ALBUMS_ALREADYNUMBER = "EXTRA_IMPORT_PHOTO_ALBUMS_ALREADYNUMBER";
    String EXTRA_IMPORT_PHOTO_ALBUMS_MAXNUMBER = "EXTRA_IMPORT_PHOTO_ALBUMS_MAXNUMBER";
    String EXTRA_IMPORT_PHOTO_URLS = "EXTRA_IMPORT_PHOTO_URLS";

    String EXTRA_COMMON_ARRAY_BEAN_ID = "common_array_bean_id";
    String EXTRA_BLOG_STATE = "extra_blog_state";
    String EXTRA_BLOG_ID = "extra_blog_id";

    String EXTRA_CONNECTION_SHOW_PAGE = "EXTRA_CONNECTION_SHOW_PAGE";

    String EXTRA_ACTIVITY_ID = "activity_id";
    String EXTRA_ACTIVITY_IS_NEED_TITLE = "activity_need_title";
    String EXTRA_ACTIVITY_IS_NEED_MENU = "activity_need_menu";
    String EXTRA_ACTIVITY_MATCH_GENDER = "activity_match_gender";
    String EXTRA_ACTIVITY_PROFILE_ID = "activity_profile_id";

    // reprot page value
    String EXTRA_REPORT_LIST = "reportList";

    // message activity extras key
    String EXTRA_MESSAGE_GROUP_CHAT_LIST="groupChatList";
    String EXTRA_MESSAGE_GROUP_CHAT_NAME="groupChatName";
    String EXTRA_MESSAGE_GROUP_CHAT_NATURAL_NAME="groupChatNaturalName";
    String EXTRA_MESSAGE_GROUP_CHAT_IS_OWNER="EXTRA_MESSAGE_GROUP_CHAT_IS_OWNER";

    String EXTRA_MY_PROFILE_NEED_SCROLL="EXTRA_MY_PROFILE_NEED_SCROLL";
    // 推送id
    String EXTRA_NOTIFICATION_ID="notification_id";
    // 推送的时间
    String EXTRA_ACTIVITY_TIME="activity_time";
    // 推送的类型
    String EXTRA_ACTIVITY_TYPE="activity_type";
    String EXTRA_ACTIVITY_OFFSET="activity_offset";
    String EXTRA_MESSAGE_RATE_US="messageRateUs";

    /**
     * The value is just "notification", which matches neither "enter_from_notification" nor
     * "notification_id" above.
     */
    String EXTRA_OPEN_FROM_NOTIFICATION = "notification";

    String EXTRA_MOMENTS_OUT = "EXTRA_MOMENTS_OUT";

    /**
     * This constant has no EXTRA_ prefix, and its value "login_type_normal" is a different string
     * from the "login_type" key on the next line.
     */
    String LOGIN_TYPE_NORMAL = "login_type_normal";
    String EXTRA_LOGIN_TYPE = "login_type";

    /**
     * The ints 0 and 1 next to the verify_type key are numbers, not string keys, so any code that
     * compares against them depends on these exact values.
     */
    int VERIFY_TYPE_PHOTO = 0;
    int VERIFY_TYPE_INCOME = 1;
    String EXTRA_VERIFY_TYPE = "verify_type";
    String EXTRA_NEED_OPEN_MAIN = "extra_need_open_main";
    String EXTRA_IS_BACK_TO_PATTERN_PAGE = "is_back_to_pattern_page";
    String EXTRA_IS_APPROVE_ACCESS = "is_approve_access";
    String EXTRA_SET_LOCK_PATTERN_HELP = "SetLockPattern_EXTRA_SET_LOCK_PATTERN_HELP";
    String EXTRA_PROFILE_BLOCKED = "profile_blocked";
    String EXTRA_IS_IGNORE_PROFILE_HIDDEN = "is_ignore_profile_hidden";
    String EXTRA_IS_NEED_SHOW_USERNAME = "EXTRA_IS_NEED_SHOW_USERNAME";
    String EXTRA_BLOCK_STATUS = "block_status";
    String EXTRA_IS_ALL_QUESTION_ANSWERED = "is_all_question_answered";
    String EXTRA_NEED_FOOTER = "need_footer";

    // start login service type
    String EXTRA_START_LOGIN_SERVICE_TYPE = "EXTRA_START_LOGIN_SERVICE_TYPE";

    String EXTRA_IS_VERIFY_PHOTO = "is_verify_photo";

    // moments 评论的id
    String EXTRA_MOMENTS_COMMENT_ID = "moments_comment_id";

    /**
     * "momentId" and "username" have no extra_ prefix, and "username" is distinct from
     * "intent_username" in ActivityIntentConfig.
     */
    String EXTRA_MOMENT_ID = "momentId";
    String EXTRA_USERNAME = "username";



}
