package com.bralefen.imgift.event;

/**
 * Posted when a gift in a gift panel is long-pressed: the gift's id and the page its long-press
 * tag leads to.
 */
public class GiftLongClickEvent {
    public String url;
    public String giftId;
}
