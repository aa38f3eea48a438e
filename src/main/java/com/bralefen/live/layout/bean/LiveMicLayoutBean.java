package com.bralefen.live.layout.bean;

/**
 * Seat layout of a party room's link, as a room message carries it under "link" (read with Gson).
 * (Written from another list with only what the room chat beans need.)
 */
public class LiveMicLayoutBean {
}
