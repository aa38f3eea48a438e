package com.bralefen.live.view.sticker.v2;

import java.util.ArrayList;

/** The stickers of the last live, kept to put back on the next one. */
public class StickerCacheData {
    public ArrayList<StickerItemData> list;
}
