package com.bralefen.newimchat.repeatgift.send;

import com.bralefen.giftnew.observer.GiftEventSubject;

/** Repeat-gift sending of a gift bar; it works through the bar's gift event subject. */
public class ImChatViewSendRePeatGiftManager {
    private GiftEventSubject eventSubject;

    public void setEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
    }
}
