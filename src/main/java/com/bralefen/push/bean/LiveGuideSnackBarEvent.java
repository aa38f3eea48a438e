package com.bralefen.push.bean;

/** A tick of the live guide bar's countdown (posted on the event bus); 0 ends the bar. */
public class LiveGuideSnackBarEvent {
    public int countDownTime;

    public LiveGuideSnackBarEvent(int countDownTime) {
        this.countDownTime = countDownTime;
    }
}
