package com.bralefen.live.bean;

import com.bralefen.live.faceu.FaceuDirsKt;

import java.io.File;

/** A sticker of the live's sticker panel: fenlei_id 1 is the user's own image, 2 an image sticker, 3 a text sticker. */
public class StickerItem {
    public String texiao_id;
    public String texiao_url;
    public String texiao_text;
    public int fenlei_id;
    public int supportWebp;

    public boolean isLocalImage() {
        return fenlei_id == 1;
    }

    public boolean isText() {
        return fenlei_id == 3;
    }

    /** The downloaded sticker's folder (its config and images) under the face-effect folder. */
    public String getFolderPath() {
        return FaceuDirsKt.getFaceuDir() + File.separator + texiao_id;
    }
}
