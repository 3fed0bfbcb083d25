/*
 * Names the fragment pages as string constants. Every value is distinct, so a lookup by exact
 * string picks at most one page.
 */
package com.norrovel.dating.lib.config;

public interface FragmentPageConfig {

    String FRAGMENT_PAGE_BROWSE = "Browse";
    String FRAGMENT_PAGE_CONNECTION = "Connection";
    String FRAGMENT_PAGE_LUXURY_SHOW = "LuxuryShow";
    String FRAGMENT_PAGE_MESSAGE = "Message";
    /**
     * Unlike its neighbors, this value keeps the Fragment suffix, and the constant name has no
     * PAGE part.
     */
    String FRAGMENT_NEARBY = "NearByFragment";
    String FRAGMENT_PAGE_CHAT_ROOM = "Chatroom";
    String FRAGMENT_PAGE_SETTING = "Setting";
    String FRAGMENT_PAGE_SEARCH = "Search";
    String FRAGMENT_PAGE_BLOG_MOSTRECENT = "BlogMostRecent";
    String FRAGMENT_PAGE_BLOG_MOSTACTIVE = "BlogMostActive";
    String FRAGMENT_PAGE_MY_BLOG = "MyBlog";
    String FRAGMENT_PAGE_BLOG_ALL = "BlogAll";
    String FRAGMENT_PAGE_BLOG_MAIN = "BlogMain";
    /**
     * "Moments" differs from "AllMoments" below, even though the two constant names differ only by
     * a final S.
     */
    String FRAGMENT_PAGE_MOMENTS = "Moments";
    String FRAGMENT_PAGE_MY_PROFILE = "MyProfile";
    String FRAGMENT_PAGE_LETSMEET = "LetsMeet";
    /**
     *  moments all page
     */
    String FRAGMENT_PAGE_MOMENT = "AllMoments";
    /**
     *  user profile page
     */
    String FRAGMENT_USER_PROFILE = "UserProfileFragment";

}
