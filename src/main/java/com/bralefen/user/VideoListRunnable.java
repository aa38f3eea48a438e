package com.bralefen.user;

import com.bralefen.core.model.video.VideoItem;

import java.io.File;
import java.util.ArrayList;

/** Deletes the files of the selected recordings and hands the deleted items to the screen's handler (what 0). */
class VideoListRunnable implements Runnable {

    private final ActivityVideoList activity;

    VideoListRunnable(ActivityVideoList activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<VideoItem> deleted = new ArrayList<>();
        boolean[] checked = activity.checked;
        for (int i = 0; i < checked.length && i < activity.videos.size(); i++) {
            VideoItem item = activity.videos.get(i);
            if (checked[i] && (new File(item.path).delete() || !new File(item.path).exists())) {
                deleted.add(item);
            }
        }
        activity.handler.obtainMessage(0, deleted).sendToTarget();
    }
}
