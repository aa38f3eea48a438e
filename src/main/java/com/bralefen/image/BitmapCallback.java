package com.bralefen.image;

import android.graphics.Bitmap;

/** Told when a bitmap it asked for has been loaded. */
public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
