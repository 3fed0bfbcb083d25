package com.norrovel.dating.spark.model;

import java.io.Serializable;

/**
 * The spark game state kept between visits: first visit, first dislike, rounds played and when cooling began.
 */
public class LetsMeetStatus implements Serializable {

    /**
     * Both flags start true for a status that was never saved.
     */
    public boolean isFirst = true;
    public boolean isFirstDislike = true;
    public int round;
    public long time; // when the cooling began, 0 when it has not
    /**
     * When true, a like opens the open-profile dialog instead of being sent.
     */
    public boolean isNeedOpenProfile;

}
