package com.qihoo.vplayer;

import com.bralefen.manager.PreferenceManagerLite;

/** Whether a local video's player may load on a mobile connection: a switch of its own name, off by default. */
final class NetworkPolicy {

    private NetworkPolicy() {
    }

    static boolean isAllowed() {
        return PreferenceManagerLite.getBooleanPref("player_auto_load", false);
    }
}
