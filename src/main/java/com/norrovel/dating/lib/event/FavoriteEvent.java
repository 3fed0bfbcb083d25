package com.norrovel.dating.lib.event;

import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;

/**
 * A user was added to or removed from favourites; itemBean carries the new state.
 */
public class FavoriteEvent implements BaseEvent {
    public UserProfileItemBean itemBean;

    /**
     * Subscribers read the new favourite state from itemBean. The event has no flag of its own.
     */
    public FavoriteEvent(UserProfileItemBean itemBean) {
        this.itemBean = itemBean;
    }
}
