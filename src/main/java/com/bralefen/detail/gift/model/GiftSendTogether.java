package com.bralefen.detail.gift.model;

/**
 * The "send together" setting of a gift, read with Gson from its property's "send_together".
 * (Written from another list with only what the gift beans need.)
 */
public class GiftSendTogether {
    /** Seconds within which the next gift continues the sequence. */
    public int allow_repeat_duration;
}
