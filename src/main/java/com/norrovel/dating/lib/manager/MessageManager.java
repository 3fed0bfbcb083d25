package com.norrovel.dating.lib.manager;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

/**
 * Chat side of the app as seen from the shared code. The implementation lives in the message
 * module and is created by class name (ClazzConfig.CLAZZ_MESSAGE_MANAGER), so it needs a public
 * no-argument constructor.
 */
public interface MessageManager {

    /**
     * Opens the message database of the current user.
     */
    void initDB();

    /**
     * Stores the block state (1 blocked, 0 not) of a chat partner.
     */
    void updateBlockStatus(int userId, int status);

    void clearCacheGroupChat();

    void disconnectServer();

    /**
     * Removes the chat users stored for the logged-in account.
     */
    void deleteAllUser();

    /**
     * Sends a text message to the given user, e.g. that private photos were shared with him.
     */
    void sendShareMessage(UserProfileItemBean userProfileItemBean, String body);
}
