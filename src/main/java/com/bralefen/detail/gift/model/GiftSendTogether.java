package com.bralefen.detail.gift.model;

/**
 * The "send together" setting of a gift, read with Gson from its property's "send_together".
 * (Written from another list with only what the gift beans need.)
 */
public class GiftSendTogether {
    /** How long, in seconds, a next send counts as part of the same round. */
    public int allow_repeat_duration;
}
