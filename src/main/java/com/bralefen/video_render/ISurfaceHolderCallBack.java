package com.bralefen.video_render;

import android.graphics.SurfaceTexture;

/** Told when the texture of a second render view (a camera preview) can be drawn into, with its size. */
public interface ISurfaceHolderCallBack {
    void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height);
}
