package com.bralefen.imchat.model;

/**
 * One message of the official account as its list shows it: viewType 1 is the card layout
 * (title, cover), 0 the plain one; showTime is the formatted time of the push.
 */
public class OfficalMessageEntry {
    public int viewType;
    public String title;
    public String contents;
    public String scheme;
    public int innertype;
    public String mText;
    public String cover;
    public int status;
    public String showTime;
}
