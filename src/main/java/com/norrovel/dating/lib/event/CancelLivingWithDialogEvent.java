package com.norrovel.dating.lib.event;

/**
 * The dialog for "hide living with" was cancelled; the switch goes back to the saved state.
 */
public class CancelLivingWithDialogEvent implements BaseEvent {
}
