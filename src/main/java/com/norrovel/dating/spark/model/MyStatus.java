package com.norrovel.dating.spark.model;

/**
 * Whether the spark game is cooling down now. type: 0 no cooling limit, 1 timed cooling (gold), 2 daily cooling.
 */
public class MyStatus {

    public boolean isCooling;
    public int type;
    /**
     * Only meaningful for type 1.
     */
    public long remainTime; // ms left of a timed cooling

}
