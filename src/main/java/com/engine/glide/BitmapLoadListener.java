package com.engine.glide;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/** Hears the outcome of GlideImageLoader.loadBitmap. */
public interface BitmapLoadListener {
    void onSuccess(@Nullable Bitmap bitmap);

    void onError();
}
