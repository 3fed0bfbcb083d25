package com.norrovel.dating.spark.event;

/**
 * The spark cooling time ran out.
 */
public class LetsMeetCoolingStopEvent {
}
