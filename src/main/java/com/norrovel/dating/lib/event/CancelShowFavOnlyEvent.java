package com.norrovel.dating.lib.event;

/**
 * The dialog for "show to favourites only" was cancelled; the switch goes back to the saved state.
 */
public class CancelShowFavOnlyEvent implements BaseEvent {
}
