package com.qihoo.vplayer;

import android.content.Context;

/** Where each local video was left (ms), so the player resumes it. */
final class PlaybackPositionStore {

    private static final String PREFS = "vplayer_positions";

    private PlaybackPositionStore() {
    }

    static int getPosition(Context context, String path) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(path, 0);
    }

    static void savePosition(Context context, String path, int position) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(path, position).apply();
    }
}
