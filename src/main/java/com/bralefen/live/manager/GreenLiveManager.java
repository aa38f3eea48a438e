package com.bralefen.live.manager;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * Remembers, in the app's preferences, whether this user has watched a green-screen live video;
 * the party-room link request tells the server so ("watched_green_video").
 */
public class GreenLiveManager {

    private static final String KEY_WATCHED = "green_live_video_watched";

    private static final GreenLiveManager INSTANCE = new GreenLiveManager();

    public static GreenLiveManager getInstance() {
        return INSTANCE;
    }

    private GreenLiveManager() {
    }

    public boolean hasWatchedGreenVideo() {
        return PreferenceManagerLite.getBooleanPref(KEY_WATCHED, false);
    }

    public void setWatchedGreenVideo(boolean watched) {
        PreferenceManagerLite.putBooleanPref(KEY_WATCHED, watched);
    }
}
