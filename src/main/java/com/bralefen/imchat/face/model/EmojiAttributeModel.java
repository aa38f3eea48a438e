package com.bralefen.imchat.face.model;

/**
 * One emoji type (a tab of the emoji panel): its id, its tab icon, and the range of pages it
 * takes in the panel's pager (firstIndex to lastIndex, pageCount pages).
 */
public class EmojiAttributeModel {
    public int typeId;
    public int pageCount;
    public int iconRes;
    public int firstIndex;
    public int lastIndex;

    public EmojiAttributeModel() {
    }

    public EmojiAttributeModel(int typeId, int pageCount, int iconRes) {
        this.typeId = typeId;
        this.pageCount = pageCount;
        this.iconRes = iconRes;
    }
}
