package com.bralefen.share;

import java.io.Serializable;

/** The shared short video: its size and the file (the watermarked one when there is one). */
public class VideoParam implements Serializable {
    public int mVideoWidth;
    public int mVideoHeight;
    public String mp4;
}
