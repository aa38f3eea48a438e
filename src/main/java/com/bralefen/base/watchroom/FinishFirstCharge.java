package com.bralefen.base.watchroom;

/**
 * Event posted on the app's EventBus when the first-charge flow of a watch room has finished
 * (WatchRoomDialogWatcher posts it; the live room's fragment receives it).
 */
public class FinishFirstCharge {
}
