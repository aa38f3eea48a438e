package com.bralefen.video_render;

/** How showing a rendered gift goes: it starts, succeeds, fails, or its download fails; and its best moment. */
public interface IGiftShowListener {
    void onShowGiftError(IGiftInfo giftInfo);

    void onShowStart();

    void onShowSuccessed();

    void onDownloadFailed(IGiftInfo giftInfo);

    void onGiftBestTime();
}
