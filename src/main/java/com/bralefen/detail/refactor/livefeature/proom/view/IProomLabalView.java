package com.bralefen.detail.refactor.livefeature.proom.view;

import android.graphics.Bitmap;

/** The gift label slot of a seat's cover: shown or hidden, holding the label's image. */
public interface IProomLabalView {

    void setVisibility(int visibility);

    void setImageBitmap(Bitmap bitmap);
}
