package com.bralefen.checkin.bean;

/** Posted on the event bus when the check-in state changes; type 3 asks the check-in page to reload. */
public class CheckinEvent {
    public int type;

    public CheckinEvent(int type) {
        this.type = type;
    }
}
