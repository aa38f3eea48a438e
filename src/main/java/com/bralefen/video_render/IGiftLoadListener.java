package com.bralefen.video_render;

/** Result of loading a PNG gift's image: the path of the image, or failure. */
public interface IGiftLoadListener {
    void success(IGiftInfo giftInfo, String pngPath);

    void fail(IGiftInfo giftInfo);
}
