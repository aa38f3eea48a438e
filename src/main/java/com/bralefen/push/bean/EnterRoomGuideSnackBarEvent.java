package com.bralefen.push.bean;

/** A tick of the enter-room guide bar's countdown (posted on the event bus); 0 ends the bar. */
public class EnterRoomGuideSnackBarEvent {
    public int countDownTime;

    public EnterRoomGuideSnackBarEvent(int countDownTime) {
        this.countDownTime = countDownTime;
    }
}
