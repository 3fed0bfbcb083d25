package com.norrovel.dating.lib.config;

/**
 * Every value is a cache key, so changing a string orphans data already stored under the old one.
 */
public interface ACacheKeyConfig {

    String ACACHE_KEY_FIRST_IN_TIME = "first_in_time";

    // store register bean
    String ACACHE_KEY_REGISTER_BEAN = "acache_key_register_bean";
    // indicate is qualite
    String ACACHE_KEY_FIRST_QUALITE = "acache_key_first_qualite";
    // indicate im login state
    String ACACHE_KEY_IS_IM_STATE = "acache_key_is_im_state";
    // indicate is contact synchronized
    String ACACHE_KEY_IS_CONTACT_SYNCHRONIZED = "acache_key_is_contact_synchronized";

    // frist time user enter the match page
    String ACACHE_KEY_LETSMEET_ISNEWCOMER = "letsmeet_isNewComer";
    // first time user enter match the new user
    String ACACHE_KEY_LETSMEET_ISNEWMATCH = "letsmeet_isNewMatch";
    // first time user slides in match
    String ACACHE_KEY_LETSMEET_ISNEWSLIDE = "letsmeet_isNewSlide";
    // first time user do match manually
    String ACACHE_KEY_LETSMEET_CHOOSE = "letsmeet_choose";
    // times user operate match manually
    String ACACHE_KEY_LETSMEET_KEY_TIMES = "letsmeet_times";
    // who like me setting
    String ACACHE_KEY_LETSMEET_VIEW_WHO_LIKE_YOU = "letsmeet_view_who_like_you";

    // lets_meet status
    String ACACHE_KEY_LETSMEET_STATUS = "lets_meet_status";
    // letsmeet like data
    String ACACHE_KEY_LETSMEET_KEY_LIKE_DATA = "letsmeet_like_data";
    // letsmeet failed data
    String ACACHE_KEY_LETSMEET_KEY_FAILED_DATA = "letsmeet_failed_data";
    // letsmeet time
    String ACACHE_KEY_LETSMEET_KEY_TIME = "letsmeet_time";
    /**
     * These counters and the game entry share the "letsmeet_" prefix with the keys above and must
     * stay distinct from them.
     */
    String ACACHE_KEY_LETSMEET_KEY_LIKED_COUNT = "letsmeet_liked_count";
    String ACACHE_KEY_LETSMEET_KEY_DISLIKED_COUNT = "letsmeet_disliked_count";
    String ACACHE_KEY_LETSMEET_KEY_MATCH_COUNT = "letsmeet_match_count";
    String ACACHE_KEY_LETSMEET_GAME = "letsmeet_game";

    /**
     * Unlike most keys these are upper case or unprefixed, so a new key must be checked against
     * them for collisions.
     */
    String ACACHE_KEY_USER_PROFILE_REPORT = "REPORT";
    String ACACHE_KEY_MESSAGE_TIPS_SHOW = "ACACHE_KEY_MESSAGE_TIPS_SHOW";
    // if need show add photo tips page on blog
    String SHOW_ADD_PHOTO_NOTIFICATION = "show_add_photo_notification";
    // if need show update version
    String ACACHE_KEY_UPDATE_SHOW = "ACACHE_KEY_UPDATE_SHOW";

    String ACACHE_KEY_FILTERBEAN = "filter";
    String ACACHE_KEY_FIRST_BANNER = "first_banner_day";

    // reta us begin time
    String ACACHE_KEY_RETA_US_TIME = "reta_us_time";
    // reta us can started
    String ACACHE_KEY_RETA_US_AFTER_30 = "reta_us_after_30";
    // reta us state
    String ACACHE_KEY_RETA_US_10_MESSAGES = "reta_us_10_message";
    // reta us versio code
    String ACACHE_KEY_RETA_US_VERSION_CODE = "reta_us_version_code";

    /**
     * Keys for stored login name and password; renaming them loses the saved values on the next
     * read.
     */
    String ACACHE_PASS_WORD = "acache_pass_word";
    String ACACHE_USER_NAME = "acache_user_name";
    String ACACHE_KEY_CHATROOM_ONLINE_STATE = "chatroom_online_state";
    String ACACHE_KEY_ENV = "mason_env";
    String ACACHE_KEY_MOMENTS_FILTER = "moments_filter";
    String LOCK_IS_SHOW = "SetLockPatternActivity_is_show";
    String ACACHE_KEY_LOCK_PATTERN_PASSWORD = "lock_pattern_password";
    String ACACHE_KEY_VERSION_CODE = "acache_key_version_code";
    String ACACHE_KEY_PROFIILE_COMPLETION_TIME = "profile_completion_time";
    String ACACHE_KEY_NEARBY_SORT = "nearby_sort";
    String ACACHE_KEY_SEARCH_HISTORY = "search_history";

    String ACACHE_KEY_FIRST_LOGIN_TOAST = "first_login_toast";

    /**
     * Mixed case is part of the key; changing the case makes it a different key.
     */
    String ACACHE_KEY_Contact_MessageID = "ACACHE_KEY_Contact_MessageID";

    // chat show upgrade tip
    String ACACHE_KEY_CHAT_SHOW_UPGRADE_TIP = "chat_show_upgrade_tip";

    // 最后一次获取Comments的时间
    String CACHE_KEY_LAST_UPDATE_COMMENT_TIME = "_last_update_commment_time";
    // 最后一次获取Likes的时间
    String CACHE_KEY_LAST_UPDATE_LIKE_TIME = "_last_update_like_time";

}
