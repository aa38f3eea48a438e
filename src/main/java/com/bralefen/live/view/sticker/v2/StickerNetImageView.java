package com.bralefen.live.view.sticker.v2;

import android.content.Context;

/** An image sticker downloaded from the sticker panel. */
public class StickerNetImageView extends StickerItemBaseView {
    public StickerNetImageView(Context context) {
        super(context);
    }

    @Override
    public void bindData(StickerItemData data) {
        super.bindData(data);
        showImage();
    }
}
