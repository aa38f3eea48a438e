package com.qihoo.vplayer;

import android.content.Context;

/** Whether the player plugin can play now: the core is built into the app, so always. */
final class PluginReadyChecker {

    private PluginReadyChecker() {
    }

    static boolean isReady(Context context) {
        return ConnectivityHelper.isReady();
    }
}
