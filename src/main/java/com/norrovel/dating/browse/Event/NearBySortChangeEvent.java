package com.norrovel.dating.browse.Event;

/**
 * The sort order of the nearby list was changed; the list loads again with it.
 */
public class NearBySortChangeEvent {
}
