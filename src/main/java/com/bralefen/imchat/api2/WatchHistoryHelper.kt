/*
 * Exposes watch history as a Flow that emits sets of strings.
 */
package com.bralefen.imchat.api2

import kotlinx.coroutines.flow.Flow

interface WatchHistoryHelper {
    fun getWatchHistoryFlow(): Flow<Set<String>>
}
