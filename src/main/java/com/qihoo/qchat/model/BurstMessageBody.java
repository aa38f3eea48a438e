package com.qihoo.qchat.model;

/**
 * "Burn after reading" picture request: the text plus how often it was clicked (kept in the
 * message's ext as {"click": n}).
 */
public class BurstMessageBody extends TextMessageBody {

    private int clickCount;

    public BurstMessageBody(String message) {
        super(message);
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }
}
