package com.bralefen.push.bean;

/** A push about a live's sticker: the sticker (by id, or a text sticker by its words) and the message to show. */
public class PushStickerBean {
    public String stickerId;
    public String mStickerText;
    public String toast;
}
