package com.bralefen;

import android.content.Context;

import com.bralefen.base.BaseApplication;
import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;

/** The app's memory caches; releaseMemory empties them when the system runs low on memory. */
public class CacheManager {

    /** Clears the image caches of Glide and Fresco (their disk caches stay). */
    public static void releaseMemory() {
        Context context = BaseApplication.getContext();
        if (context != null) {
            Glide.get(context).clearMemory();
        }
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }
}
