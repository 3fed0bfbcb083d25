package com.norrovel.dating.lib.event;

/**
 * A photo sent in a chat was reported.
 */
public class ReportSendPhotoEvent implements BaseEvent {
}
