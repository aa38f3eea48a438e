package com.qihoo.vplayer;

import android.content.Context;

/**
 * Installs the playback proxy plugin and then starts the playback. The player core is built into
 * the app and needs no install, so the check of {@link PluginChecker} is all it does.
 */
final class ProxyInstallTask {

    private final PluginChecker checker;

    ProxyInstallTask(PlayerProxyActivity activity) {
        checker = new PluginChecker(activity);
    }

    void executeTask(Context[] contexts) {
        checker.executeTask(contexts);
    }
}
