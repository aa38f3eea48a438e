package com.bralefen.detail.watch.live.sync

import com.engine.logfile.logMessage
import kotlinx.coroutines.CoroutineScope

/**
 * Writes this text to the log under the sync tag; SyncPull traces its keys and pulls with it. The
 * scope form names the coroutine scope the pull runs in.
 */
internal fun String.say(scope: CoroutineScope? = null) {
    logMessage("SyncPull", if (scope == null) this else "$this ($scope)")
}
