package com.bralefen.video;

import android.content.Context;
import android.os.Handler;

import com.bralefen.core.manager.util.EventListener;
import com.bralefen.core.model.video.VideoItem;
import com.bralefen.utils.AppInitializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's saved recordings. queryVideos reads the named list in the recordings folder (one path
 * a line, as AppInitializer.saveRecord writes it) off the main thread and hands the recordings whose
 * files still exist, newest first, to the listeners on the main thread as {@link #EVENT_VIDEO_LIST}
 * with the ArrayList of {@link VideoItem} as its argument. After release nothing is handed on.
 */
public class VideoManager {

    /** The video list loaded (the video module's events carry 0x08FC in their high 16 bits). */
    public static final int EVENT_VIDEO_LIST = 0x08FC0007;

    private final Handler mainHandler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean released = false;

    public VideoManager(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void queryVideos(final String listName) {
        final File list = new File(AppInitializer.getInstance().getRecordDir(), listName);
        new Thread(() -> {
            final ArrayList<VideoItem> videos = readVideos(list);
            mainHandler.post(() -> {
                if (released) return;
                for (EventListener listener : listeners) {
                    listener.onEvent(EVENT_VIDEO_LIST, videos);
                }
            });
        }, "VideoManager").start();
    }

    public void release() {
        released = true;
        listeners.clear();
    }

    private static ArrayList<VideoItem> readVideos(File list) {
        LinkedHashSet<String> paths = new LinkedHashSet<>();
        if (list.isFile()) {
            try (BufferedReader in = new BufferedReader(new FileReader(list))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) paths.add(line.trim());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ArrayList<VideoItem> videos = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (file.isFile()) {
                // The list grows at its end, so the newest recording comes first.
                videos.add(0, new VideoItem(file));
            }
        }
        return videos;
    }
}
