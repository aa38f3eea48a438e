package com.bralefen.core.model.video;

import java.io.File;

/** One saved recording: its file, the name shown (the file name without ".mp4"), size and time. */
public class VideoItem {

    public final String path;
    public final String name;
    public final long size;
    public final long time;

    public VideoItem(File file) {
        path = file.getPath();
        String fileName = file.getName();
        name = fileName.endsWith(".mp4") ? fileName.substring(0, fileName.length() - 4) : fileName;
        size = file.length();
        time = file.lastModified();
    }
}
