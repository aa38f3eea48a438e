package com.bralefen.redpacket;

/** Posted on the event bus once a red packet was sent: the gift panels close. */
public class SendRedPacketResultBean {
    public boolean success;
}
