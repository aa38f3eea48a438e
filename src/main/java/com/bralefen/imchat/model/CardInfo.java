package com.bralefen.imchat.model;

/**
 * The card that a card message shows: title (may be empty), text, guide line, icon (an image
 * address, or "default" for the app's logo) and the address a tap on the card opens.
 */
public class CardInfo {
    public String title;
    public String content;
    public String guide;
    public String icon;
    public String jumpUrl;
}
