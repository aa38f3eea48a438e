package com.bralefen.detail.refactor.livefeature.gift;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IGiftLoadListener;

/**
 * Plays the PNG gifts of the big gift queue (written from BigGiftWrapper's calls): a gift whose
 * effect is a PNG picture is loaded and handed to the listener to show; the other gifts are left
 * to the wrapper's own path.
 */
public class PngGiftController {

    /** What shows a loaded gift by its kind, and what is told when its resource is not there. */
    public interface PngGiftListener {
        void showPlayListGift(IGiftInfo renderInfo, String dataPath);

        void showPngListGift(IGiftInfo renderInfo, String dataPath);

        void showH264Gift(IGiftInfo renderInfo, String dataPath, int remainPlayCount);

        void showWebmGift(IGiftInfo renderInfo, String dataPath, int remainPlayCount);

        void showPngGroupGift(IGiftInfo renderInfo, String dataPath);

        void onFullScreenFinished(int fullScreenType);

        void onDownloadFailed(IGiftInfo info);
    }

    private PngGiftListener listener;
    private IGiftInfo current;

    public PngGiftController(PngGiftListener listener) {
        this.listener = listener;
    }

    /** True when the gift is a PNG gift: its picture is loaded and shown, or the failure is told. */
    public boolean showGift(ChatGift gift) {
        if (gift == null || listener == null) {
            return false;
        }
        RenderGiftInfo info = new RenderGiftInfo(gift);
        if (!info.isPngGift()) {
            return false;
        }
        current = info;
        info.loadPng(new IGiftLoadListener() {
            @Override
            public void success(IGiftInfo giftInfo, String pngPath) {
                if (listener != null && giftInfo == current) {
                    listener.showPngListGift(giftInfo, pngPath);
                }
            }

            @Override
            public void fail(IGiftInfo giftInfo) {
                if (listener != null && giftInfo == current) {
                    listener.onDownloadFailed(giftInfo);
                }
            }
        });
        return true;
    }

    /** Forgets the gift being loaded; its result is no longer shown. */
    public void clear() {
        current = null;
    }

    public void destroy() {
        clear();
        listener = null;
    }
}
