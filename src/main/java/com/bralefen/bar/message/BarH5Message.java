package com.bralefen.bar.message;

/**
 * A message of the bar room for the running game page (bar.BarGameActivity): mText is the JSON
 * that the page's registered message channel receives.
 */
public class BarH5Message {
    public String mText;

    public BarH5Message(String text) {
        this.mText = text;
    }
}
