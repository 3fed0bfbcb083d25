package com.norrovel.dating.spark.event;

/**
 * A spark round was played through; the screen moves on to cooling.
 */
public class LeetsmeetChooseMatchEvent {
}
