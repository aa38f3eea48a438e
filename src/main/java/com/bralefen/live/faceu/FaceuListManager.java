package com.bralefen.live.faceu;

import android.text.TextUtils;

import java.io.File;

/** The downloaded face-effect stickers: a sticker is there when its folder is under the face-effect folder. */
public class FaceuListManager {
    private static final FaceuListManager instance = new FaceuListManager();

    public static FaceuListManager getInstance() {
        return instance;
    }

    public boolean hasSticker(String rid) {
        return !TextUtils.isEmpty(rid) && new File(FaceuDirsKt.getFaceuDir(), rid).isDirectory();
    }
}
