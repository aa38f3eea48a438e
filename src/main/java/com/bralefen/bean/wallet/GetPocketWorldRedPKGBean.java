package com.bralefen.bean.wallet;

/**
 * The world red packets of a room, as the room's pocket answer carries them under
 * "world_redpacket" (read with Gson): has_redpacket counts the packets waiting in the room, 0 when
 * there are none.
 */
public class GetPocketWorldRedPKGBean {
    public long has_redpacket;
}
