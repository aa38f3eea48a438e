package com.welsatix.image;

/**
 * The image a texture is showing: its file (mUrl), its frame index and run state (0 set, then the
 * owner marks 3 when the image was drawn and 4 when it failed).
 */
public class MTImageInfo {
    public String mUrl;
    public int mFrameIndex;
    public int runState;

    /** Takes the image url at frameIndex in run state state. */
    public void initWithInfo(String url, int frameIndex, int state) {
        mUrl = url;
        mFrameIndex = frameIndex;
        runState = state;
    }

    public void release() {
        mUrl = null;
        runState = 0;
    }
}
