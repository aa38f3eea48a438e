package com.bralefen.live.view.sticker.v2;

import android.content.Context;

/** A sticker of the user's own image. */
public class StickerLocalImageView extends StickerItemBaseView {
    public StickerLocalImageView(Context context) {
        super(context);
    }

    @Override
    public void bindData(StickerItemData data) {
        super.bindData(data);
        showImage();
    }
}
