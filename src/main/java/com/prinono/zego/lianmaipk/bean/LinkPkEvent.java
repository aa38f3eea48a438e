package com.prinono.zego.lianmaipk.bean;

/** A link PK event posted on the event bus; eventType 1 accepts a pending invite. */
public class LinkPkEvent {
    public int eventType;
}
