package com.utils.base;

/**
 * Stand-in for the media core's thumbnail extractor (the native core is not available): begin
 * opens nothing and no thumbnail is ever made, so its listener hears nothing.
 */
public class BaseEditThumb {
    public interface edit_thumb_cb {
        void onPrepared(int status, int extra);

        void onComplete();

        void onImageReady(int nameIdx, long pts);

        void onErr(int what, int extra);
    }

    private edit_thumb_cb m_listen = null;

    public void set_listen(edit_thumb_cb listen) {
        m_listen = listen;
    }

    /** Extracts a thumbnail every gap ms of url into picPath, names counted from nameOffset. */
    public int begin(int codecStyle, String url, String picPath, int gap, int nameOffset) {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int reset() {
        return 0;
    }

    public int release() {
        m_listen = null;
        return 0;
    }
}
