/*
 * Holds one notification as plain fields with getters and setters, with two static nested payload
 * types, one filled per notification. All three classes implement Serializable, so a notification
 * and its nested payload can be written out and read back as a whole. The nested types are static,
 * so writing one never pulls in an outer instance, and a reader can build them alone. No method
 * checks or converts anything: every String stays null until set, and codes such as
 * notification_type keep their string form.
 */
package com.norrovel.dating.lib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A notification about a moment (activity_data) or a blog topic (blog_data); the id of the other one is empty.
 * notification_type: "21" like, "22" comment on a moment; seen is "1" once read.
 */
public class ActivityBlogNotificationBean implements Serializable {

    /**
     * Key of this notification, held as text exactly as set; nothing here compares it or checks
     * for repeats.
     */
    private String notification_id;
    private String notification_type;
    /**
     * Compare seen with the string "1" using equals, not as a boolean or number; null means it was
     * never set.
     */
    private String seen;
    /**
     * usr_id and user_item are set apart, so nothing here keeps this id equal to any id inside
     * user_item.
     */
    private String usr_id;
    private UserItemBean user_item;
    /**
     * For a notification about a blog topic this may stay null, so callers test getActivity_data
     * before reading its fields; the same holds for blog_data the other way round.
     */
    private ActivityDataBean activity_data;
    private BlogDataBean blog_data;

    /**
     * The moment a notification is about.
     */
    public static class ActivityDataBean implements Serializable {

        private String activity_id;
        /**
         * A comment id beside the moment id, kept as a separate string that may be empty or null
         * when not sent.
         */
        private String activity_comment_id;
        /**
         * The moment carries a list of pictures, while the blog payload below carries one picture
         * string, so the two are read differently.
         */
        private List<PictureBean> new_images;
        private String activity_desc;
        private String activity_title;

        public String getActivity_id() {
            return activity_id;
        }

        public void setActivity_id(String activity_id) {
            this.activity_id = activity_id;
        }

        public String getActivity_comment_id() {
            return activity_comment_id;
        }

        public void setActivity_comment_id(String activity_comment_id) {
            this.activity_comment_id = activity_comment_id;
        }

        public List<PictureBean> getNew_images() {
            return new_images;
        }

        public void setNew_images(List<PictureBean> new_images) {
            this.new_images = new_images;
        }

        public String getActivity_desc() {
            return activity_desc;
        }

        public void setActivity_desc(String activity_desc) {
            this.activity_desc = activity_desc;
        }

        public String getActivity_title() {
            return activity_title;
        }

        public void setActivity_title(String activity_title) {
            this.activity_title = activity_title;
        }
    }

    /**
     * The blog topic a notification is about.
     */
    public static class BlogDataBean implements Serializable {

        /**
         * All topic values stay strings as set, with no parsing or checks, like the moment payload
         * above.
         */
        private String topic_id;
        private String picture;
        private String topic;
        /**
         * Stored as a plain username string next to the topic text, not as a user object.
         */
        private String blog_mentioned_username;

        public String getTopic_id() {
            return topic_id;
        }

        public void setTopic_id(String topic_id) {
            this.topic_id = topic_id;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public String getBlog_mentioned_username() {
            return blog_mentioned_username;
        }

        public void setBlog_mentioned_username(String blog_mentioned_username) {
            this.blog_mentioned_username = blog_mentioned_username;
        }
    }

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public void setNotification_type(String notification_type) {
        this.notification_type = notification_type;
    }

    public String getSeen() {
        return seen;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }

    public String getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
    }

    public UserItemBean getUser_item() {
        return user_item;
    }

    public void setUser_item(UserItemBean user_item) {
        this.user_item = user_item;
    }

    public ActivityDataBean getActivity_data() {
        return activity_data;
    }

    public void setActivity_data(ActivityDataBean activity_data) {
        this.activity_data = activity_data;
    }

    public BlogDataBean getBlog_data() {
        return blog_data;
    }

    public void setBlog_data(BlogDataBean blog_data) {
        this.blog_data = blog_data;
    }
}
