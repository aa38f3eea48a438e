package com.bralefen.detail.refactor;

import com.prinono.zego.LiveMode;

/**
 * Holds the display mode of the room being watched (landscape, game, clear screen, record, private
 * room, special, simple UI), set by the room when it is created, for the audience list and the
 * views that filter by it.
 */
public final class AudienceFileter {

    private static volatile LiveMode liveMode = new LiveMode();

    private AudienceFileter() {
    }

    public static void setLiveMode(LiveMode mode) {
        liveMode = mode != null ? mode : new LiveMode();
    }

    public static LiveMode getLiveMode() {
        return liveMode;
    }
}
