package com.norrovel.dating.lib.event;

/**
 * The dialog for "hide from all" was cancelled; the switch goes back to the saved state.
 */
public class CancelHideFromAllDialogEvent implements BaseEvent {
}
