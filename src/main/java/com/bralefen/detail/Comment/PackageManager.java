package com.bralefen.detail.Comment;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The room's red packet ("packet") helper that the watch page hands to RedPacketGroup: it keeps the
 * host activity, whether the viewer is the host, and whether the video is shown full screen.
 * release() lets go of the activity.
 */
public class PackageManager {

    private WeakReference<Activity> activityRef;
    private final boolean isHost;
    private boolean fullScreen;

    public PackageManager(Activity activity, boolean isHost) {
        this.activityRef = new WeakReference<>(activity);
        this.isHost = isHost;
    }

    public void onFullScreenChanged(boolean isFullscreen) {
        this.fullScreen = isFullscreen;
    }

    public void release() {
        activityRef.clear();
    }
}
