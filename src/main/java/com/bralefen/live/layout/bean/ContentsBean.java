package com.bralefen.live.layout.bean;

/**
 * One seat of a party room's link layout (an entry of the layout's "contents", read with Gson):
 * what the seat holds. (Written from its callers with only what they read.)
 */
public class ContentsBean {

    public ContentBean content;

    public ContentBean getContent() {
        return content;
    }
}
