package com.norrovel.dating.lib.event;

/**
 * Touches on the main screen's banner: closing it, dragging it by yOffset, and whether its items
 * may be clicked while it moves.
 */
public interface BannerTouchListener {

    public void onCloseBanner();

    public void moveBanner(float yOffset);

    /**
     * This is false while the banner moves, so a drag is not taken as an item click.
     */
    public void setClickable(boolean isClickable);
}
