/*
 * Holds the server's counters of new items for the current user. The public int counters and the
 * two CountBean fields can be read or changed directly as well as through their accessors, while
 * the later counters and new_list are private. Two nested Serializable classes carry the detail:
 * CountBean wraps one count, and NewListBean holds the newest user for three kinds of notice.
 * Every int starts at 0.
 */
package com.norrovel.dating.lib.bean.profile;

import com.norrovel.dating.lib.bean.BaseBean;

import java.io.Serializable;

/**
 * Counters of new things for the current user, as refresh_notice answers them.
 * The App keeps one copy in cache_noticeBean that the screens read and reset.
 */
public class NoticeBean extends BaseBean {

    /**
     * The public field and its getter and setter reach the same value, so a direct write such as
     * message_count = 0 is seen by getMessage_count().
     */
    public int message_count;
    public int new_meet_count;
    public int meet_like_me_count;
    public int friend_request_count;
    public int moment_new_notification_count;
    public int new_blog_comment_count;
    // Zero counts until the first refresh: the main screen reads them before it arrives.
    public CountBean interested_count = new CountBean();
    /**
     * Non-null from construction like interested_count, but setViewed_count(null) undoes that and
     * makes getViewed_count().getNew_count() throw.
     */
    public CountBean viewed_count = new CountBean();
    /**
     * Private, unlike the counters above, so these are reached only through their getters and
     * setters.
     */
    private int requested_private_album_count;
    private int new_request_my_photo_num;
    private int new_notification_cnt;
    private int profile_comments_cnt_new;
    /**
     * No default, unlike the two CountBean fields: it stays null until an answer fills it, so each
     * read needs a null check, and each of its three users may be null in turn.
     */
    private NewListBean new_list;

    /**
     * A counter with the number of new items in it.
     */
    public static class CountBean implements Serializable {

        /**
         * Starts at 0, so a CountBean created by default reports no new items.
         */
        private int new_count;

        public int getNew_count() {
            return new_count;
        }

        /**
         * No range check, so a negative count is stored as given.
         */
        public void setNew_count(int new_count) {
            this.new_count = new_count;
        }
    }

    /**
     * The newest user of each kind of notice.
     */
    public static class NewListBean implements Serializable {

        /**
         * Each entry is independent and starts null, so one kind can be present while the others
         * are not.
         */
        private BannerUserProfileInfo meet_like_me;
        private BannerUserProfileInfo viewed;
        private BannerUserProfileInfo favorite_me;

        public BannerUserProfileInfo getMeet_like_me() {
            return meet_like_me;
        }

        public void setMeet_like_me(BannerUserProfileInfo meet_like_me) {
            this.meet_like_me = meet_like_me;
        }

        public BannerUserProfileInfo getViewed() {
            return viewed;
        }

        public void setViewed(BannerUserProfileInfo viewed) {
            this.viewed = viewed;
        }

        public BannerUserProfileInfo getFavorite_me() {
            return favorite_me;
        }

        public void setFavorite_me(BannerUserProfileInfo favorite_me) {
            this.favorite_me = favorite_me;
        }
    }

    public int getMessage_count() {
        return message_count;
    }

    public void setMessage_count(int message_count) {
        this.message_count = message_count;
    }

    public int getNew_meet_count() {
        return new_meet_count;
    }

    public void setNew_meet_count(int new_meet_count) {
        this.new_meet_count = new_meet_count;
    }

    public int getMeet_like_me_count() {
        return meet_like_me_count;
    }

    public void setMeet_like_me_count(int meet_like_me_count) {
        this.meet_like_me_count = meet_like_me_count;
    }

    public int getFriend_request_count() {
        return friend_request_count;
    }

    public void setFriend_request_count(int friend_request_count) {
        this.friend_request_count = friend_request_count;
    }

    public int getMoment_new_notification_count() {
        return moment_new_notification_count;
    }

    public void setMoment_new_notification_count(int moment_new_notification_count) {
        this.moment_new_notification_count = moment_new_notification_count;
    }

    public int getNew_blog_comment_count() {
        return new_blog_comment_count;
    }

    public void setNew_blog_comment_count(int new_blog_comment_count) {
        this.new_blog_comment_count = new_blog_comment_count;
    }

    public CountBean getInterested_count() {
        return interested_count;
    }

    /**
     * Passing null here removes the zero CountBean the field starts with, and readers that call
     * getNew_count() on it then throw.
     */
    public void setInterested_count(CountBean interested_count) {
        this.interested_count = interested_count;
    }

    public CountBean getViewed_count() {
        return viewed_count;
    }

    public void setViewed_count(CountBean viewed_count) {
        this.viewed_count = viewed_count;
    }

    public int getRequested_private_album_count() {
        return requested_private_album_count;
    }

    public void setRequested_private_album_count(int requested_private_album_count) {
        this.requested_private_album_count = requested_private_album_count;
    }

    public int getNew_request_my_photo_num() {
        return new_request_my_photo_num;
    }

    public void setNew_request_my_photo_num(int new_request_my_photo_num) {
        this.new_request_my_photo_num = new_request_my_photo_num;
    }

    public int getNew_notification_cnt() {
        return new_notification_cnt;
    }

    public void setNew_notification_cnt(int new_notification_cnt) {
        this.new_notification_cnt = new_notification_cnt;
    }

    public int getProfile_comments_cnt_new() {
        return profile_comments_cnt_new;
    }

    public void setProfile_comments_cnt_new(int profile_comments_cnt_new) {
        this.profile_comments_cnt_new = profile_comments_cnt_new;
    }

    public NewListBean getNew_list() {
        return new_list;
    }

    /**
     * Replaces the whole NewListBean; passing null clears all three banner users at once.
     */
    public void setNew_list(NewListBean new_list) {
        this.new_list = new_list;
    }
}
