package com.norrovel.dating.lib.event;

/**
 * Asks the notification page to go to the user's own moments.
 */
public class BlogNotificationToMyBlogEvent implements BaseEvent {
}
