package com.bralefen.detail.refactor.livefeature;

import com.bralefen.manager.PreferenceCacheManagerLite;

/**
 * The portrait room's switches that no answer sets: each reads a preference of its own name,
 * off by default.
 */
public class LiveConfig {
    public static final String RED_PACKET_ENABLED = "live_red_packet_enabled";
    public static final String ROCKET_HIDDEN = "live_rocket_hidden";

    public boolean isRedPacketEnabled() {
        return PreferenceCacheManagerLite.getBoolean(RED_PACKET_ENABLED, false);
    }

    public boolean isRocketHidden() {
        return PreferenceCacheManagerLite.getBoolean(ROCKET_HIDDEN, false);
    }
}
