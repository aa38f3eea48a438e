package com.dalvalor.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/** A frame of a video file, or null when it cannot be read. */
public class ToffeeThumbUtils {

    /** The frame at timeMs milliseconds. */
    public static Bitmap getVideoThumbnail(String path, long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeMs * 1000);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
