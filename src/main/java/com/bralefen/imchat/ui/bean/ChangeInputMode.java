package com.bralefen.imchat.ui.bean;

/**
 * Event the chat dialog posts on the event bus when its window shows (type 1) and when it is
 * dismissed (type 2).
 */
public class ChangeInputMode {
    public int type;
}
