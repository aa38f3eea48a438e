package com.bralefen.contacts.eventbus;

/** Posted when a chat screen closes, with the call-back type its opener gave it. */
public class ImChatCallBackModel {
    public int callBackType;
}
