package com.bralefen.screenrecorder;

/**
 * Composes a recorded clip into the video that PublishVideoManager uploads, and tells its one
 * listener how far it got. The latest listener replaces the earlier; release() drops it.
 */
public class ComposeVideoManager {

    public interface ComposeListener {
        void onComposeFinished();

        void onComposeProgress(int progress);

        void onComposeSuccess(int progress, String videoPath, String coverPath, int width, int height, long duration);
    }

    private static final ComposeVideoManager INSTANCE = new ComposeVideoManager();
    private ComposeListener listener;
    /** What is being published (1 a video, 2 pictures), as the publish broadcast carries it. */
    private int publishType = 1;

    public static ComposeVideoManager getInstance() {
        return INSTANCE;
    }

    public void setComposeListener(ComposeListener listener) {
        this.listener = listener;
    }

    public int getPublishType() {
        return publishType;
    }

    public void release() {
        listener = null;
    }
}
